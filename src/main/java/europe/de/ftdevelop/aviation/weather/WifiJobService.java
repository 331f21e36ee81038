/*
 * A JobScheduler job that schedules its own next run and refreshes stale image widgets. Each run
 * stores its time under "Zeit" and schedules the next run through WifiUtil.SecheduleJob. When
 * DFUE_Tool.DFUE_verfuegbar returns true, it collects widget IDs from the "ImagesWidgetPrefs"
 * keys. For every ID flagged OUTDATED or SPREFS_INSTALLING, it sends an APPWIDGET_UPDATE broadcast
 * to this package with that single ID and a "JobService" extra. Steps are logged through DBLogcat.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

public class WifiJobService extends JobService {
    private static String BROADCAST_INTENT = "europe.de.ftdevelop.aviation.weather.CONNECTIVITY_CHANGE";

    // Widget IDs are taken from the "UpdateRate-<id>" preference keys
    private ArrayList<String> GetWidgetIDs(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
        String[] mString = new String[0];
        ArrayList<String> mWidgets = new ArrayList<>();
        Set<String> SpKeys = sp.getAll().keySet();
        // Each key is split on "-", so "UpdateRate-17" yields "17". A matching key without a
        // second part throws, and the catch skips it. The result is never null, though it may be
        // empty.
        for (int i = 0; i < SpKeys.toArray(mString).length; i++) {
            try {
                String[] str = SpKeys.toArray(mString)[i].split("-");
                if (str[0].contains("UpdateRate")) {
                    mWidgets.add(str[1]);
                }
            } catch (Exception ex) {
            }
        }
        return mWidgets;
    }

    public boolean onStartJob(JobParameters params) {
        SharedPreferences PREFS_MAIN = getApplicationContext().getSharedPreferences(AviationWeather.Dateiname_PreferenceMain, Context.MODE_PRIVATE);
        long Zeit_alt = PREFS_MAIN.getLong("Zeit", -1);
        long aktuelleZeit = Calendar.getInstance().getTimeInMillis();
        String AtkuelleZeit_str = Tools.getDateAsString(getApplicationContext(), aktuelleZeit, "HH:mm:ss");
        if (Zeit_alt > 0) {
            AtkuelleZeit_str = AtkuelleZeit_str + " Diff: " + Tools.getDateAsString(getApplicationContext(), aktuelleZeit - Zeit_alt, "mm:ss");
        }
        // commit writes synchronously, so the time is stored before the rest of the job runs.
        PREFS_MAIN.edit().putLong("Zeit", aktuelleZeit).commit();

        Context context = getApplicationContext();
        // Scheduling again on every run keeps the chain going, with each next run at least 45 s
        // later. It happens before the network check, so a run without a connection still
        // schedules the next one.
        WifiUtil.SecheduleJob(context);


        boolean mInstalling, mOutdated;
        boolean mDFUE_avaiable = DFUE_Tool.DFUE_verfuegbar(getApplicationContext());
        if (mDFUE_avaiable) {
            ArrayList<String> mWidgets = GetWidgetIDs(getApplicationContext());
            if ((mWidgets != null) && (mWidgets.size() > 0)) {
                DBLogcat.Insert(true, getApplicationContext(), DBLogcat.App_Weather,
                        Tools.getDateAsString(getApplicationContext(),
                                Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm:ss") +
                                " Jobservice - WidgetIDs vorhanden; Anzahl: " + String.valueOf(mWidgets.size()));
                for (int i = 0; i < mWidgets.size(); i++) {
                    // IDs that are not numbers fall back to -1 and are skipped.
                    int mWidgetID = Tools.ParseInt(mWidgets.get(i), -1);
                    if (mWidgetID > -1) {
                        SharedPreferences Prefs = getApplicationContext().getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
                        mOutdated = Prefs.getBoolean(String.format("OUTDATED-%d", mWidgetID), false);
                        mInstalling = Prefs.getBoolean(String.format("SPREFS_INSTALLING-%d", mWidgetID), false);
                        // Widgets that are neither outdated nor still installing need no update.
                        if (!mOutdated && !mInstalling) {
                            continue;
                        }
                        Intent i2 = new Intent();
                        i2.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                        // setPackage keeps the broadcast inside this app.
                        i2.setPackage(getPackageName());
                        i2.putExtra("appWidgetIds", new int[]{mWidgetID});
                        i2.putExtra("JobService", true);
                        getApplicationContext().sendBroadcast(i2);
                        DBLogcat.Insert(true, getApplicationContext(), DBLogcat.App_Weather,
                                Tools.getDateAsString(getApplicationContext(), Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm:ss") +
                                        " Jobservice - Update: for i: " + String.valueOf(i) + "; ID:" + String.valueOf(mWidgetID) +
                                        " Outdated: " + mOutdated + " Installing: " + mInstalling);
                    }
                }
            }
        } else {
            DBLogcat.Insert(true, getApplicationContext(), DBLogcat.App_Weather,
                    Tools.getDateAsString(getApplicationContext(), Calendar.getInstance().getTimeInMillis(),
                            "dd.MM.yy HH:mm:ss") + " Jobservice - Kein DFUE");
        }
        // All work above ran synchronously, so returning false reports the job as finished.
        return false;
    }

    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job when it is stopped before
        // finishing.
        return true;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        DBLogcat.Insert(true, getApplicationContext(), DBLogcat.App_Weather, "JobService - onStartCommand");
        // START_STICKY applies only when the service is started with startService; it asks the
        // system to recreate the service after it is killed.
        return START_STICKY;
    }
}
