package europe.de.ftdevelop.aviation.weather;

import android.app.Application;

import androidx.work.Configuration;

/**
 * The app's Application: it gives WorkManager its configuration, so WorkManager starts on its
 * first use (the widget refresh).
 */
public class AviationWeather_Application extends Application implements Configuration.Provider
{
	@Override
	public Configuration getWorkManagerConfiguration()
	{
		return new Configuration.Builder().build();
	}
}
