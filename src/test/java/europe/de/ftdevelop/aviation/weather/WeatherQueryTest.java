/*
 * Tests the weather query screens end to end against the local report server: stations typed on
 * the selection page, a station list built from the airport database, and airport searches around
 * an airport or a GPS position. setUp gives each test the same start: an empty app folder,
 * DB_kopieren_Assest run for the airport database, the server restarted on a new copy of the
 * sample reports, and NotamDB set to false. Results are read from the list rows of the activity
 * the app starts next, or from the WeatherData list it passes under the "Inhalt" extra.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-3 of the weather screens: typed stations, the station list, the vicinity search. */
@RunWith(RobolectricTestRunner.class)
public class WeatherQueryTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Each test gets its own copy, so a test may append reports to it, as
     * blankAndUnknownInputAndReportsOverSeveralLines does after the server was started on it.
     */
    private Path mReports;

    @Before
    public void setUp() throws Exception {
        TestUtil.clearAppData();
        mReports = TestUtil.sampleReports();
        TestUtil.startWeatherServer(mReports);
        // Runs before any screen starts, since the station list and vicinity tests look up
        // airports such as EDDF and EGLL in the database at DBCreator.DB_Path.
        DB_Tool.DB_kopieren_Assest(mApp, DBCreator.DB_Path, DBCreator.DB_Name);
        mApp.getSharedPreferences("selectionpage", 0).edit().putBoolean("NotamDB", false).commit();
    }

    @Test
    public void typedStationsShowNewestMetarPastHoursAndTaf() throws Exception {
        AviationWeather_AirportSelection sel = Robolectric.buildActivity(AviationWeather_AirportSelection.class).setup().get();
        ((EditText) sel.findViewById(R.id.AirportSelection_PastHour_Editbox)).setText("1");
        // A comma separates the codes, and the lower-case IATA code lhr becomes the row for EGLL,
        // LONDON HEATHROW.
        show(sel, "EDDF,lhr");
        ListView list = TestUtil.startNext().findViewById(R.id.WeatherIndication_Listview);
        LinearLayout row = (LinearLayout) list.getAdapter().getView(0, null, list);
        assertEquals("EDDF", text(row, R.id.WeatherIndication_ListItem_ICAO_Label));
        String metar = text(row, R.id.WeatherIndication_ListItem_METAR_TextvIew);
        // With one past hour, the newest report, 171150Z, comes first, and 171120Z, 30 minutes
        // older, is listed under past reports. 171050Z, 60 minutes older, is left out.
        assertTrue(metar, metar.startsWith("Metar\n\nEDDF 171150Z") && metar.contains("Past reports:\n\nEDDF 171120Z"));
        assertTrue(metar, !metar.contains("171050Z"));
        assertTrue(text(row, R.id.WeatherIndication_ListItem_TAF_TextvIew).contains("TAF EDDF 171100Z 1712/1818"));
        row = (LinearLayout) list.getAdapter().getView(1, null, list);
        assertEquals("LONDON HEATHROW", text(row, R.id.WeatherIndication_ListItem_AirportName));
        assertTrue(text(row, R.id.WeatherIndication_ListItem_METAR_TextvIew).contains("EGLL 171150Z"));
    }

    @Test
    public void blankAndUnknownInputAndReportsOverSeveralLines() throws Exception {
        // The appended lines give EGLL an older SPECI and EDDM a METAR, plus a TAF whose BECMG and
        // TEMPO parts sit on indented continuation lines.
        Files.writeString(mReports, "SPECI EGLL 171140Z 22015KT 9999 BKN010 19/12 Q1016\nMETAR EDDM 171150Z 07008KT CAVOK 19/06 Q1017\n"
                + "TAF EDDM 171100Z 1712/1818 07008KT CAVOK\n  BECMG 1718/1720 VRB03KT\n  TEMPO 1802/1806 4000 BR\n", StandardOpenOption.APPEND);
        AviationWeather_AirportSelection sel = Robolectric.buildActivity(AviationWeather_AirportSelection.class).setup().get();
        show(sel, "");
        assertEquals("Please check your input.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Spaces also separate codes. The unknown XYZ keeps its place at index 1, stored as an
        // IATA code with an empty METAR.
        show(sel, "EDDM XYZ EGLL");
        ArrayList<WeatherData> got = inhalt(next());
        // The TAF's continuation lines are joined with single spaces.
        assertEquals("TAF EDDM 171100Z 1712/1818 07008KT CAVOK BECMG 1718/1720 VRB03KT TEMPO 1802/1806 4000 BR", got.get(0).Get_TAF());
        assertEquals("XYZ", got.get(1).Get_IATA());
        assertEquals("", got.get(1).Get_Metar());
        // The newest EGLL report stays the 1150 METAR, and the 1140 SPECI is still among all of
        // its reports.
        assertEquals("EGLL 171150Z AUTO 23012KT 9999 BKN028 19/11 Q1016 NOSIG", got.get(2).Get_Metar());
        assertTrue(Arrays.asList(got.get(2).Get_Metars()).contains("SPECI EGLL 171140Z 22015KT 9999 BKN010 19/12 Q1016"));
    }

    @Test
    public void stationListFromTheAirportDatabase() throws Exception {
        AviationWeather_AirportSelection sel = Robolectric.buildActivity(AviationWeather_AirportSelection.class).setup().get();
        // The checkbox brings up the filter list; suggestion 4 for "edd" is EDDM, which becomes
        // the list's first entry.
        sel.findViewById(R.id.AirportSelection_FilterCheckBox_CheckBox).performClick();
        AutoCompleteTextView auto = sel.findViewById(R.id.AirportSelection_AutoComplete_EditBox);
        pick(auto, "edd", 4); // EDDF EDDH EDDK EDDL EDDM
        ((Spinner) sel.findViewById(R.id.AirportSelection_FilterSpinner_Spinner)).setSelection(1);
        // Lets the spinner's new selection take effect on the main looper before the next input.
        TestUtil.idleUntil(() -> true);
        auto.setText("lhr");
        sel.findViewById(R.id.AirportSelection_Insert_Button).performClick();
        auto.setText("FRA");
        sel.findViewById(R.id.AirportSelection_Insert_Button).performClick();
        ListView list = sel.findViewById(R.id.AirportSelection_FilterListe_Listview);
        // Row 2 is the station added from FRA; choosing item 0 of its dialog and confirming
        // removes it, leaving EDDM and EGLL.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        TestUtil.clickDialog(0);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());

        sel.findViewById(R.id.SelektionPage_ShowWeather_Button).performClick();
        ArrayList<WeatherData> got = inhalt(next());
        assertEquals("EDDM", got.get(0).Get_ICAO());
        assertEquals("EGLL", got.get(1).Get_ICAO());
        assertTrue(got.get(1).Get_Metar().startsWith("EGLL 171150Z"));

        ((Spinner) sel.findViewById(R.id.AirportSelection_FilterSpinner_Spinner)).setSelection(3);
        TestUtil.idleUntil(() -> true);
        // With spinner entry 3, picking the first suggestion for "frank" goes straight to the
        // filter page, which lists only EDDF.
        pick(auto, "frank", 0);
        assertEquals(List.of("EDDF"), codes(TestUtil.startNext()));
    }

    @Test
    public void vicinityOfAnAirportListsAirportsInRangeAndFetchesTheirWeather() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity code = Robolectric.buildActivity(AviationWeather_SearchPageCode.class).setup().get();
        ((TextView) code.findViewById(R.id.SearchPageCode_EingabeFeld_AutoComplete)).setText("EDDF");
        // OK opens the radius dialog, which is answered with 100 nm and an empty runway field.
        code.findViewById(R.id.SearchPageCode_Ok_Button).performClick();
        radius("100", "");
        Activity filter = TestUtil.startNext();
        // Within 100 nm of EDDF lie EDDF itself, EDDK and EDDL.
        assertEquals(List.of("EDDF", "EDDK", "EDDL"), codes(filter));
        // Show all starts an activity that in turn starts the weather page; startNext builds the
        // first so that next() can catch the second.
        filter.findViewById(R.id.AviationWeather_SearchPageFilter_ShowAll_Button).performClick();
        TestUtil.startNext();
        ArrayList<WeatherData> got = inhalt(next());
        assertEquals(3, got.size());
        assertTrue(got.get(0).Get_Metar().startsWith("EDDF 171150Z"));
    }

    @Test
    public void vicinityOfMyGpsPosition() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity code = Robolectric.buildActivity(AviationWeather_SearchPageCode.class).setup().get();
        // The location button opens a dialog whose first entry is chosen before any position is
        // known.
        code.findViewById(R.id.SearchPageCode_GetMyLocation_Button).performClick();
        TestUtil.clickDialog(0);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.1);
        here.setLongitude(7.0);
        // The simulated position, 51.1 N 7.0 E, is delivered on the main looper by the idle that
        // follows.
        shadowOf((LocationManager) mApp.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(here);
        TestUtil.idleUntil(() -> true);
        radius("30", "");
        // 30 nm from that point reaches EDDK and EDDL but not EDDF.
        assertEquals(List.of("EDDK", "EDDL"), codes(TestUtil.startNext()));
    }

    @Test
    public void vicinitySuggestionsLowerCaseInputAndRunwayLengthInFeet() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity code = Robolectric.buildActivity(AviationWeather_SearchPageCode.class).setup().get();
        AutoCompleteTextView field = code.findViewById(R.id.SearchPageCode_EingabeFeld_AutoComplete);
        assertEquals(5, filter((CursorAdapter) field.getAdapter(), "edd"));
        field.setText("eddf");
        code.findViewById(R.id.SearchPageCode_Ok_Button).performClick();
        // Of the three airports within 100 nm, only EDDF meets that runway length, and the page
        // title says the list is sorted by it.
        radius("100", "13000"); // feet: 3962 m
        Activity filter = TestUtil.startNext();
        assertEquals(List.of("EDDF"), codes(filter));
        assertEquals("Sorted by RWY length", filter.getTitle().toString());
    }

    @Test
    public void filterPageOkSearchesTheChosenColumnAndClosesTheDatabase() throws Exception {
        Bundle search = new Bundle();
        // Every latitude exceeds -200, so this main search string is a condition that every
        // airport meets.
        search.putString("Hauptsuch_String", "Latitude_dec > -200");
        Activity filter = Robolectric.buildActivity(AviationWeather_SearchPageFilter.class,
                new Intent().putExtra("SearchPageFilter", search)).setup().get();
        // Counts the open SQLite databases before typing; a search with no ICAO hit must leave the
        // count unchanged.
        int open = openDatabases();
        ((EditText) filter.findViewById(R.id.SearchPageFilter_Eingabe_Textview)).setText("LHR"); // no ICAO hit
        assertEquals(open, openDatabases());
        TestUtil.idleUntil(() -> true);
        ((Spinner) filter.findViewById(R.id.SearchPageFilter_Spinner_Spinner)).setSelection(1); // IATA
        filter.findViewById(R.id.SearchPageFilter_Ok_Button).performClick();
        TestUtil.idleUntil(() -> true);
        ListView list = filter.findViewById(R.id.SearchPageFilter_Tabelle_Listview); // the rows on screen
        // getChildCount counts the rows laid out on screen, unlike codes(), which builds every
        // adapter row.
        assertEquals(1, list.getChildCount());
        assertEquals("EGLL", text(list.getChildAt(0), R.id.SearchPageFilter_Listitem_ICAO));
    }

    private static void show(AviationWeather_AirportSelection sel, String input) {
        ((EditText) sel.findViewById(R.id.AirportSelection_EditBox_EditText)).setText(input);
        sel.findViewById(R.id.SelektionPage_ShowWeather_Button).performClick();
    }

    /** Types into the airport field and picks suggestion i, as the dropdown does. */
    private static void pick(AutoCompleteTextView auto, String typed, int i) {
        CursorAdapter adapter = (CursorAdapter) auto.getAdapter();
        // Requires more than i suggestions, then calls the item listener as the dropdown would,
        // with no parent view and id 0.
        assertTrue(filter(adapter, typed) > i);
        auto.getOnItemClickListener().onItemClick(null, adapter.getView(i, null, null), i, 0);
    }

    /** Runs the suggestion filter as typing does; returns the number of suggestions. */
    private static int filter(CursorAdapter adapter, String typed) {
        // -1 marks that the filter has not reported yet; idleUntil runs the main looper until the
        // callback sets the count or ten seconds pass.
        int[] count = {-1};
        adapter.getFilter().filter(typed, c -> count[0] = c);
        TestUtil.idleUntil(() -> count[0] >= 0);
        return count[0];
    }

    private static void radius(String nm, String rwy) {
        // The radius dialog's custom view is a LinearLayout: its first field takes nautical miles
        // and its second the runway length.
        LinearLayout fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(0)).setText(nm);
        ((EditText) fields.getChildAt(1)).setText(rwy);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @SuppressWarnings("unchecked")
    static int openDatabases() {
        // getActiveDatabases is reached through reflection because it is not part of the public
        // API.
        return ((List<SQLiteDatabase>) ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")).size();
    }

    private static List<String> codes(Activity filter) {
        ListView list = filter.findViewById(R.id.SearchPageFilter_Tabelle_Listview);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            codes.add(text(list.getAdapter().getView(i, null, list), R.id.SearchPageFilter_Listitem_ICAO));
        return codes;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the lambda keep the intent, which getNextStartedActivity hands
     * out only once.
     */
    private static Intent next() {
        Intent[] next = new Intent[1];
        TestUtil.idleUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    static ArrayList<WeatherData> inhalt(Intent intent) {
        // The extra is read back as a Serializable and cast unchecked to the WeatherData list the
        // weather page receives.
        return (ArrayList<WeatherData>) intent.getSerializableExtra("Inhalt");
    }
}
