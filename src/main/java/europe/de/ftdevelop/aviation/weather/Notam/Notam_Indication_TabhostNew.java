package europe.de.ftdevelop.aviation.weather.Notam;

import europe.de.ftdevelop.aviation.weather.WeatherNotamTabHostNew;

/**
 * The NOTAM results of Notam_SettingPage as tabs, one Notam_IndicationFrame per airport, without
 * the weather page.
 */
public class Notam_Indication_TabhostNew extends WeatherNotamTabHostNew
{
	{
		mWetterSeiten = 0;
	}
}
