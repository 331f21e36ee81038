/*
 * Refreshes home-screen widgets that show a METAR or TAF for one configured airport. onUpdate
 * checks the first widget id against the three widget provider classes and a stored airport, and
 * stamps the current minute so that a repeat within that minute is ignored. One second later it
 * hands all ids to a WorkManager job on Android 12 and up, to a foreground service from Android 8,
 * or to a plain service below that. The nested service reads each widget's settings from the
 * "ImagesWidgetPrefs" preferences, may re-arm an AlarmManager update broadcast, downloads weather
 * through a WebView-based getter and draws the RemoteViews, falling back to the last stored text
 * marked outdated. The provider's static context and JobService flag are read by the service, and
 * onDeleted removes each widget's stored keys and alarm.
 */
package europe.de.ftdevelop.aviation.weather.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import europe.de.ftdevelop.aviation.weather.AviationWeather_AirportSelection;
import europe.de.ftdevelop.aviation.weather.AviationWeather_IndicationPage;
import europe.de.ftdevelop.aviation.weather.AviationWeather_WeatherGetterNew;
import europe.de.ftdevelop.aviation.weather.DBLogcat;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.WeatherData;
import europe.de.ftdevelop.aviation.weather.Weather_HighLight;
import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AviationWeather_WidgetGrund extends AppWidgetProvider
{
	public static final String AUTHORITY = "europe.de.ftdevelop.aviation.weather";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/AviationWeather");
	public static boolean mLogCatInsert = false;
	/**
	 * Set from the "JobService" boolean extra of the last broadcast received; the service reads it
	 * to decide whether to skip re-arming a widget's update alarm.
	 */
	private static boolean mCalledByJobService = false;
	/**
	 * Assigned only in onUpdate and shared with the nested service, which builds its WebView,
	 * intents and timestamps from it; it is null until onUpdate has run in this process.
	 */
	private static Context mContext = null;
	private static AviationWeather_WeatherGetterNew mWeatherGetter = null;
	private OneTimeWorkRequest mOneTimeWorkRequest;
	private WebView mWebView;

	private String mAirport = "";
	private String mWetterTyp = "";
	private float mTextSize = 16.0f;
	private  int mTextColor = 0;
	private int mHeader = 0;
	private int mUpdateRate = 0;
	private int mTime1 = 0;
	private int mTime2 = 0;
	private boolean mHighLighting = true;
	private WeatherData mWeatherdata = null;
	public static String URI_SCHEME = "";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// Must come first, because the delayed start below and the service both use this static
		// context.
		AviationWeather_WidgetGrund.mContext = context;

		String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
		try
		{
			DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onUpdate: Begin ");

			// Only the first id is examined, but all ids are passed on unchanged; an empty array
			// throws here and ends in the catch below.
			AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetIds[0]);

			if (info != null)
			{
				String Providername = info.provider.getClassName();

				// Only the three widget classes proceed; any other provider takes the logging
				// branch below.
				if ((Providername.equals(AviationWeather_WidgetKlein.class.getName())) || (Providername.equals(AviationWeather_WidgetGross.class.getName())) || (Providername.equals(AviationWeather_WidgetFixed.class.getName())))
				{
					SharedPreferences prefs = context.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
					// The key must stay spelled "Aiport-%d", since the service reads and onDeleted
					// removes exactly this spelling.
					String Airport = prefs.getString(String.format("Aiport-%d", appWidgetIds[0]), "");
					// With no airport configured there is nothing to fetch, so the update ends
					// here without a log line.
					if (Airport.length() > 0)
					{
						boolean AlarmVonServiceSchonGestartet = ServiceIstSchonGestartet(context, appWidgetIds[0], Startzeit1);
						if (!AlarmVonServiceSchonGestartet)
						{
							Intent i = new Intent(AviationWeather_WidgetGrund.mContext, AvitionWidget_UpdateService.class);
							i.putExtra("AppWidgets", appWidgetIds);
							i.putExtra("Providername", Providername);

							SharedPreferences prefService = context.getSharedPreferences("Service", Context.MODE_PRIVATE);
							// The stamp is written before the delayed start, so a second onUpdate
							// for this widget within the same minute finds it and does nothing;
							// commit writes synchronously, so that check sees it at once.
							prefService.edit().putString(String.valueOf(appWidgetIds[0]), Startzeit1).commit();
							// Handler() binds to the calling thread's looper, which for onUpdate
							// is the main thread, so the start runs there one second later with
							// the context passed into this call.
							new Handler().postDelayed(()->
							{
								// Android 12 (S) and later go through WorkManager, which receives
								// the same ids and provider name as the service intent.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
								{
									DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onUpdate: Service starten > 31");
									StartWorker(appWidgetIds, Providername);
								}
								else
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
									{
										DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onUpdate: Service starten > 26");
										// startForegroundService obliges the service to call
										// startForeground shortly afterwards, which
										// AvitionWidget_UpdateService.onCreate does.
										context.startForegroundService(i);
									}
									else
									{
										DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onUpdate: Service starten < 26");
										context.startService(i);
									}
							}, 1000);
						}
						else
							DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onUpdate: Service ist schon gestartet!");
					}
				}
				else
				{
					// Reached when the provider is not one of the three widget classes; an empty
					// airport instead ends without any log line.
					DBLogcat.Insert(context, DBLogcat.App_Weather, Startzeit1 + " onUpdate: Kein Airport gefunden");
				}
			}
			else
			{
				DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onUpdate: info null -> Widget wird geloescht");
				// No provider info means the id is no longer bound, so onDeleted is called with
				// just that id to drop its stored settings and alarm.
				int[] id = new int[1];
				id[0] = appWidgetIds[0];

				onDeleted(AviationWeather_WidgetGrund.mContext, id);
			}
		}
		catch (Exception ex)
		{
			String text = Startzeit1 + " onUpdate exception";
			if (ex.getMessage() != null && ex.getMessage().length() > 0)
			{
				text = Startzeit1 + " onUpdate exception" + " msg: " + ex.getMessage();
			}
			DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, text);
		}

		super.onUpdate(context,appWidgetManager,appWidgetIds);
	}

	/**
	 * Returns true only when the stamp stored for this widget equals Startzeit. Given the
	 * "dd.MM.yy HH:mm" format, that means both fall in the same minute of the same day. For
	 * example, onUpdate calls at 14:07:05 and 14:07:50 give the same string, so the second returns
	 * true, while one at 14:08:00 returns false. With no stamp stored, the default "0" never
	 * matches.
	 */
	private boolean ServiceIstSchonGestartet(Context context, int widGetNr, String Startzeit)
	{
		boolean AlarmVonServiceSchonGestartet = false;

		SharedPreferences prefService = context.getSharedPreferences("Service", Context.MODE_PRIVATE);
		String Startzeit2 = prefService.getString(String.valueOf(widGetNr), "0");

		if (Startzeit2.equals(Startzeit))
		{
			AlarmVonServiceSchonGestartet = true;
		}
		return AlarmVonServiceSchonGestartet;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
		DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " onReceive CalledbyJobService: " + mCalledByJobService);

		super.onReceive(context, intent);
		// super.onReceive dispatches to onUpdate and onDeleted before this flag is refreshed, so
		// the log line above shows the previous broadcast's value; the service reads the flag only
		// after the one-second delay, when it already holds this broadcast's value.
		mCalledByJobService = Tools.getIntentBoolean(intent, "JobService", false);
	}

	@Override
	public void onEnabled(Context context)
	{
		// Keeps one unique job pending while any widget exists. The 5000-day delay means it does
		// not run in practice, KEEP leaves an existing job untouched when this is called again,
		// and onDisabled cancels it by the same name.
		final OneTimeWorkRequest work1 = new OneTimeWorkRequest.Builder(AviationWeather_UpdateWorker.class).setInitialDelay(5000, TimeUnit.DAYS).build();
		WorkManager.getInstance(context).enqueueUniqueWork("always", ExistingWorkPolicy.KEEP, work1);
	}

	@Override
	public void onDisabled(Context context)
	{
		WorkManager.getInstance(context).cancelUniqueWork("always");
	}

	/**
	 * Passes the ids and provider name under the same keys the service intent uses, plus StartID
	 * -1; this is a plain enqueue, not unique work, so each call adds a new job.
	 */
	private void StartWorker(int[] appWidgetIds, String Providername)
	{
		final Data data = new Data.Builder()
				.putInt("StartID", -1)
				.putString("Providername", Providername)
				.putIntArray("AppWidgets", appWidgetIds)
				.build();

		mOneTimeWorkRequest = new OneTimeWorkRequest.Builder(AviationWeather_UpdateWorker.class)
				.setInputData(data)
				.build();

		WorkManager.getInstance(mContext).enqueue(mOneTimeWorkRequest);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
		DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, Startzeit1 + " onDeleted start");
		try
		{
			// AppWidgets unregister when deleted
			for (int id : appWidgetIds)
			{
				DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, Startzeit1 + " onDelete widget id: " + String.valueOf(id));

				// Rebuilds the intent of update_Intent_setzen. PendingIntent matching compares
				// action, data and package but not extras, so the per-widget data URI is what
				// selects this widget's alarm, even though the extra key differs.
				Intent intent1 = new Intent();
				intent1.setPackage(context.getPackageName());
				intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
				intent1.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(id)));

				// cancel removes any alarm whose PendingIntent matches; when none is set it does
				// nothing.
				PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent1);

				// Removes every per-widget key in "ImagesWidgetPrefs" that this file reads or
				// writes, including the fallback METAR/TAF texts and the OUTDATED and
				// SPREFS_INSTALLING flags; the minute stamp in the "Service" preferences is left
				// in place.
				SharedPreferences prefs = context.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(String.format("UpdateRate-%d", id));
				editor.remove(String.format("Time_1-%d", id));
				editor.remove(String.format("Time_2-%d", id));
				editor.remove(String.format("Aiport-%d", id));
				editor.remove(String.format("Wetter-%d", id));
				editor.remove(String.format("Textsize-%d", id));
				editor.remove(String.format("Textcolor-%d", id));
				editor.remove(String.format("Header-%d", id));

				editor.remove(String.format("OldTaf-%d", id));
				editor.remove(String.format("OldMetar-%d", id));

				editor.remove(String.format("HighLighting-%d", id));
				editor.remove(String.format("SPREFS_INSTALLING-%d", id));
				editor.remove(String.format("OUTDATED-%d", id));
				editor.commit();
			}
		}
		catch (Exception ex)
		{
			String text = Startzeit1 + " onDeleted exception";
			if (ex.getMessage() != null && ex.getMessage().length() > 0)
			{
				text = Startzeit1 + " onDeleted exception" + " msg: " + ex.getMessage();
			}
			DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, text);
		}

		DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, Startzeit1 + " onDeleted end");
		super.onDeleted(context,appWidgetIds);
	}

	/**
	 * Started once per update request, with the widget ids and provider name as extras. It runs in
	 * the foreground, fetches and draws each widget, and stops itself once every widget counted in
	 * mOffeneWidgets has been drawn. The setting fields hold the values of whichever widget was
	 * loaded last and are overwritten per widget.
	 */
	public static class AvitionWidget_UpdateService extends Service
	{
		private String mAirport = "";
		private String mWetterTyp = "";
		private float mTextSize = 16.0f;
		private int mTextColor = 0;
		private int mHeader = 0;
		private int mUpdateRate = 0;
		private int mTime1 = 0;
		private int mTime2 = 0;
		private boolean mHighLighting = true;
		private boolean mIsIntialLoad = true;
		private WebView mWebView = null;
		private String mPastHours = "";
        private String mAirportCodes = null;
		private NotificationManager manager;
		/**
		 * Replaced as a whole by each download callback; rendering reads only its first entry.
		 */
		private ArrayList<WeatherData> mWeatherDataListe = new ArrayList<>();

		private int mAppWidgetId = -1;
		/**
		 * Widgets still to be drawn across all start commands: each onStartCommand adds its id
		 * count and each DownloadCompleted_Service call subtracts one.
		 */
		private int mOffeneWidgets = 0;

		private String NOTIFICATION_CHANNEL_ID = "Aviation Weather";
		/**
		 * Latest startId, used only in log lines.
		 */
		private int mStartID = 0;

		/**
		 * Loads one widget's settings into the fields. Missing keys fall back to "Metar", text
		 * size 16 (sp for setTextSize with a float) and header 0 (ICAO). The text colour also
		 * defaults to 0, which as an ARGB value is fully transparent.
		 */
		private void WidgetDaten_lesen(int appWidgetId)
		{
			SharedPreferences prefs = getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);

			mAirport = prefs.getString(String.format("Aiport-%d", appWidgetId), "");
			mWetterTyp = prefs.getString(String.format("Wetter-%d", appWidgetId), "Metar");
			mTextSize = prefs.getFloat(String.format("Textsize-%d", appWidgetId), 16.0f);
			mTextColor = prefs.getInt(String.format("Textcolor-%d", appWidgetId), 0);
			mHeader = prefs.getInt(String.format("Header-%d", appWidgetId), 0);
			mUpdateRate = prefs.getInt(String.format("UpdateRate-%d", appWidgetId), 0);
			mTime1 = prefs.getInt(String.format("Time_1-%d", appWidgetId), 0);
			mTime2 = prefs.getInt(String.format("Time_2-%d", appWidgetId), 0);
			mHighLighting = prefs.getBoolean(String.format("HighLighting-%d", appWidgetId), true);
		}

		/**
		 * Unlike WidgetDaten_lesen, missing keys read as -1 here, so an absent setting can be told
		 * apart from 0. When both an update rate and a time window are stored, both alarms use the
		 * same PendingIntent, so the window alarm set second replaces the interval alarm, and its
		 * text is the one logged.
		 */
		private void AlarmSetzen(Context context, int appWidgetId)
		{
			SharedPreferences prefs = context.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);

			int UpdateRate = prefs.getInt(String.format("UpdateRate-%d", appWidgetId), -1);
			int Time_1 = prefs.getInt(String.format("Time_1-%d", appWidgetId), -1);
			int Time_2 = prefs.getInt(String.format("Time_2-%d", appWidgetId), -1);
			String text = "";

			if (UpdateRate != -1)
			{
				text = update_Minutes_setzen(context, UpdateRate, appWidgetId);
			}

			if ((Time_1 != -1) && (Time_2 != -1))
			{
				text = update_Zeitpunkt_setzen(context, Time_1, Time_2, appWidgetId);
			}
			String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
			DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, Startzeit1 + " UpdateService: Alarm setzen id: " + String.valueOf(appWidgetId) + " " + text);
		}

		/**
		 * Arms a one-shot alarm UpdateRate minutes from now; for example, 30 gives 1,800,000 ms,
		 * and 0 targets the current moment. ELAPSED_REALTIME does not wake the device, so a
		 * sleeping device gets the broadcast when it next wakes. The returned text gives the
		 * wall-clock HH:mm of the target for the log.
		 */
		private String update_Minutes_setzen(Context context, int UpdateRate, int appWidgetId)
		{
			PendingIntent pIntent = update_Intent_setzen(context, appWidgetId);

			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			long when = UpdateRate * 60000L;
			alarm.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + when, pIntent);
			return "new: " + Tools.getDateAsString(context, Calendar.getInstance().getTimeInMillis() + when, "HH:mm");
		}

		/**
		 * Computes the delay, in whole minutes, to the next edge of the minute window
		 * Time_1..Time_2 within the hour and arms a waking one-shot alarm for it. Inside [Time_1,
		 * Time_2) it aims at Time_2, before Time_1 it aims at Time_1, and at or after Time_2 it
		 * aims at Time_1 of the next hour. With Time_1 10 and Time_2 40: minute 25 gives 15
		 * minutes, minute 5 gives 5, and minute 50 gives (60 - 50) + 10 = 20. Seconds are ignored,
		 * so the alarm keeps the current second offset.
		 */
		private String update_Zeitpunkt_setzen(Context context, int Time_1, int Time_2, int appWidgetId)
		{
			PendingIntent pIntent = update_Intent_setzen(context, appWidgetId);

			long when1 = 0;
			long when2 = 0;

			Calendar zeitPunkt1 = Calendar.getInstance();
			// Both calendars start from the same elapsed-realtime value and are used only for
			// their difference, so when3 equals the added minutes in milliseconds.
			zeitPunkt1.setTimeInMillis(SystemClock.elapsedRealtime());
			Calendar zeitPunkt2 = Calendar.getInstance();
			zeitPunkt2.setTimeInMillis(SystemClock.elapsedRealtime());

			// The current minute comes from the wall clock, while the alarm below is measured on
			// the elapsed-realtime clock.
			int JetztMinute = Calendar.getInstance().get(Calendar.MINUTE);
			int Time_Start = Time_1;
			int Time_Stop = Time_2;

			if ((JetztMinute >= Time_Start) && (JetztMinute < Time_Stop))
			{
				int addTime = Time_Stop - JetztMinute;
				zeitPunkt2.add(Calendar.MINUTE, addTime);

				when1 = zeitPunkt2.getTimeInMillis();
				when2 = zeitPunkt1.getTimeInMillis();
			}
			else
			{
				if ((JetztMinute >= 0) && (JetztMinute < Time_Start))
				{
					int addTime = Time_Start - JetztMinute;
					zeitPunkt2.add(Calendar.MINUTE, addTime);

					when1 = zeitPunkt2.getTimeInMillis();
					when2 = zeitPunkt1.getTimeInMillis();
				}
				else
				{
					int addTime = (60 - JetztMinute) + Time_Start;
					zeitPunkt2.add(Calendar.MINUTE, addTime);

					when1 = zeitPunkt2.getTimeInMillis();
					when2 = zeitPunkt1.getTimeInMillis();
				}
			}

			// At Time_1 outside the window, e.g. when Time_1 equals Time_2, the alarm goes to Time_1
			// of the next hour.
			long when3 = when1 -when2;
			// Every branch above yields a positive delay for minutes 0 to 59, unless Time_1 is
			// negative; only then does the method end without a next alarm.
			if (when3 > 0)
			{
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + when3, pIntent);
                return "new: " + Tools.getDateAsString(context, Calendar.getInstance().getTimeInMillis() + when3, "dd.MM.yy HH:mm");
            }

			return "No next alarm set";
		}

		/**
		 * Builds the APPWIDGET_UPDATE broadcast that the alarm delivers for this one widget.
		 * Request code 0 is shared by all widgets, so the per-widget data URI is what keeps their
		 * PendingIntents and alarms apart. FLAG_UPDATE_CURRENT reuses a matching PendingIntent
		 * with fresh extras, and FLAG_IMMUTABLE is required from Android 12.
		 */
		private PendingIntent update_Intent_setzen(Context context, int appWidgetId)
		{
			Intent intent = new Intent();
            intent.setPackage("europe.de.ftdevelop.aviation.weather");
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});

			intent.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));

			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

			return contentIntent;
		}

		/**
		 * Draws one widget from the first downloaded WeatherData, or, when the wanted report is
		 * missing, from the text last stored for that widget. Settings are reloaded first because,
		 * by the time a callback arrives, the fields may hold another widget's values.
		 */
		private void DownloadCompleted_Service(int appWidgetId)
		{
			WeatherData mWeatherdata = null;
			WidgetDaten_lesen(appWidgetId);

			if (mWeatherDataListe.size() > 0)
			{
				mWeatherdata = mWeatherDataListe.get(0);

				if (mWeatherdata.Get_Metar().length() > 0)
				{
					String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
					DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + " UpdateService: Download completed for " + mAirport + " " + mWeatherdata.Get_Metar() + " ------------------------------------------------- " + mStartID);
				}
			}
			else
			{
				String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
				DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit1 + "UpdateService: Download completed for " + mAirport + " kein wetter ---------------------------------------------- " + mStartID);
			}

			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.aviationweather_widgetlayout);

			// mHeader picks the title: 0 shows the ICAO, 1 the airport name, 2 both, and 3 hides
			// the title view; any other value leaves the layout's default text.
			if (mHeader == 3)
			{
				contentView.setViewVisibility(R.id.Widget_Land_Textview, View.GONE);
			}

			if (mHeader == 0)
			{
				contentView.setTextViewText(R.id.Widget_Land_Textview, mWeatherdata.Get_ICAO());
			}

			if (mHeader == 1)
			{
				contentView.setTextViewText(R.id.Widget_Land_Textview, mWeatherdata.Get_Airportname());
			}

			if (mHeader == 2)
			{
				contentView.setTextViewText(R.id.Widget_Land_Textview, mWeatherdata.Get_ICAO() + " " + mWeatherdata.Get_Airportname());
			}

			contentView.setTextColor(R.id.Widget_Land_Textview, mTextColor);
			contentView.setFloat(R.id.Widget_Land_Textview, "setTextSize", mTextSize);

			// A successful render stores both current reports as the fallback for later failures
			// and clears the OUTDATED and SPREFS_INSTALLING flags.
			SharedPreferences prefs = getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);

			if (mWetterTyp.equals("Metar"))
			{
				if (!Tools.isLengthOrNulll(mWeatherdata.Get_Metar()))
				{
					contentView.setTextColor(R.id.Widget_WeatherText_Textview, mTextColor);

					if (mHighLighting)
					{
						SpannableString highlighted = Weather_HighLight.ParseMetar(mWeatherdata.Get_Metar(), Weather_HighLight.WeatherFormat.Metar);
						contentView.setTextViewText(R.id.Widget_WeatherText_Textview, highlighted);
					}
					else
					{
						contentView.setTextViewText(R.id.Widget_WeatherText_Textview, mWeatherdata.Get_Metar());
					}

					mWeatherdata.Set_OutdatedMetar(false);
					prefs.edit().putString(String.format("OldMetar-%d", appWidgetId), mWeatherdata.Get_Metar()).
					putString(String.format("OldTaf-%d", appWidgetId), mWeatherdata.Get_TAF()).
					putBoolean(String.format("SPREFS_INSTALLING-%d", appWidgetId), false).
					putBoolean(String.format("OUTDATED-%d", appWidgetId), false).commit();
				}
				else
				{
					// With no METAR, the widget shows the stored METAR followed by " (outdated)"
					// in italic red. The WeatherData is overwritten with the stored texts, so the
					// page opened by a click shows the same fallback; with nothing stored, the
					// text is just " (outdated)".
					prefs.edit().putBoolean(String.format("OUTDATED-%d", appWidgetId), true).commit();

					String Ausgabetext1 = prefs.getString(String.format("OldMetar-%d", appWidgetId), "");
					Ausgabetext1 += " (outdated)";
					SpannableString spannableString = new SpannableString(Ausgabetext1);
					spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);


					String Ausgabetext2 = prefs.getString(String.format("OldTaf-%d", appWidgetId), "");
					Ausgabetext2 += " (outdated)";

					mWeatherdata.Set_Metars(new String[]{Ausgabetext1});
					mWeatherdata.Set_TAFs(new String[]{Ausgabetext2});
					mWeatherdata.Set_OutdatedMetar(true);

					contentView.setTextViewText(R.id.Widget_WeatherText_Textview, spannableString);
					contentView.setTextColor(R.id.Widget_WeatherText_Textview, getBaseContext().getResources().getColor(R.color.red));
				}
			}

			// Mirror of the METAR branch for TAF widgets. A type other than "Metar" or "TAF"
			// leaves the weather text untouched, so only the title and the text sizes are set.
			if (mWetterTyp.equals("TAF"))
			{
				if (!Tools.isLengthOrNulll(mWeatherdata.Get_TAF()))
				{
					contentView.setTextColor(R.id.Widget_WeatherText_Textview, mTextColor);

					if (mHighLighting)
					{
						SpannableString highlighted = Weather_HighLight.ParseMetar(mWeatherdata.Get_TAF(), Weather_HighLight.WeatherFormat.TAF);
						contentView.setTextViewText(R.id.Widget_WeatherText_Textview, highlighted);
					}
					else
					{
						contentView.setTextViewText(R.id.Widget_WeatherText_Textview, mWeatherdata.Get_TAF());
					}

					mWeatherdata.Set_OutdatedTAF(false);
					prefs.edit().putString(String.format("OldTaf-%d", appWidgetId), mWeatherdata.Get_TAF()).
							putString(String.format("OldMetar-%d", appWidgetId), mWeatherdata.Get_Metar()).
							putBoolean(String.format("SPREFS_INSTALLING-%d", appWidgetId), false).
							putBoolean(String.format("OUTDATED-%d", appWidgetId), false).commit();
				}
				else
				{
					String Ausgabetext1 = prefs.getString(String.format("OldTaf-%d", appWidgetId), "");
					Ausgabetext1 += " (outdated)";
					prefs.edit().putBoolean(String.format("OUTDATED-%d", appWidgetId), true).commit();
					SpannableString spannableString = new SpannableString(Ausgabetext1);
					spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0);

					String Ausgabetext2 = prefs.getString(String.format("OldMetar-%d", appWidgetId), "");
					Ausgabetext2 += " (outdated)";

					mWeatherdata.Set_TAFs(new String[]{Ausgabetext1});
					mWeatherdata.Set_Metars(new String[]{Ausgabetext2});
					mWeatherdata.Set_OutdatedTAF(true);

					contentView.setTextViewText(R.id.Widget_WeatherText_Textview, spannableString);
					contentView.setTextColor(R.id.Widget_WeatherText_Textview, getBaseContext().getResources().getColor(R.color.red));
				}
			}

			contentView.setFloat(R.id.Widget_WeatherText_Textview, "setTextSize", mTextSize);

			// A click opens the indication page with this widget's settings and its WeatherData;
			// the widget id appended to CONTENT_URI keeps each widget's click PendingIntent
			// separate, although all use request code 0.
			Intent intentClick = new Intent(mContext, AviationWeather_IndicationPage.class);
			intentClick.setAction(AviationWeather_IndicationPage.ACTION_WIDGET_CLICK);
			intentClick.setData(ContentUris.withAppendedId(CONTENT_URI, appWidgetId));

			intentClick.putExtra("WidgetNr", appWidgetId);
			intentClick.putExtra("Airport", mAirport);
			intentClick.putExtra("Textsize", mTextSize);

			intentClick.putExtra("UpdateRate", mUpdateRate);
			intentClick.putExtra("Time1", mTime1);
			intentClick.putExtra("Time2", mTime2);

			intentClick.putExtra("WetterTyp", mWetterTyp);

			ArrayList<WeatherData> inhaltListe = new ArrayList<>();
			inhaltListe.add(mWeatherdata);
			intentClick.putExtra("Inhalt", inhaltListe);

			PendingIntent pintend = PendingIntent.getActivity(mContext, 0, intentClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.meinwidget, pintend);

			// updateAppWidget replaces the widget's whole view state with these RemoteViews, so
			// every property has to be set again on each render.
			AppWidgetManager.getInstance(mContext).updateAppWidget(appWidgetId, contentView);

			// Drops the foreground notification once the widget is drawn, only on API levels above
			// 26. The service stops itself when the last widget it was started for is drawn.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.O)
			{
				stopForeground(true);
			}
			if (--mOffeneWidgets <= 0) stopSelf();
		}

		private String[] weather_bearbeiten(Context context, String Inhalt)
		{
			String Data = "";

			int pos = Inhalt.indexOf("<pre");
			if (pos >= 0)
			{
				int ende = Inhalt.indexOf("</pre>");
				int start = Inhalt.indexOf(">", pos);
				Data = Inhalt.substring(start + 1, ende);
			}

			DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, "WeatherGetterNew - wetter bearbeiten ende");

			String[] Lines = Data.split("\n");

			for (int z = Lines.length - 1; z > 0; z--)
			{
				if (!((Lines[z].indexOf("METAR") == 0) || (Lines[z].indexOf("TAF") == 0)))
				{
					Lines[z - 1] = Lines[z - 1] + "#" + Lines[z].trim();
					Lines[z] = "";
				}
			}

			ArrayList<String> wetterZeilen = new ArrayList<>();
			for (int z = 0; z < Lines.length; z++)
			{
				if (Lines[z].length() > 0)
				{
					wetterZeilen.add(Lines[z].replace("METAR ", "").replace("#", ""));
				}
			}

			return wetterZeilen.toArray(new String[wetterZeilen.size()]);
		}

		/**
		 * Returns false when the text holds a TAF header: four capital letters, a six-digit group
		 * ending in Z, and a 4/4-digit validity period, as in "ABCD 123456Z 1234/5678". Anything
		 * else counts as a METAR, and a single match decides the result.
		 */
		private boolean isNotTAF(String taf)
		{
			String regex = "([A-Z]{4} [0-9]{6}Z [0-9]{4}/[0-9]{4})"; // [A-Z]{4} [0-9]{6}Z [0-9]{4}/[0-9]{4} ...
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(taf);

			boolean notTAF = true;
			while (m.find())
			{
				notTAF = false;
			}
			return notTAF;
		}

		/**
		 * Assigns report lines to the airports in mWeatherDataListe. Each entry is cleared, then
		 * every line containing its ICAO is added as a TAF or a METAR according to isNotTAF.
		 * Matching is by substring, so a line goes to every airport whose code appears anywhere in
		 * it, and null or empty input leaves the list unchanged.
		 */
		private void WetterArraySplitten(Context context, String[] Inhalt)
		{
			if (Tools.isLengthOrNulll(Inhalt) == true)
			{
				return;
			}

			String[] Daten = Inhalt.clone();

			for (int x = 0; x < mWeatherDataListe.size(); x++)
			{
				mWeatherDataListe.get(x).Set_ClearMetar();
				mWeatherDataListe.get(x).Set_ClearTAF();

				for (int y = 0; y < Daten.length; y++)
				{
					if (Daten[y].contains(mWeatherDataListe.get(x).Get_ICAO()))
					{
						if (isNotTAF(Daten[y]))
						{
							mWeatherDataListe.get(x).Set_Metar(Daten[y]);
						}
						else
						{
							mWeatherDataListe.get(x).Set_TAF(Daten[y]);
						}
					}
				}
			}
		}

		/**
		 * startForeground runs on creation, before any start command, to meet the deadline that
		 * startForegroundService sets; below Android 8 a bare Notification is used instead.
		 */
		@Override
		public void onCreate()
		{
			super.onCreate();

			// Start foreground service.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				startMyOwnForeground();
			}
			else
			{
				startForeground(1, new Notification());
			}
		}

		/**
		 * Creates the channel with IMPORTANCE_NONE, so the notification is not shown, and posts an
		 * ongoing service notification under id 2; creating a channel that already exists leaves
		 * it as it is.
		 */
		private void startMyOwnForeground()
		{
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				int notificationId = 2;
				String channelName = "My Background Service";
				NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
				chan.setLightColor(Color.BLUE);
				chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.createNotificationChannel(chan);
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
				Notification notification = notificationBuilder.setOngoing(true)
						.setContentTitle("Updating widget")
						.setPriority(NotificationManager.IMPORTANCE_NONE)
						.setCategory(Notification.CATEGORY_SERVICE)
						.build();
				startForeground(notificationId, notification);
			}
		}

		/**
		 * For each widget id, loads its settings and re-arms its update alarm, unless the provider
		 * is the fixed widget or the triggering broadcast carried JobService true. It then starts
		 * a download whose callback draws that widget. Downloads finish asynchronously, so widgets
		 * are drawn in completion order.
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			try
			{
				mStartID = startId;
				mIsIntialLoad = true;
				// One WebView serves every download started by this command and is replaced on the
				// next start; it is built from the static provider context.
				mWebView = new WebView(mContext);

				String Startzeit1 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
				DBLogcat.Insert(mLogCatInsert, this, DBLogcat.App_Weather, Startzeit1 + " UpdateService - StartID: " + String.valueOf(startId));

				// A missing "AppWidgets" extra throws here and ends in the catch, without drawing
				// anything or changing the open-widget count.
				int[] appWidgetIds = intent.getIntArrayExtra("AppWidgets");
				String ProviderName = intent.getStringExtra("Providername");
				// The count is added before the loop, so a widget drawn at once in the no-DFUE
				// branch cannot bring it to zero and stop the service while later ids are still
				// pending.
				mOffeneWidgets += appWidgetIds.length;

				for (int appWidgetId : appWidgetIds)
				{
					mAppWidgetId = appWidgetId;

					WidgetDaten_lesen(appWidgetId);

					if (!ProviderName.equals(AviationWeather_WidgetFixed.class.getName()))
					{
						if (!AviationWeather_WidgetGrund.mCalledByJobService)
						{
							AlarmSetzen(AviationWeather_WidgetGrund.mContext, mAppWidgetId);
						}
						else
						{
							String Startzeit2 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
							DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit2 + "UpdateService: Alarm ist schon gesetzt");
						}
					}
					else
					{
						String Startzeit2 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
						DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit2 + "UpdateService: Kein Alarm 30 min Widget: "+ String.valueOf(appWidgetId));
					}

					WeatherData WeatherItem = new WeatherData();
					WeatherItem.SetICAO(mAirport);
					AviationWeather_AirportSelection.Get_Data(getApplicationContext(), mAirport);

					WeatherData aktuellerAirport = new WeatherData();
					aktuellerAirport.SetICAO(mAirport);

					ArrayList<WeatherData> airports = new ArrayList<>();
					airports.add(aktuellerAirport);

                    if (DFUE_Tool.DFUE_verfuegbar(this)){
                        // appWidgetId is captured for each iteration, so each callback draws the
                        // widget its download was started for; mWeatherGetter is static and keeps
                        // only the last getter created.
                        mWeatherGetter = new AviationWeather_WeatherGetterNew(mContext, mWebView, airports, "1", new AviationWeather_WeatherGetterNew.DownloadCompleteListener() {
                            @Override
                            public void DownloadCompleted(boolean WithCache, ArrayList<WeatherData> weatherData) {
                                // The callback replaces the list, and rendering always reads its
                                // first entry. Each WebView may call back on its own thread, so one
                                // widget is drawn at a time.
                                synchronized (AvitionWidget_UpdateService.this) {
                                    mWeatherDataListe = new ArrayList<>();
                                    mWeatherDataListe.addAll(weatherData);

                                    DownloadCompleted_Service(appWidgetId);
                                }
                            } });
                    } else {
                        // When DFUE_Tool.DFUE_verfuegbar returns false, the widget is drawn
                        // immediately from a WeatherData that holds only the ICAO, so rendering
                        // falls to the stored-text path whenever that object carries no report.
                        String Startzeit3 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
                        DBLogcat.Insert(mLogCatInsert, this, DBLogcat.App_Weather, Startzeit3 + " AvitionWidget_UpdateService: No DFUE");
                        mWeatherDataListe = new ArrayList<>();
                        mWeatherDataListe.addAll(airports);
                        DownloadCompleted_Service(appWidgetId);
                    }
				}
			}
			catch (Exception ex)
			{
				String Startzeit3 = Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm");
				DBLogcat.Insert(mLogCatInsert, AviationWeather_WidgetGrund.mContext, DBLogcat.App_Weather, Startzeit3 + " UpdateService Exception -------------------------------------------------------------------------");
			}

			// A restart after the service is killed would bring a null intent and no widgets, so the
			// system is not asked to recreate it.
			return START_NOT_STICKY;
		}

		/**
		 * Binding is not supported; the service is only ever started.
		 */
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
	}
}
