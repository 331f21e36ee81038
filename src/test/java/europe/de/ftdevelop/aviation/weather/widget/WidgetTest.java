/*
 * Robolectric tests of the home-screen widgets. AviationWeather_WidgetKlein, Gross and Fixed are
 * bound to ids and set up through AviationWeather_WidgetConfig. They are updated when an alarm's
 * broadcast is delivered to the matching manifest receiver, and reports come from a local test
 * server fed by a sample file that tests append to. Widget settings live in "ImagesWidgetPrefs"
 * under keys ending in "-" plus the widget id, and the shown text is read from the remote views
 * the shadow widget manager holds. Further tests cover the widget click, removal, the refresh job,
 * the update service and a missing exact-alarm right.
 */
package europe.de.ftdevelop.aviation.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import europe.de.ftdevelop.aviation.weather.AviationWeather;
import europe.de.ftdevelop.aviation.weather.AviationWeather_IndicationPage;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.TestUtil;
import europe.de.ftdevelop.aviation.weather.WifiJobService;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager host = AppWidgetManager.getInstance(app);
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private Path reports;
    /**
     * Ids count up from 1 within a test, so two widgets of one test never share settings keys.
     */
    private int nextId = 1;
    /**
     * The last config page opened, kept so the exact-alarm test can pause and resume it.
     */
    private ActivityController<? extends Activity> page;

    @Before
    public void setUp() throws Exception {
        TestUtil.clearAppData();
        // The app's first start has copied the airport database.
        DB_Tool.DB_kopieren_Assest(app, DBCreator.DB_Path, DBCreator.DB_Name);
        // The file the test server serves; appending to it makes a newer report available.
        reports = TestUtil.sampleReports();
        TestUtil.startWeatherServer(reports);
        // Exact alarms are allowed by default, so saving a config page schedules an alarm; the
        // last test turns this off.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // WorkManager keeps its first instance for the whole JVM; each test gets its own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().build(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true));
    }

    /** Places a widget of the provider and saves its configuration page for the airport. */
    private int addWidget(Class<?> provider, Class<? extends Activity> config, String airport) {
        return addWidget(provider, config, airport, 0);
    }

    private int addWidget(Class<?> provider, Class<? extends Activity> config, String airport, int header) {
        // A bare provider info naming the class is enough for the shadow manager to bind ids to
        // it.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        shadowOf(host).addInstalledProvider(info);
        int id = nextId++;
        shadowOf(host).bindAppWidgetId(id, info.provider);
        // The configure action and id extra are what a launcher passes, so the page saves for that
        // id.
        page = Robolectric.buildActivity(config, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
        ((EditText) page.get().findViewById(R.id.Widget_Aiport_EditText)).setText(airport);
        ((Spinner) page.get().findViewById(R.id.WidgetConfiguration_Header_Spinner)).setSelection(header);
        // Saving here also schedules the widget's first alarm, which the tests fire next.
        page.get().findViewById(R.id.WidgetConfig_UpdateMinute_Button).performClick();
        return id;
    }

    /** Delivers as the system does, to the manifest receiver whose filter matches (Robolectric matches actions only). */
    private void deliver(Intent broadcast) {
        // get(0) throws if no receiver matches; setClassName makes the copy explicit, so only that
        // receiver gets it.
        String receiver = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
        app.sendBroadcast(new Intent(broadcast).setClassName(app, receiver));
    }

    private void fireNextAlarm() {
        // The alarm's PendingIntent holds the broadcast intent, which deliver then routes to its
        // receiver.
        deliver(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
    }

    private String shown(int id) {
        TextView text = shadowOf(host).getViewFor(id).findViewById(R.id.Widget_WeatherText_Textview);
        return text.getText().toString();
    }

    /** Lets the provider's one-second delay pass, then waits until the widget shows the text. */
    private boolean shows(int id, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return TestUtil.idleUntil(() -> shown(id).contains(text));
    }

    private boolean hasSettings(int id) {
        // Any key ending in "-" plus the id counts, so every setting of the widget is seen,
        // whatever its name.
        return app.getSharedPreferences("ImagesWidgetPrefs", 0).getAll().keySet().stream().anyMatch(k -> k.endsWith("-" + id));
    }

    /** Stores fixed update minutes both equal to the current one, as the config page saves them (not within the last seconds of a minute). */
    private void fixedAtThisMinute(int id) throws InterruptedException {
        // Sleeping 11 s past second 50 keeps the stored minute current when the update runs.
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) Thread.sleep(11000);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // UpdateRate -1 selects the fixed times Time_1 and Time_2, here both the current minute.
        app.getSharedPreferences("ImagesWidgetPrefs", 0).edit().putInt("UpdateRate-" + id, -1).putInt("Time_1-" + id, minute).putInt("Time_2-" + id, minute).commit();
    }

    private long nextAlarmIn() {
        // Alarms use the elapsed-realtime clock, so the difference is the delay until the next
        // alarm.
        return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - android.os.SystemClock.elapsedRealtime();
    }

    /** The provider starts one update per widget and minute. */
    private void aMinuteLater() {
        // Clearing the per-minute record lets another alarm start an update within the same real
        // minute.
        app.getSharedPreferences("Service", 0).edit().clear().commit();
    }

    @Test
    public void eachWidgetShowsItsStationAndRefreshesWithItsRate() throws Exception {
        int klein = 0;
        Class<?>[] providers = {AviationWeather_WidgetKlein.class, AviationWeather_WidgetGross.class, AviationWeather_WidgetFixed.class};
        // Headers: Name, Code + Name, ICAO Code.
        String[] headers = {"FRANKFURT MAIN", "EDDF FRANKFURT MAIN", "EDDF"};
        for (int i = 0; i < 3; i++) {
            // Spinner index (i + 1) % 3 gives 1, 2 and 0 for Klein, Gross and Fixed, matching
            // headers[i].
            int id = addWidget(providers[i], AviationWeather_WidgetConfig.class, "EDDF", (i + 1) % 3);
            // Keeps the first id, the Klein widget, for the refresh check at the end.
            klein = klein == 0 ? id : klein;
            fireNextAlarm();
            assertTrue(shows(id, "EDDF 171150Z"));
            assertEquals(headers[i], ((TextView) shadowOf(host).getViewFor(id).findViewById(R.id.Widget_Land_Textview)).getText().toString());
        }
        // Klein and Gross set their next update 30 minutes ahead; Fixed sets none.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        // 30 minutes, with 10 s of slack for the time the test itself takes.
        assertEquals(30 * 60000L, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - android.os.SystemClock.elapsedRealtime(), 10000);

        // A newer EDDF METAR at 1220; the Klein widget must show it after the next alarm.
        Files.writeString(reports, "METAR EDDF 171220Z 25012KT CAVOK 23/10 Q1014\n", StandardOpenOption.APPEND);
        aMinuteLater();
        fireNextAlarm();
        assertTrue(shows(klein, "EDDF 171220Z"));
    }

    @Test
    public void clickOpensTheResultsPageWithConfigureAndUpdate() throws Exception {
        int id = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDF");
        fireNextAlarm();
        assertTrue(shows(id, "EDDF 171150Z"));

        // Clicking the remote view starts the results page with the widget-click action, and that
        // page shows its configure controls.
        shadowOf(host).getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(AviationWeather_IndicationPage.ACTION_WIDGET_CLICK, click.getAction());
        AviationWeather_IndicationPage page = Robolectric.buildActivity(AviationWeather_IndicationPage.class, click).setup().get();
        assertTrue(page.findViewById(R.id.WeatherIndication_ConfigureWidget_Layout).isShown());

        // The page refreshes the widget at once, to this app's receivers.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(app.getPackageName(), update.getPackage());

        // The configure button reopens the config page filled with the widget's saved airport and
        // its rate of 30.
        page.findViewById(R.id.WeatherIndication_StartConfigPage_Button).performClick();
        Intent configure = shadowOf(app).getNextStartedActivity();
        Activity config = Robolectric.buildActivity(AviationWeather_WidgetConfig.class, configure).setup().get();
        assertEquals("EDDF", ((TextView) config.findViewById(R.id.Widget_Aiport_EditText)).getText().toString());
        assertEquals("30", ((TextView) config.findViewById(R.id.WidgetConfig_UpdateMin_EditBox)).getText().toString());

        // A fresh page, which menu item 400 closes.
        page = Robolectric.buildActivity(AviationWeather_IndicationPage.class, click).setup().get();
        shadowOf(page).clickMenuItem(400);
        assertTrue(page.isFinishing());
    }

    @Test
    public void removedOrFixedWidgetsLeaveNoAlarmOrSettings() throws Exception {
        int removed = addWidget(AviationWeather_WidgetGross.class, AviationWeather_WidgetConfig.class, "EDDF");
        fireNextAlarm();
        assertTrue(shows(removed, "EDDF"));
        // Sent straight to the Gross provider as a widget removal; the widget's settings and its
        // alarm must both go.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClassName(app, AviationWeather_WidgetGross.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
        // Polled because the settings are removed after the broadcast returns.
        TestUtil.idleUntil(() -> !hasSettings(removed));
        assertFalse(hasSettings(removed));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        int fixed = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDF");
        fireNextAlarm();
        assertTrue(shows(fixed, "EDDF"));
        // Menu item 700 of the main activity, confirmed with the positive button, must clear the
        // widget's settings and leave no alarm.
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        shadowOf(main).clickMenuItem(700);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Widget Fix removes the rate, times, airport, weather type and text style of the widget.
        assertFalse(app.getSharedPreferences("ImagesWidgetPrefs", 0).getAll().keySet().stream().anyMatch(k -> k.matches("(UpdateRate|Aiport|Wetter|Textsize)-" + fixed)));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void refreshJobUpdatesOutdatedWidgets() throws Exception {
        // The sample file's EDDM report is stale, so the widget marks it "(outdated)".
        int id = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDM");
        fireNextAlarm();
        assertTrue(shows(id, "(outdated)"));

        // Opening the main activity schedules job 0 for WifiJobService.
        Robolectric.buildActivity(AviationWeather.class).setup();
        assertEquals(WifiJobService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(0).getService().getClassName());

        Files.writeString(reports, "METAR EDDM 171150Z 26008KT CAVOK 22/09 Q1016\n", StandardOpenOption.APPEND);
        aMinuteLater();
        // Running the job directly, with null parameters, must refresh the outdated widget with
        // the newly appended report.
        Robolectric.buildService(WifiJobService.class).create().get().onStartJob(null);
        assertTrue(shows(id, "EDDM 171150Z"));
    }

    @Test
    public void aLongTafKeepsItsSpacesAndASpeciStaysApart() throws Exception {
        // Appends a SPECI at 1135 and a TAF continued on an indented line. The widget keeps
        // showing the 1150 METAR and stores the TAF joined into one line with single spaces.
        Files.writeString(reports, "SPECI EDDF 171135Z 24015KT 9999 BKN012 22/11 Q1015\nTAF EDDF 171130Z 1712/1818 24010KT 9999 SCT035\n     BECMG 1718/1720 VRB03KT\n", StandardOpenOption.APPEND);
        int id = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDF");
        fireNextAlarm();
        assertTrue(shows(id, "EDDF 171150Z"));
        assertTrue(shown(id).endsWith("Q1015 NOSIG"));
        assertEquals("TAF EDDF 171130Z 1712/1818 24010KT 9999 SCT035 BECMG 1718/1720 VRB03KT", app.getSharedPreferences("ImagesWidgetPrefs", 0).getString("OldTaf-" + id, ""));
    }

    @Test
    public void equalFixedMinutesGiveAnHourlyUpdate() throws Exception {
        int id = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDF");
        // Fixed at one minute, the update after firing lands an hour ahead, not at the 30-minute
        // default.
        fixedAtThisMinute(id);
        fireNextAlarm();
        assertTrue(shows(id, "EDDF 171150Z"));
        assertEquals(60 * 60000L, nextAlarmIn(), 10000);
    }

    @Test
    public void theUpdateServiceDrawsEachWidgetsOwnStationAndStops() throws Exception {
        int eddf = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDF");
        int egll = addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EGLL");
        fixedAtThisMinute(egll);
        // The provider gets a broadcast first, as before every start; one for a widget without settings starts nothing.
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{99}));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = new Intent().putExtra("AppWidgets", new int[]{eddf, egll}).putExtra("Providername", AviationWeather_WidgetKlein.class.getName());
        // Started with the widget ids and provider name as extras; startCommand runs one start of
        // the service.
        AviationWeather_WidgetGrund.AvitionWidget_UpdateService service = Robolectric.buildService(AviationWeather_WidgetGrund.AvitionWidget_UpdateService.class, start).create().startCommand(0, 1).get();
        assertTrue(shows(eddf, "EDDF 171150Z"));
        assertTrue(shows(egll, "EGLL 171150Z"));
        // After drawing both widgets the service stops itself.
        assertTrue(TestUtil.idleUntil(() -> shadowOf(service).isStoppedBySelf()));
        // Each save's first alarm is replaced by the widget's next update: EDDF in 30 minutes, EGLL in an hour.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(30 * 60000L, nextAlarmIn(), 10000);
    }

    @Test
    public void returningWithoutTheExactAlarmRightAsksAgain() {
        // Without the exact-alarm right, saving the config shows a dialog whose positive button
        // opens the system request screen.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        addWidget(AviationWeather_WidgetKlein.class, AviationWeather_WidgetConfig.class, "EDDF");
        TestUtil.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).getNextStartedActivity().getAction());
        // Returning to the page while the right is still missing schedules nothing and shows the
        // information dialog again.
        page.pause().resume();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
