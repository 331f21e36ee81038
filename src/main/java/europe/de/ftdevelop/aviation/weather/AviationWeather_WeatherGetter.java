package europe.de.ftdevelop.aviation.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Blocking fetch of one station's METAR and TAF for worker threads: it runs
 * AviationWeather_WeatherGetterNew for the station and waits until its listener is called.
 */
public class AviationWeather_WeatherGetter
{
	public void Get_Weath(Context pContext, WeatherData pWeatherData, String pPastHours, boolean pUnused)
	{
		final CountDownLatch Fertig = new CountDownLatch(1);
		ArrayList <WeatherData> Liste = new ArrayList <WeatherData>();
		Liste.add(pWeatherData);

		new AviationWeather_WeatherGetterNew(pContext, null, Liste, pPastHours, (Ok, pList) -> Fertig.countDown());

		try
		{
			Fertig.await(60, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
		}
	}
}
