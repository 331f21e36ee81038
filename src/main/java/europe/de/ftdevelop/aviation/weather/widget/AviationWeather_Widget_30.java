package europe.de.ftdevelop.aviation.weather.widget;

import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_AIRPORT_PATTERN;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_NAME;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_TEXTCOLOR_PATTERN;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_TEXTSIZE_PATTERN;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_TIME_1_PATTERN;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_TIME_2_PATTERN;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_UPDATE_RATE_PATTERN;
import static europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig_Google.PREFS_WETTER_PATTERN;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import europe.de.ftdevelop.aviation.weather.AviationWeather_AirportSelection;
import europe.de.ftdevelop.aviation.weather.AviationWeather_IndicationPage;
import europe.de.ftdevelop.aviation.weather.AviationWeather_WeatherGetter;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.WeatherData;

import java.util.ArrayList;

/******************************************************************************
 * Class extending Appwidgets. It shows the station name, which you pass before
 * inside the configuration and the weather report (Metar or TAF).
 * 
 * Setting: In the configuration you pass the station name and select which type of
 * weathers you want to see (Metar or TAF) and you can change font color and size.
 * 
 * Update: The class starts a Service to update the weatherdata. So it doesn't block
 * the main user interface.
 * 
 *******************************************************************************/
public class AviationWeather_Widget_30 extends AppWidgetProvider {
  /**
   * The authority and the CONTENT_URI built from it give each widget's click intent its own data
   * URI (see onStart).
   */
  public static final String AUTHORITY = "europe.de.ftdevelop.aviation.weather";
  static final public Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
      + "AviationWeather");
  /**
   * Scheme of the per-widget data URI on the update broadcast. The configuration screen builds the
   * same URI, and it must match here so that cancel() finds the alarm set there.
   */
  public static final String URI_SCHEME = "images_widget_aviation_2";
  /**
   * Static and overwritten in onReceive for each widget id in turn. When onUpdate runs, it holds
   * the airport of the last id read; the service reads each widget's own settings.
   */
  static String Airport_Code = "";
  String Current_Alarm = "";
  String Currenrt_Alarm_Wert_1 = "Wert_1";
  String Currenrt_Alarm_Wert_2 = "Wert_2";
  static String Dateiname = "id.txt";
  String Wetter_Typ = "";
  AppWidgetManager appWidgetManager;
  int TextColor = 0;
  float Textsize = 16;

  @Override
  public void onUpdate(Context aContext, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    try {
      // Only the first id's provider is checked, and it decides for the whole array.
      AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetIds[0]);
      String providerName = info.provider.getClassName();
      // the called provider is this widget class:
      if (providerName.equals(AviationWeather_Widget_30.class.getName())) {
        // we start the service to update the weather.
        Intent service_intent = new Intent(aContext, AvitionWidget_UpdateService.class);
        // The service reads these extras by these exact keys. Renaming one on either side leaves
        // the service with defaults or null.
        service_intent.putExtra("AppWidgets", appWidgetIds);
        service_intent.putExtra("AirportName", Airport_Code);
        service_intent.putExtra("Wettertyp", Wetter_Typ);
        service_intent.putExtra("Textsize", Textsize);
        service_intent.putExtra("Textcolor", TextColor);
        // we start the service only, when the airport code is greater 0
        if (Airport_Code.length()>0){
          aContext.startService(service_intent);
        }
      }
    }
    catch (Exception ex) {
      // here you can place a non obstrusive error logging.
    }
  }

  /*
   * this is getting started when the widet will be destroyed (deleted). Here we
   * have to clean all setting values, which where stored for the widget
   */
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    try {
      // The alarm cancel and the settings cleanup run for each deleted widget.
        for (int appWidgetId : appWidgetIds) {
          Intent widgetUpdate = new Intent();
          widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
          widgetUpdate.setPackage(context.getPackageName());
          widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
          // Intents that differ only in extras match as PendingIntents. The data URI ending in the
          // widget id is what keeps one widget's alarm apart from another's.
          widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"),
              String.valueOf(appWidgetId)));
          PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          // This cancels the alarm set with the same action, package, data URI and request code 0
          // in the configuration screen.
          alarms.cancel(newPending);
          SharedPreferences config = context.getSharedPreferences(PREFS_NAME,
              Context.MODE_PRIVATE);
          SharedPreferences.Editor configEditor = config.edit();
          // These are the same keys the configuration screen writes. Each pattern is formatted
          // with the id, e.g. 42 gives "Textsize-42".
          configEditor.remove(String.format(PREFS_UPDATE_RATE_PATTERN, appWidgetId));
          configEditor.remove(String.format(PREFS_TIME_1_PATTERN, appWidgetId));
          configEditor.remove(String.format(PREFS_TIME_2_PATTERN, appWidgetId));
          configEditor.remove(String.format(PREFS_AIRPORT_PATTERN, appWidgetId));
          configEditor.remove(String.format(PREFS_WETTER_PATTERN, appWidgetId));
          configEditor.remove(String.format(PREFS_TEXTSIZE_PATTERN, appWidgetId));
          configEditor.remove(String.format(PREFS_TEXTCOLOR_PATTERN, appWidgetId));
          configEditor.commit();
        }
    }
    catch (Exception ex) {}
    super.onDeleted(context, appWidgetIds);
  }

  // Deletions are passed to onDeleted here; updates first load the stored
  // settings of the widgets.
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      String action = intent.getAction();
      // A deletion is routed straight to onDeleted and not to super.onReceive, so it is handled
      // only once. An intent without an id is ignored.
      if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
        final Bundle extras = intent.getExtras();
        int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID);
        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
          return;
        }
        else {
          onDeleted(context, new int[] { mAppWidgetId });
        }
      }
      else {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
          // If the ids extra is missing, the exception lands in the catch, which still forwards
          // the intent to super.
          int[] appWidgetIds = intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
          for (int appWidgetId : appWidgetIds) {
            SharedPreferences config = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
            Airport_Code = config.getString(String.format(PREFS_AIRPORT_PATTERN, appWidgetId), "");
            Wetter_Typ = config.getString(String.format(PREFS_WETTER_PATTERN, appWidgetId), "Metar");
            // here we read a font size and a font color
            Textsize = config.getFloat(String.format(PREFS_TEXTSIZE_PATTERN, appWidgetId), 16f);
            TextColor = config.getInt(String.format(PREFS_TEXTCOLOR_PATTERN, appWidgetId),
                context.getResources().getColor(R.color.white));
          }
        }
        // super.onReceive dispatches to onUpdate, which reads the fields just loaded. The loading
        // must come first.
        super.onReceive(context, intent);
      }
    }
    catch (Exception ex) {
      // Forwarding on any failure keeps the default dispatch running, also for a deletion that
      // failed in onDeleted.
      super.onReceive(context, intent);
    }
  }

  // This is the class, which is started by onUpdate. Here we start the weather
  // request as a service to not block the main user interface.
  public static class AvitionWidget_UpdateService extends Service {
    /**
     * Handles every widget id from onUpdate with that widget's stored airport, type, size and
     * color. Any exception ends the loop, and the remaining widgets keep their old content.
     */
    @Override
    public void onStart(Intent intent, int startId) {
      try {
        int[] appWidgetIds = intent.getIntArrayExtra("AppWidgets");
        SharedPreferences config = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (int widgetId : appWidgetIds) {
          // each widget's own settings, as onReceive reads them
          intent.putExtra("AirportName", config.getString(String.format(PREFS_AIRPORT_PATTERN, widgetId), ""));
          intent.putExtra("Wettertyp", config.getString(String.format(PREFS_WETTER_PATTERN, widgetId), "Metar"));
          intent.putExtra("Textsize", config.getFloat(String.format(PREFS_TEXTSIZE_PATTERN, widgetId), 16f));
          intent.putExtra("Textcolor", config.getInt(String.format(PREFS_TEXTCOLOR_PATTERN, widgetId), getResources().getColor(R.color.white)));
          WeatherData weatherdata = new WeatherData();
          weatherdata.SetICAO(intent.getStringExtra("AirportName"));
          //first we will look into the database, if this information is already present:
          weatherdata = AviationWeather_AirportSelection.Get_Data(getApplicationContext(), intent.getStringExtra("AirportName"));
          AviationWeather_WeatherGetter Get_Request = new AviationWeather_WeatherGetter();
          //then we request the weather:
          Get_Request.Get_Weath(AvitionWidget_UpdateService.this, weatherdata, "", false);
          RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.aviationweather_widgetlayout);
          //here we set the airport name
          remoteView.setTextViewText(R.id.Widget_Land_Textview, weatherdata.Get_ICAO());
          remoteView.setTextColor(R.id.Widget_Land_Textview, intent.getIntExtra("Textcolor", 0));
          //in this example, we set the font size also for the station name. 
          remoteView.setFloat(R.id.Widget_Land_Textview, "setTextSize", intent.getFloatExtra("Textsize", 16f));
          //and here we set the weather report.
          if (intent.getStringExtra("Wettertyp").equals("Metar")){
            remoteView.setTextViewText(R.id.Widget_WeatherText_Textview, weatherdata.Get_Metar());
          }
          if (intent.getStringExtra("Wettertyp").equals("TAF")){
            remoteView.setTextViewText(R.id.Widget_WeatherText_Textview, weatherdata.Get_TAF());
          }
          //font settings:
          remoteView.setTextColor(R.id.Widget_WeatherText_Textview, intent.getIntExtra("Textcolor", 0));
          //here we take only the same font size as for the station name textview!
          remoteView.setFloat(R.id.Widget_WeatherText_Textview, "setTextSize", intent.getFloatExtra("Textsize", 14f));
          // here we will start an indication page, if we will push to the widget:
          Intent intent_info = new Intent(AvitionWidget_UpdateService.this, AviationWeather_IndicationPage.class);
          // The widget id in the data URI makes each PendingIntent distinct. With request code 0
          // and FLAG_UPDATE_CURRENT, all widgets would otherwise share one and show the last
          // widget's data.
          intent_info.setData(ContentUris.withAppendedId(CONTENT_URI, widgetId));
          ArrayList<WeatherData> Inhalt = new ArrayList<WeatherData>();
          Inhalt.add(weatherdata);
          // An ArrayList goes into the intent as a Serializable, so its contents must serialize
          // for the page to receive them.
          intent_info.putExtra("Inhalt", Inhalt);
          PendingIntent pendingintent = PendingIntent.getActivity(AvitionWidget_UpdateService.this, 0, intent_info,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          remoteView.setOnClickPendingIntent(R.id.meinwidget, pendingintent);
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AvitionWidget_UpdateService.this);
          appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
      }
      catch (Exception ex) {}
    }

    /**
     * Started only, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
      return null;
    }
  }
}
