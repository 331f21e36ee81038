/*
 * Refreshes aviation weather home-screen widgets. The constructor posts StartUpdate to the main
 * looper. For each widget ID, StartUpdate reads the widget's settings from the ImagesWidgetPrefs
 * store and schedules the next update alarm, except for the fixed widget provider. With a
 * connection it loads the report page into a WebView; without one it renders at once. When the
 * page has loaded, injected JavaScript hands the HTML to MyJavaScriptInterface, which extracts the
 * report lines, assigns them to WeatherData entries by station code and calls DownloadCompleted to
 * build the RemoteViews. Settings must be read before loading, because the callback reads them
 * from the shared fields.
 */
package europe.de.ftdevelop.aviation.weather.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;

import europe.de.ftdevelop.aviation.weather.AviationWeather_AirportSelection;
import europe.de.ftdevelop.aviation.weather.AviationWeather_IndicationPage;
import europe.de.ftdevelop.aviation.weather.DBLogcat;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.WeatherData;
import europe.de.ftdevelop.aviation.weather.Weather_HighLight;
import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AviationWeather_UpdateClass {

    private Context mContext;
    private int[] mIDs;
    private boolean mLogCatInsert = false;
    private String mAirport = "";
    private String mWetterTyp = "";
    private float mTextSize = 16;
    private int mTextColor = 0;
    /**
     * Header mode from the prefs, as used in DownloadCompleted: 0 shows the ICAO code, 1 the
     * airport name, 2 both, and 3 hides the header line.
     */
    private int mHeader = 0;
    /**
     * The update rate and the two minutes within the hour are only passed to the indication page
     * here; AlarmSetzen reads the prefs again for scheduling.
     */
    private int mUpdateRate = 0;
    private int mTime1 = 0;
    private int mTime2 = 0;
    private boolean mHighLighting = true;

    private Activity aAct;
    private boolean mIsIntialLoad = true;
    private WebView mWebView = null;
    private String mPastHours = "";
    private String mAirportCodes = null;

    /**
     * WeatherData entries for this run. BrowserStarten or the offline path adds one per widget,
     * WetterArraySplitten fills them, and DownloadCompleted shows only the first entry.
     */
    private ArrayList<WeatherData> mWeatherDataListe = new ArrayList<>();
    /**
     * Widget currently handled. It is set in each loop iteration of StartUpdate and used by
     * DownloadCompleted for the pref keys, the click URI and the widget update.
     */
    private int mAppWidgetId = -1;
    private int mStartID = -1;
    private String mProvidername = "";


    /**
     * The update starts right away: Start only posts the work to the main thread, so the
     * constructor returns before any loading or widget refresh has happened.
     */
    public AviationWeather_UpdateClass(Context context, int[] IDs, String Providername, int StartID) {
        mContext = context;
        DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "AviationWeather_UpdateClass start ------------------------------");
        mProvidername = Providername;
        mIDs = IDs;
        mStartID = 1;
        Start();
    }


    /**
     * Lädt die WidgetSpezifschen Daten und speichert sie zwischen.
     *
     * @param AppWidgetID : Die ID des Widgets.
     */
    private void WidgetDaten_lesen(int AppWidgetID) {
        // lesen der Daten aus den den eigenen Prefs
        SharedPreferences prefs = mContext.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
        // Each key carries the widget ID, so widget 12 reads "Aiport-12". A missing airport yields
        // an empty string, and a missing type defaults to Metar.
        mAirport = prefs.getString(String.format("Aiport-%d", AppWidgetID), "");
        mWetterTyp = prefs.getString(String.format("Wetter-%d", AppWidgetID), "Metar");
        mTextSize = prefs.getFloat(String.format("Textsize-%d", AppWidgetID), 16);
        mTextColor = prefs.getInt(String.format("Textcolor-%d", AppWidgetID), 0);
        mHeader = prefs.getInt(String.format("Header-%d", AppWidgetID), 0);
        // Missing update values read as 0 here, unlike in AlarmSetzen, which uses -1 to tell
        // whether they were ever stored.
        mUpdateRate = prefs.getInt(String.format("UpdateRate-%d", AppWidgetID), 0);
        mTime1 = prefs.getInt(String.format("Time_1-%d", AppWidgetID), 0);
        mTime2 = prefs.getInt(String.format("Time_2-%d", AppWidgetID), 0);
        mHighLighting = prefs.getBoolean(String.format("HighLighting-%d", AppWidgetID), true);


    }


    /**
     * Setzt den Update-Alarm anhand der in den Prefs gespeicherten Widget-Daten.
     *
     * @param context     :           Context
     * @param appWidgetID : Widget ID
     */
    private void AlarmSetzen(Context context, int appWidgetID) {

        // Ausgelesen daten sind Updaterate, Time1 ud TIme2
        SharedPreferences prefs = context.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
        int _Update = prefs.getInt(String.format("UpdateRate-%d", appWidgetID), -1);  // -1 = nicht gesetzt
        int _Time1 = prefs.getInt(String.format("Time_1-%d", appWidgetID), -1);        // beide gesetzt, dann verwenden
        int _Time2 = prefs.getInt(String.format("Time_2-%d", appWidgetID), -1);
        String Alarm = "";

        // Updaterate
        if (_Update != -1) {
            // Both alarm methods build an equal PendingIntent for this widget, and setting an
            // alarm with an equal PendingIntent replaces the earlier alarm. So when both minutes
            // are stored, the time-of-hour alarm below replaces the rate alarm, and Alarm ends up
            // holding its text.
            Alarm = update_Minutes_setzen(context, _Update, appWidgetID);
        }

        // Update um...auf...
        if (_Time1 != -1 && _Time2 != -1) {
            Alarm = update_Zeitpunkt_setzen(context, _Time1, _Time2, appWidgetID);
        }
        DBLogcat.Insert(mLogCatInsert, context, DBLogcat.App_Weather, "onUpdate: Alarm setzen id: " + String.valueOf(appWidgetID) + " " + Alarm);

    }


    /**
     * Setzt einen Alarm in x Minuten
     *
     * @param context Context :
     * @param Minuten : Minuten bis der Alarm fällig ist
     * @param WidgetID int
     * @return Text mit der Uhrzeit des neuen Alarms
     */
    private String update_Minutes_setzen(Context context, int Minuten, int WidgetID) {
        Calendar cal;
        String zw;
        PendingIntent i = update_Intent_setzen(context, WidgetID);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Tools.a("Update: 2min");
        // For example, 30 minutes gives 1,800,000 ms. The cast to long happens before the
        // multiplications, so large minute values do not overflow int.
        long uptime = (long) Minuten * 60 * 1000L;
        long timeToExecuteInMillis = SystemClock.elapsedRealtime() + uptime;
        // ELAPSED_REALTIME counts from boot and does not wake the device; while it sleeps, the
        // alarm is delivered when it next wakes.
        am.setExact(
                AlarmManager.ELAPSED_REALTIME,
                timeToExecuteInMillis, i);
        cal = Calendar.getInstance();
        // The returned text is for the log only: wall-clock now plus the same delay, formatted as
        // hours and minutes.
        zw = "new: " + Tools.getDateAsString(context, cal.getTimeInMillis() + uptime, "HH:mm");
        return zw;
    }


    /**
     * Setzt einen Alarm auf die nächste der beiden Minuten innerhalb der Stunde
     *
     * @param context Context:
     * @param Min1    int:  Erste Minute z.B. 15
     * @param Min2    int: Zweite Minute z.B. 45
     * @param WidgetID int: WidgetID
     * @return Text mit dem Zeitpunkt des neuen Alarms
     */
    private String update_Zeitpunkt_setzen(Context context, int Min1, int Min2, int WidgetID) {

        Calendar calAlarm, calAktuell, calAlarm1;
        String zw;
        long TimeDiff = 0;

        PendingIntent i = update_Intent_setzen(context, WidgetID);

        calAlarm = Calendar.getInstance();
        // Both calendars start from elapsed-realtime readings taken back to back, so TimeDiff is
        // essentially the number of added minutes in milliseconds.
        calAlarm.setTimeInMillis(SystemClock.elapsedRealtime());
        calAktuell = Calendar.getInstance();
        calAktuell.setTimeInMillis(SystemClock.elapsedRealtime());

        // The branch is chosen from the wall-clock minute. With Min1 = 15 and Min2 = 45, minute 20
        // waits 25 minutes until 45, minute 5 waits 10 minutes until 15, and minute 50 waits (60 -
        // 50) + 15 = 25 minutes until 15 of the next hour.
        int Aktuelle_Minute = Calendar.getInstance().get(Calendar.MINUTE);

        if (Aktuelle_Minute >= Min1 && Aktuelle_Minute < Min2) {
            calAlarm.add(Calendar.MINUTE, Min2 - Aktuelle_Minute); // Zeit bis Min2
            TimeDiff = calAlarm.getTimeInMillis() - calAktuell.getTimeInMillis();
        }
        else if (Aktuelle_Minute >= 0 && Aktuelle_Minute < Min1) {
            calAlarm.add(Calendar.MINUTE, Min1 - Aktuelle_Minute); // Zeit bis Min1
            TimeDiff = calAlarm.getTimeInMillis() - calAktuell.getTimeInMillis();
        }
        else {
            calAlarm.add(Calendar.MINUTE, (60 - Aktuelle_Minute) + Min1); // Zeit bis Min1 der nächsten Stunde
            TimeDiff = calAlarm.getTimeInMillis() - calAktuell.getTimeInMillis();
        }

        // Whole minutes are added to the current time, so the alarm keeps the current second, e.g.
        // 14:20:40 fires at 14:45:40. At Min1 outside the window, e.g. when Min1 equals Min2, the
        // alarm goes to Min1 of the next hour.
        if (TimeDiff > 0) {
            calAlarm1 = Calendar.getInstance();
            AlarmManager alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            long timeToExecuteInMillis = SystemClock.elapsedRealtime() + TimeDiff;
            // Unlike the rate alarm, this alarm uses the wake-up variant, so it fires even while
            // the device sleeps.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    timeToExecuteInMillis, i);

            // The log text adds TimeDiff to wall-clock now and includes the date, since the alarm
            // may fall in the next hour or day.
            zw = "new: " + Tools.getDateAsString(context, calAlarm1.getTimeInMillis() + TimeDiff, "dd.MM.yy HH:mm");
        } else zw = "No next alarm set";

        return zw;

    }


    /**
     * Builds the update broadcast for just this widget ID, restricted to the app package. The
     * request code is always 0, so the per-widget data URI is what keeps the PendingIntents of
     * different widgets apart and lets FLAG_UPDATE_CURRENT reuse the one belonging to the same
     * widget.
     */
    private PendingIntent update_Intent_setzen(Context context, int appWidgetID) {
        Intent intent = new Intent();
        intent.setPackage("europe.de.ftdevelop.aviation.weather");
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] widgetIDs = new int[1];
        widgetIDs[0] = appWidgetID;
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDs);

        //this is needed to make this intent different from its previous intents
        intent.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetID)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    /**
     * Widget ID that BrowserStarten hands to the JavaScript callback, which passes it on to
     * DownloadCompleted.
     */
    int mTempWidget = -1;

    /**
     * Aktualisieren des Widgets wenn alle Daten geladen sind.
     *
     * @param AppWidgetID
     */
    private void DownloadCompleted(int AppWidgetID) {

        // Only the first entry of the list is shown, even when several widgets were loaded.
        WeatherData WD = null;
        if (mWeatherDataListe.size() > 0) {
            WD = mWeatherDataListe.get(0);
            if (WD.Get_Metar().length() > 0) {
                DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "onUpdate: Download completed for " + mAirport + " " + WD.Get_Metar() + " -----------------------------------------------" + Tools.getDateAsString(mContext, "HH:mm"));
            }
        } else {
            DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "onUpdate: Download completed for " + mAirport + " kein wetter -----------------------------------------------" + Tools.getDateAsString(mContext, "HH:mm"));
        }

        // Fertig -- Nu Daten in die Views speichern
        RemoteViews views = new RemoteViews(mContext.getPackageName(),
                R.layout.aviationweather_widgetlayout);


        // Header 3 hides the line; any value outside 0 to 3 leaves the header text as the layout
        // defines it.
        if (mHeader == 3) {
            views.setViewVisibility(R.id.Widget_Land_Textview, View.GONE);
        }
        if (mHeader == 0) {
            views.setTextViewText(R.id.Widget_Land_Textview, WD.Get_ICAO());
        }
        if (mHeader == 1) {
            views.setTextViewText(R.id.Widget_Land_Textview, WD.Get_Airportname());
        }
        if (mHeader == 2) {
            views.setTextViewText(R.id.Widget_Land_Textview, WD.Get_ICAO() + " " + WD.Get_Airportname());
        }

        //Textfarbe einstellen
        views.setTextColor(R.id.Widget_Land_Textview, mTextColor);
        // RemoteViews calls setTextSize on the TextView by name, so the float is taken in the
        // TextView's default unit, sp.
        views.setFloat(R.id.Widget_Land_Textview, "setTextSize", mTextSize);

        SharedPreferences prefs = mContext.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);

        // Wetter anzeigen
        if (mWetterTyp.equals("Metar")) {
            // A non-empty METAR is shown in the chosen colour, with optional highlighting. Both
            // current reports are stored as fallbacks, so a widget set to TAF can later fall back
            // to the stored TAF as well.
            if (!Tools.isLengthOrNulll(WD.Get_Metar())) {
                views.setTextColor(R.id.Widget_WeatherText_Textview, mTextColor);
                if (mHighLighting) {
                    SpannableString ss = Weather_HighLight.ParseMetar(WD.Get_Metar(), Weather_HighLight.WeatherFormat.Metar);
                    views.setTextViewText(R.id.Widget_WeatherText_Textview, ss);
                } else views.setTextViewText(R.id.Widget_WeatherText_Textview, WD.Get_Metar());

                WD.Set_OutdatedMetar(false);
                prefs.edit().putString(String.format("OldMetar-%d", mAppWidgetId), WD.Get_Metar()).
                        putString(String.format("OldTaf-%d", mAppWidgetId), WD.Get_TAF()).
                        putBoolean(String.format("SPREFS_INSTALLING-%d", mAppWidgetId), false).
                        putBoolean(String.format("OUTDATED-%d", mAppWidgetId), false).commit();
            } else {
                // No METAR was received, so the last stored METAR is shown in italic red with "
                // (outdated)" appended; if nothing was stored, the text is only " (outdated)". WD
                // gets the same texts, so the indication page opened by a tap shows them too.
                prefs.edit().putBoolean(String.format("OUTDATED-%d", mAppWidgetId), true).commit();
                String oldMetar = prefs.getString(String.format("OldMetar-%d", mAppWidgetId), "") + " (outdated)";
                SpannableString ss1 = new SpannableString(oldMetar);
                ss1.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss1.length(), 0);

                String oldTaf = prefs.getString(String.format("OldTaf-%d", mAppWidgetId), "") + " (outdated)";

                WD.Set_Metars(new String[]{oldMetar});
                WD.Set_TAFs(new String[]{oldTaf});
                WD.Set_OutdatedMetar(true);

                views.setTextViewText(R.id.Widget_WeatherText_Textview, ss1);
                views.setTextColor(R.id.Widget_WeatherText_Textview, mContext.getResources().getColor(R.color.red));
            }

        }

        // Same logic for the TAF type. A type other than Metar or TAF leaves the weather text at
        // the layout's value.
        if (mWetterTyp.equals("TAF")) {
            if (!Tools.isLengthOrNulll(WD.Get_TAF())) {
                views.setTextColor(R.id.Widget_WeatherText_Textview, mTextColor);
                if (mHighLighting) {
                    SpannableString ss = Weather_HighLight.ParseMetar(WD.Get_TAF(), Weather_HighLight.WeatherFormat.TAF);
                    views.setTextViewText(R.id.Widget_WeatherText_Textview, ss);
                } else views.setTextViewText(R.id.Widget_WeatherText_Textview, WD.Get_TAF());

                WD.Set_OutdatedTAF(false);
                prefs.edit().putString(String.format("OldTaf-%d", mAppWidgetId), WD.Get_TAF()).putString(String.format("OldMetar-%d", mAppWidgetId), WD.Get_Metar()).
                        putBoolean(String.format("SPREFS_INSTALLING-%d", mAppWidgetId), false).
                        putBoolean(String.format("OUTDATED-%d", mAppWidgetId), false).commit();
            } else {
                String oldTaf = prefs.getString(String.format("OldTaf-%d", mAppWidgetId), "") + " (outdated)";
                prefs.edit().putBoolean(String.format("OUTDATED-%d", mAppWidgetId), true).commit();
                SpannableString ss1 = new SpannableString(oldTaf);
                ss1.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss1.length(), 0);

                String oldMetar = prefs.getString(String.format("OldMetar-%d", mAppWidgetId), "") + " (outdated)";
                WD.Set_TAFs(new String[]{oldTaf});
                WD.Set_Metars(new String[]{oldMetar});
                WD.Set_OutdatedTAF(true);

                views.setTextViewText(R.id.Widget_WeatherText_Textview, ss1);
                views.setTextColor(R.id.Widget_WeatherText_Textview, mContext.getResources().getColor(R.color.red));
            }

        }

        views.setFloat(R.id.Widget_WeatherText_Textview, "setTextSize", mTextSize);


        // The per-widget data URI keeps each widget's click PendingIntent separate, because the
        // request code is always 0; FLAG_UPDATE_CURRENT then replaces the extras of that widget's
        // earlier intent.
        Uri data = ContentUris.withAppendedId(AviationWeather_WidgetGrund.CONTENT_URI, mAppWidgetId);

        // Intent zum Öffnen der Anzeigeseite
        Intent intent = new Intent(mContext, AviationWeather_IndicationPage.class);
        intent.setAction(AviationWeather_IndicationPage.ACTION_WIDGET_CLICK);
        intent.setData(data);

        intent.putExtra("WidgetNr", mAppWidgetId);
        intent.putExtra("Airport", mAirport);
        intent.putExtra("Textsize", mTextSize);
        intent.putExtra("UpdateRate", mUpdateRate);
        intent.putExtra("Time1", mTime1);
        intent.putExtra("Time2", mTime2);
        intent.putExtra("WetterTyp", mWetterTyp);
        // The single WeatherData is wrapped in an ArrayList so that it travels as a Serializable
        // extra.
        ArrayList<WeatherData> l = new ArrayList();
        l.add(WD);
        intent.putExtra("Inhalt", l);

        // Create a PendingIntent to start an Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Associate the PendingIntent to an OnClickListener
        views.setOnClickPendingIntent(R.id.meinwidget, pendingIntent);

        //Aktualisierung durchführen
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        // Replaces the widget's whole view with these RemoteViews, so every value above must be
        // set on each run.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);


        DBLogcat.Insert(mContext, DBLogcat.App_Weather, "downloadcompleted end");

    }

    /**
     * Bridge registered under the name HTMLOUT; the script injected in onPageFinished calls
     * showHTML with the page markup.
     */
    private class MyJavaScriptInterface {

        @JavascriptInterface
        public void showHTML(String html) {

            DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "Myinterface");
            String[] Daten = weather_bearbeiten(mContext, html);

            if (Daten != null) {

                // Fills the listed WeatherData entries before the widget is rendered from the
                // first one.
                WetterArraySplitten(mContext, Daten);
                DownloadCompleted(mTempWidget);
            }
        }

    }


    /**
     * Aus dem mitgegebenen HTML text wird für jeden mitgegebenen ICAO-Code jeweils ein Metar/TAF zurückgegeben.
     *
     * @param html Weathertext als HTML der Wetterdaten.
     * @param c    Eigener Kontext.
     * @return Ein Array das Metar und TAF für jede gewünschte ICAO enthält.
     */
    private String[] weather_bearbeiten(Context c, String html) {

        DBLogcat.Insert(AviationWeather_WidgetGrund.mLogCatInsert, c, DBLogcat.App_Weather, "WeatherGetterNew - wetter bearbeiten Start");

        String Weather = "";
        // Takes the text between the ">" that closes the first "<pre" tag and the first "</pre>".
        // Without a "<pre" tag, Weather stays empty and no report lines result.
        if (html.indexOf("<pre") >= 0)
            Weather = html.substring(html.indexOf(">", html.indexOf("<pre")) + 1, html.indexOf("</pre>"));

        DBLogcat.Insert(AviationWeather_WidgetGrund.mLogCatInsert, c, DBLogcat.App_Weather, "WeatherGetterNew - wetter bearbeiten ende");

        String[] Daten = Weather.split("\n");

        // Folgezeilen an die vorherige METAR/TAF/SPECI-Zeile anhängen
        for (int i = Daten.length - 1; i > 0; i--) {
            // indexOf(...) == 0 is a starts-with test: any line not starting with METAR, TAF or
            // SPECI counts as a continuation.
            if (!(Daten[i].indexOf("METAR") == 0) && !(Daten[i].indexOf("TAF") == 0) && !(Daten[i].indexOf("SPECI") == 0)) {
                Daten[i - 1] = Daten[i - 1] + "#" + Daten[i].trim();
                Daten[i] = "";
            }
        }

        ArrayList<String> Weatherliste = new ArrayList();

        for (int i = 0; i < Daten.length; i++) {
            // Empty lines are dropped, and "METAR " is removed so METAR lines start with the
            // station code; TAF lines keep their "TAF" prefix. The "#" joins become spaces.
            if (Daten[i].length() > 0)
                Weatherliste.add(Daten[i].replace("METAR ", "").replace("#", " ").trim());

        }

        return Weatherliste.toArray(new String[Weatherliste.size()]);
    }

    /**
     * isNotTAF()
     * Prüft ob dieser String auf ein TAF-Format passt.
     *
     * @param _Daten Wetterdaten eines Airports (METAR oder TAF)
     * @return True wenn es kein TAF ist(METAR), False wenn es TAF ist.
     */
    private boolean isNotTAF(String _Daten) {

        // Matches a station code, an issue time and a validity period, as in "ABCD 121100Z
        // 1212/1318". Only TAFs carry the validity group, so a single match marks the line as TAF,
        // while METAR and SPECI lines return true.
        Pattern pat = Pattern.compile("([A-Z]{4} [0-9]{6}Z [0-9]{4}/[0-9]{4})");
        Matcher m = pat.matcher(_Daten);
        boolean bResult = true;
        while (m.find()) {
            bResult = false;
        }

        return bResult;
    }


    /**
     * Zuordnung der Wetterdaten von der HTML seite zu den einzelnen Widgetobjekten
     *
     * @param Daten   Wetterdaten mehrere ICAO's wetter
     * @param context :Context.
     */
    private void WetterArraySplitten(Context context, String[] Daten) {
        if (Tools.isLengthOrNulll(Daten)) return;

        String[] _Daten = Daten.clone();
        int i = 0;
        int j = 0;

        for (i = 0; i < mWeatherDataListe.size(); i++) {
            mWeatherDataListe.get(i).Set_ClearMetar();
            mWeatherDataListe.get(i).Set_ClearTAF();

            for (j = 0; j < _Daten.length; j++) {
                // contains matches the ICAO code anywhere in the line, not only in the station
                // field. Every matching line is passed on in order: to Set_TAF when isNotTAF sees
                // a TAF, otherwise to Set_Metar.
                if (_Daten[j].contains(mWeatherDataListe.get(i).Get_ICAO())) {
                    if (isNotTAF(_Daten[j])) {
                        mWeatherDataListe.get(i).Set_Metar(_Daten[j]);
                    } else {
                        mWeatherDataListe.get(i).Set_TAF(_Daten[j]);
                    }

                }
            }
        }


    }

    private void BrowserStarten(int AppWidgetID, WeatherData WD) {
        DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "Browser starten");

        // Stored for the JavaScript callback, which receives only the HTML and cannot learn the
        // widget otherwise.
        mTempWidget = AppWidgetID;
        CookieManager.getInstance().setAcceptCookie(true);

        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        // JavaScript must be enabled for the script injected in onPageFinished to run and reach
        // the HTMLOUT bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // When loading ends, the script sends the inner markup of the html element, wrapped in
        // "<head>" and "</head>", to showHTML.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //Fertig geladen
                view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "java script");
            }
        });


        //Daten laden
        DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "URL laden");

        // Queries the public aviation weather data API for the airport codes, asking for one hour
        // of reports ordered by station and newest observation first, with TAFs included.
        // weather_bearbeiten extracts the report block from the reply.
        String URL = "https://aviationweather.gov/api/data/metar?ids=" + mAirport + "&hours=1&order=id%2C-obs&sep=true&taf=true";
        // The entry is added before loading, so it already exists when the callback fills and
        // renders it.
        mWeatherDataListe.add(WD);
        mWebView.loadUrl(URL);
    }


    private void Start() {
        // Die WebView muss im Main-Thread erstellt und benutzt werden, daher über den Handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(this::StartUpdate);
    }


    private void StartUpdate() {
        mIsIntialLoad = true;
        // One WebView is created per run on the main thread, and every widget of this run loads
        // through it.
        mWebView = new WebView(mContext);
        if (mStartID == 1)
            DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "UpdateService - onStart id: " + String.valueOf(mStartID) + " at: " + Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm"));
        else DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "UpdateService - onStart id: " + String.valueOf(mStartID) + " > 1");


        int N = mIDs.length;
        Tools.a("UpdateService - for: " + N + "  " + mProvidername);

        // jedes Widget bearbeiten
        for (int widgetID : mIDs) {
            mAppWidgetId = widgetID;

            // Daten des Widgets lesen
            WidgetDaten_lesen(widgetID);

            // Widgets of the fixed provider get no alarm; for any other provider name, the next
            // update is rescheduled on every run.
            if (!mProvidername.equals(AviationWeather_WidgetFixed.class.getName())) {
                //Alarm setzen, außer beim festen Widget
                AlarmSetzen(mContext, mAppWidgetId);
            } else DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "onUpdate: Kein Alarm Init Widget " + widgetID);


            WeatherData WD = AviationWeather_AirportSelection.Get_Data(mContext, mAirport);

            // Without a connection, a WeatherData without reports is shown, so DownloadCompleted
            // takes the outdated branch and shows the last stored report.
            if (DFUE_Tool.DFUE_verfuegbar(mContext))
                BrowserStarten(widgetID, WD);
            else {
                DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, Tools.getDateAsString(mContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm") + " AviationWeather_UpdateClass: No DFUE");
                mWeatherDataListe.add(WD);
                DownloadCompleted(widgetID);

            }

        }
    }


}
