/*
 * Robolectric tests for the page that recalls saved weather reports. Each test wipes app data,
 * copies the bundled database out of the assets and stores reports through DBWeather. It then
 * opens AviationWeather_WeatherRecall_Page and drives its list, filter, type spinner, row picker
 * and options menu. Report times come from z, relative to the current UTC clock, so age-based
 * deletion sees some rows as fresh and others as old. The page asks about deleting old reports
 * when it opens: open() declines, while the deletion tests answer or preset that choice.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder_IndicationPage;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: recalling saved weather. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRecallTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can restore it, since the default zone is JVM-wide and would otherwise
     * carry into later tests.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TestUtil.clearAppData();
        // Copying after the wipe gives each test the same starting database, to which it adds only
        // its own reports.
        DB_Tool.DB_kopieren_Assest(mApp, DBCreator.DB_Path, DBCreator.DB_Name);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void recallListsFiltersDecodesAndDeletes() {
        // Four rows: EDDF, EGLL and EDDS METARs plus an EGLL TAF, so EGLL is the only airport
        // stored with two report types.
        save("EDDF", "FRA", DBWeather.TYP_METAR, "EDDF " + z(1) + " 24010KT 9999 Q1015");
        save("EGLL", "LHR", DBWeather.TYP_METAR, "EGLL " + z(1) + " 23012KT 9999 Q1016");
        save("EGLL", "LHR", DBWeather.TYP_TAF, "TAF EGLL " + z(2) + " 1712/1818 23010KT 9999");
        save("EDDS", "STR", DBWeather.TYP_METAR, "EDDS " + z(1) + " 05005KT CAVOK Q1020");
        Activity page = open();
        ListView list = page.findViewById(R.id.WeatherRecall_Tabelle_ListView);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Count: 4; (menu for options)", page.getTitle().toString());

        ((EditText) page.findViewById(R.id.WeatherRecall_Filter_Edit)).setText("GL");
        ((Spinner) page.findViewById(R.id.WeatherRecall_Type_Spinner)).setSelection(2); // TAF
        // Typing "GL" leaves only EGLL and spinner entry 2 keeps its TAF, one row in all; the
        // count is polled rather than read at once.
        TestUtil.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("EGLL", code(list, 0));
        // Picker entry 0 on a TAF row starts the TAF decoder with the report text in the "Weather"
        // extra.
        Intent decoder = pick(list, 0);
        assertEquals(TAFDecoder_IndicationPage.class.getName(), decoder.getComponent().getClassName());
        assertTrue(decoder.getStringExtra("Weather").startsWith("TAF EGLL"));
        // Entry 1 starts the map with EGLL's coordinates from the airport database; entry 3 below
        // is wrapped in a chooser.
        Intent map = pick(list, 1);
        assertEquals(AviationWeather_MapView.ACTION_GOOGLEMAP_AIRPORTINDICATION, map.getAction());
        assertEquals(51.47f, map.getFloatExtra("Latitude_float", 0), 1e-3f);
        assertEquals(Intent.ACTION_CHOOSER, pick(list, 3).getAction());

        shadowOf(page).clickMenuItem(330); // delete the indicated airports
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) page.findViewById(R.id.WeatherRecall_Type_Spinner)).setSelection(0); // All
        // Two rows are left and EDDF comes first, so both EGLL rows went, including the METAR that
        // the TAF filter hid, and the typed "GL" no longer narrows the list.
        TestUtil.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("EDDF", code(list, 0));

        // Row 1 is EDDS, which the airport database lacks, so the map entry shows a toast instead
        // of starting the map.
        pick(list, 1, 1); // EDDS, not in the airport database
        assertEquals("No latitude and longitude values found for this airport", ShadowToast.getTextOfLatestToast());
        shadowOf(page).clickMenuItem(320); // delete by airport
        // Index 0 of the airport choice is EDDF, so after confirming only EDDS is left.
        TestUtil.clickDialog(0); // EDDF
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(page).clickMenuItem(310); // delete all
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());

        // Menu item 200 hands the weather database's file name to the backup page.
        shadowOf(page).clickMenuItem(200);
        Intent backup = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AviationWeather_Backup.ACTION_BACKUP_DB_WEATHER, backup.getAction());
        assertEquals("weather.db", backup.getStringExtra("DBName"));
    }

    @Test
    public void autoDeleteDropsReportsOlderThanTheHoursWestOfUtcToo() {
        // A zone behind UTC checks the age rule. Report times are in UTC, so with a 30-hour limit
        // the METAR 40 hours old must go and the TAF 1 hour old must stay, whatever the local
        // offset. The TAF carries AMD, which moves its time group one word further along.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        save("EDDF", "FRA", DBWeather.TYP_TAF, "TAF AMD EDDF " + z(1) + " 1712/1818 24010KT 9999");
        save("EDDF", "FRA", DBWeather.TYP_METAR, "EDDF " + z(40) + " 24010KT 9999 Q1015");
        Activity page = open();
        shadowOf(page).clickMenuItem(410);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("30");
        // The limit typed here, 30, lies between the two report ages of 1 and 40 hours.
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        shadowOf(page).clickMenuItem(420);
        // Choosing the automatic mode makes the fresh page built below run the deletion on
        // opening, with no dialog to answer.
        TestUtil.clickDialog(0); // Automatic

        ListView list = Robolectric.buildActivity(AviationWeather_WeatherRecall_Page.class).setup().get().findViewById(R.id.WeatherRecall_Tabelle_ListView);
        assertTrue(TestUtil.idleUntil(() -> list.getAdapter().getCount() == 1));
        TextView weather = list.getAdapter().getView(0, null, list).findViewById(R.id.WeatherRecall_Listview_Item_Weather);
        // The surviving row carries the 1-hour time group, so it is the TAF.
        assertTrue(weather.getText().toString().contains(z(1)));
    }

    @Test
    public void anAirportGivenToThePageStaysTheFilterAfterTheAutoDelete() {
        save("EDDF", "FRA", DBWeather.TYP_METAR, "EDDF " + z(1) + " 24010KT 9999 Q1015");
        save("EGLL", "LHR", DBWeather.TYP_METAR, "EGLL " + z(1) + " 23012KT 9999 Q1016");
        // Presets automatic deletion under the preference file and key names the page reads,
        // spelled as they stand.
        mApp.getSharedPreferences("WeatherRceallPage", 0).edit().putString("LoeschTyp", "Auto").commit();
        Activity page = Robolectric.buildActivity(AviationWeather_WeatherRecall_Page.class, new Intent().putExtra("Airport", "EGLL")).setup().get();
        // The page shows a dialog while deleting, so the test waits for it to close. Both reports
        // are an hour old and nothing is deleted; the single EGLL row shows that the "Airport"
        // extra still filters once the deletion pass has reloaded the list.
        TestUtil.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // deleting done
        ListView list = page.findViewById(R.id.WeatherRecall_Tabelle_ListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("EGLL", code(list, 0));
    }

    private Activity open() {
        Activity page = Robolectric.buildActivity(AviationWeather_WeatherRecall_Page.class).setup().get();
        // Declining closes the deletion question, so later dialog clicks reach the page's own
        // dialogs.
        TestUtil.clickDialog(DialogInterface.BUTTON_NEGATIVE); // no auto-delete now
        return page;
    }

    private void save(String code, String iata, String type, String weather) {
        // Each report goes through its own DBWeather, which is closed before the page opens and
        // reads the table.
        DBWeather db = new DBWeather(mApp);
        db.insert(code, iata, type, weather);
        db.close();
    }

    /**
     * Formats a METAR-style day, hour and minute group: at day 17, 12:30 UTC, z(1) gives
     * "171130Z". Subtracting from a ZonedDateTime carries over day and month boundaries.
     */
    private static String z(int hoursAgo) {
        return ZonedDateTime.now(ZoneOffset.UTC).minusHours(hoursAgo).format(DateTimeFormatter.ofPattern("ddHHmm'Z'"));
    }

    private static String code(ListView list, int i) {
        // Builds a fresh row view from the adapter for position i rather than reading laid-out
        // children.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.WeatherRecall_Listview_Airport)).getText().toString();
    }

    private Intent pick(ListView list, int entry) {
        return pick(list, 0, entry);
    }

    private Intent pick(ListView list, int row, int entry) {
        // Taps the row, picks the given entry of its picker dialog and returns the next activity
        // intent the application started, or null if none was started.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        TestUtil.clickDialog(entry);
        return shadowOf(mApp).getNextStartedActivity();
    }
}
