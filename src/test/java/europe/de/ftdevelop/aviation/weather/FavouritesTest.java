/*
 * Tests the two favourites designs. The newer one stores named groups in DBPrefAdvance and has a
 * group page and an entries page; the older one saves station lists through
 * AviationWeather_FavouritePage. setUp clears data, starts TestUtil's weather server with sample
 * reports, copies the airport database and picks the newer design through the static
 * AviationWeather.mFavPageTyp, which the tests change to reach the older path. Helpers drive
 * dialogs, long presses and started intents, so each flow is checked from the UI down to the
 * database or the next intent.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBPrefAdvance;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.clearAppData();
        // Weather loads in these tests, such as the METAR containing 24010KT, come from these
        // sample reports.
        TestUtil.startWeatherServer(TestUtil.sampleReports());
        DB_Tool.DB_kopieren_Assest(RuntimeEnvironment.getApplication(), DBCreator.DB_Path, DBCreator.DB_Name);
        // The field is static and outlives a test, so it is reset here before each one.
        AviationWeather.mFavPageTyp = AviationWeather.FavPageTyp.Advance;
    }

    @Test
    public void savesFromSelectionPageNewStyleAndFromResultsMenuOldStyle() throws Exception {
        AviationWeather_AirportSelection sel = Robolectric.buildActivity(AviationWeather_AirportSelection.class).setup().get();
        ((EditText) sel.findViewById(R.id.AirportSelection_EditBox_EditText)).setText("EDDF EGLL");
        // The save button asks for a group name in a dialog, which input fills and confirms.
        sel.findViewById(R.id.AirportSelection_FavouriteSave_Button).performClick();
        input("Trip");
        // Two codes typed into one field, separated by a space, become separate entries in typed
        // order.
        assertEquals(List.of("EDDF", "EGLL"), codes(new DBPrefAdvance().getEntries("Trip", true)));

        AviationWeather.mFavPageTyp = AviationWeather.FavPageTyp.Normal;
        ((CheckBox) sel.findViewById(R.id.AirportSelection_NotamCheckBox_CheckBox)).setChecked(false);
        sel.findViewById(R.id.SelektionPage_ShowWeather_Button).performClick();
        Activity results = TestUtil.startNext();
        // Menu item 600 on the results page saves the shown stations as an old-style favourite,
        // confirmed by a toast.
        shadowOf(results).clickMenuItem(600);
        assertEquals("Favourite saved", ShadowToast.getTextOfLatestToast());
        ListView list = start(new Intent(sel, AviationWeather_FavouritePage.class)).findViewById(R.id.FavouritePage_ListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("EGLL", oldRow(list, 2).getText().toString());
    }

    @Test
    public void newStylePageLoadsWeatherSortsRenamesDeletesAndBacksUp() {
        save("Beta", "EGLL");
        save("Alpha", "EDDF");
        Activity page = start(new Intent(RuntimeEnvironment.getApplication(), AviationWeather_FavouritePage_Adv.class));
        ListView list = page.findViewById(R.id.FavAdvance_Tablle_Listview);
        // Groups are listed sorted by name, not in insertion order; menu item 200 reverses that
        // order.
        assertEquals(List.of("Alpha", "Beta"), rows(list));
        shadowOf(page).clickMenuItem(200);
        assertEquals(List.of("Beta", "Alpha"), rows(list));

        ((CheckBox) page.findViewById(R.id.FavAdvance_NotamW_WebView_Checkbox)).setChecked(false);
        // After the reversal, position 1 is Alpha, so the results carry EDDF's sample METAR.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent results = next();
        assertEquals(AviationWeather_IndicationPage.ACTION_WEATHER_INDICATION, results.getAction());
        assertTrue(inhalt(results).get(0).Get_Metar().contains("24010KT"));

        // Long-press menu item 2 renames Alpha to Gamma, and the list keeps its descending order.
        longPress(list, 1);
        TestUtil.clickDialog(2);
        input("Gamma");
        assertEquals(List.of("Gamma", "Beta"), rows(list));
        longPress(list, 0);
        // Long-press menu item 1 deletes the group once the confirmation is accepted; doing it
        // twice empties the list and the count label follows.
        TestUtil.clickDialog(1);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        longPress(list, 0);
        TestUtil.clickDialog(1);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(list));
        assertEquals("Count: 0", ((TextView) page.findViewById(R.id.FavAdvance_Count_Textview)).getText().toString());

        // Menu item 300 starts the backup activity for the preferences database file.
        shadowOf(page).clickMenuItem(300);
        Intent backup = next();
        assertEquals(AviationWeather_Backup.ACTION_BACKUP_DB_FAV, backup.getAction());
        assertEquals("preferenceadv.db", backup.getStringExtra("DBName"));
    }

    @Test
    public void newStylePageWithNotamsTickedGoesOnToTheNotamDownload() {
        save("Trip", "EDDF");
        Activity page = start(new Intent(RuntimeEnvironment.getApplication(), AviationWeather_FavouritePage_Adv.class));
        ListView list = page.findViewById(R.id.FavAdvance_Tablle_Listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // With the NOTAM box left ticked, clicking a group goes on to fetch NOTAMs, seen as the
        // progress dialog's title.
        assertTrue(TestUtil.idleUntil(() -> "Getting notams".equals(String.valueOf(shadowOf(dialog()).getTitle()))));
    }

    @Test
    public void entriesPageAddsRefusesAndDeletesStations() {
        save("Trip", "EDDF");
        // The entries page takes its group name from the "Header" extra.
        Activity page = start(new Intent(RuntimeEnvironment.getApplication(), AviationWeather_FavouritePage_Adv_Entries.class).putExtra("Header", "Trip"));
        ListView list = page.findViewById(R.id.FavAdvance_Tablle_Listview);
        page.findViewById(R.id.FavAdvance_AddAirport_Button).performClick();
        input("EGLL");
        assertEquals("Airport inserted", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.FavAdvance_AddAirport_Button).performClick();
        input("EG");
        // "EG" is neither an ICAO nor an IATA code and is refused, so the list still has two rows.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Input was not an ICAO or IATA code"));
        assertEquals(2, rows(list).size());
        // The row shows the code together with the airport name from the copied airport database.
        assertEquals("EGLL LONDON HEATHROW", rows(list).get(1));

        // Deleting from the last row down keeps each index pointing at a row that still exists.
        for (int i = 1; i >= 0; i--) {
            longPress(list, i);
            TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(List.of(), rows(list));
    }

    /**
     * The xhdpi qualifier makes scaledDensity differ from 1, so the size checks prove the
     * sp-to-pixel scaling.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void oldStylePageChosenInSettingsLoadsWeatherAndDeletesGroups() throws Exception {
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        TestUtil.idleUntil(() -> true);
        // Settings dialog choice 4 plus OK switches to the old design, so the favourite button
        // opens AviationWeather_FavouritePage despite setUp's choice.
        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        TestUtil.clickDialog(4);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ArrayList<WeatherData> stations = new ArrayList<>();
        // The favourite is saved directly from WeatherData built for EDDF, bypassing the results
        // page.
        stations.add(AviationWeather_AirportSelection.Get_Data(main, "EDDF"));
        AviationWeather_FavouritePage.Favourites_speichern(main, stations);
        main.findViewById(R.id.AviationWeather_MainPage_Favourite_Button).performClick();
        Activity page = TestUtil.startNext();
        assertEquals(AviationWeather_FavouritePage.class, page.getClass());
        ListView list = page.findViewById(R.id.FavouritePage_ListView);
        assertEquals("EDDF", oldRow(list, 1).getText().toString());

        shadowOf(page).clickMenuItem(510);
        // Menu item 510 sets the ICAO text to 17 sp; getTextSize returns pixels, hence the
        // multiplication by scaledDensity.
        assertEquals(17f * page.getResources().getDisplayMetrics().scaledDensity, oldRow(list, 1).getTextSize(), 0.01f);
        shadowOf(page).clickMenuItem(400);    // Textsize on: the ICAO style's 18 sp
        assertEquals(18f * page.getResources().getDisplayMetrics().scaledDensity, oldRow(list, 1).getTextSize(), 0.01f);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent results = next();
        assertEquals(AviationWeather_IndicationPage.ACTION_WEATHER_INDICATION, results.getAction());
        assertTrue(inhalt(results).get(0).Get_Metar().contains("24010KT"));

        // On the old page a long press deletes the whole group once confirmed.
        longPress(list, 0);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
    }

    private static void save(String header, String code) {
        new DBPrefAdvance().insertHeader(header, code, "");
    }

    private static Activity start(Intent intent) {
        try {
            // Builds the activity named by the intent's component with that same intent, so its
            // extras reach it while Robolectric drives the lifecycle.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent next() {
        // Waits until a started-activity intent is queued, then takes it off the queue so the next
        // call sees the following one.
        TestUtil.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<WeatherData> inhalt(Intent intent) {
        return (ArrayList<WeatherData>) intent.getSerializableExtra("Inhalt");
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void input(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void longPress(ListView list, int pos) {
        // Calls the listener directly, with an adapter-built row as the view, instead of
        // simulating a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, 0);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The list may have no adapter when empty, which yields an empty row list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) ((LinearLayout) list.getAdapter().getView(i, null, list)).getChildAt(0)).getText().toString());
        return rows;
    }

    /** The ICAO view of one airport line of the old page's first group. */
    private static TextView oldRow(ListView list, int line) {
        LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
        // The child at the given line is a LinearLayout whose first child holds the ICAO code.
        return (TextView) ((LinearLayout) row.getChildAt(line)).getChildAt(0);
    }

    private static List<String> codes(android.database.Cursor c) {
        List<String> codes = new ArrayList<>();
        // Walks every cursor row; an empty cursor gives an empty list.
        for (boolean ok = c.moveToFirst(); ok; ok = c.moveToNext()) codes.add(DB_Tool.getString(c, "Code"));
        return codes;
    }
}
