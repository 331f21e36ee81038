/*
 * Robolectric test of automatic weather retrieval. A stub weather server answers from a local
 * file, and the start button schedules a repeating alarm. Firing that alarm starts a display
 * activity, which writes the decoded reports to one file and finishes itself. The end button then
 * cancels the alarm. setUp clears app data, so no earlier alarm or output file remains.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.EditText;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AviationWeather_AutoRetrievalTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm manager, used to read, fire and check the scheduled
     * alarms.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mApp.getSystemService(AlarmManager.class));

    @Before
    public void setUp() {
        TestUtil.clearAppData();
    }

    @Test
    public void theAlarmFetchesDecodesAndWritesTheStationsUntilEnde() throws Exception {
        TestUtil.startWeatherServer(Path.of("stubs/metar_reports.txt"));
        // The page needs the station database, and no main page is started here to put it in
        // place, so it is copied straight from the assets.
        DB_Tool.DB_kopieren_Assest(mApp, DBCreator.DB_Path, DBCreator.DB_Name);
        AviationWeather_AutoRetrieval page = Robolectric.buildActivity(AviationWeather_AutoRetrieval.class).setup().get();
        ((EditText) page.findViewById(R.id.AutoRecall_EditBox)).setText("FRA,JFK");
        page.findViewById(R.id.AutoRecall_Start_Button).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.peekNextScheduledAlarm();
        // The first alarm fires 5 seconds after start, then every 30 minutes (30 × 60 × 1000 =
        // 1,800,000 ms).
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());

        mAlarms.fireAlarm(alarm);
        // The display activity finishes itself once the reports are written; idleUntil waits for
        // that.
        Alarm_Receiver_Display display = (Alarm_Receiver_Display) TestUtil.startNext();
        assertTrue(TestUtil.idleUntil(display::isFinishing));
        File[] files = new File(Environment.getExternalStorageDirectory(), "sdcard/wetter").listFiles();
        assertEquals(1, files.length);
        String text = Files.readString(files[0].toPath());
        // The typed codes FRA and JFK appear as EDDF and KJFK in the file, and the wind group is
        // decoded. The text is passed as the assert message, so a failure shows it.
        assertTrue(text, text.contains("EDDF = ") && text.contains("24010KT = ") && text.contains("KJFK = "));

        // Ende cancels the repeating alarm, leaving nothing scheduled.
        page.findViewById(R.id.AutoRecall_Ende_Button).performClick();
        assertNull(mAlarms.peekNextScheduledAlarm());
    }
}
