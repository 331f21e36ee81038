/*
 * Tests the NOTAM features end to end. The query page opens a NotamWebViewPage, and the test
 * answers each airport by calling that page's "Android" JavaScript bridge with a JSON payload,
 * then reads the tab activity that follows. Cases cover per-airport tabs with Q-code explanations,
 * cancelling the wait, saving to and recalling from NotamDB, airport-list favourites, the weather
 * page combined with NOTAM tabs, and the SNOWTAM decoder. Shared helpers find NOTAM tabs by their
 * "ActualPosition" argument and collect the text views show, recursively. setUp clears data and
 * copies the airport database that the airport suggestions read.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import europe.de.ftdevelop.aviation.weather.AviationWeather;
import europe.de.ftdevelop.aviation.weather.AviationWeather_AirportSelection;
import europe.de.ftdevelop.aviation.weather.AviationWeather_IndicationPageNew;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.TestUtil;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: NOTAM query, tabs, stored NOTAMs, favourites, SNOWTAM decoder. */
@RunWith(RobolectricTestRunner.class)
public class NotamTest {

    /**
     * N1, N2 and N4 belong to EDDF and N3 to EDDM; N2 ends PERM and N4 starts a day later than the
     * others.
     */
    static final String N1 = "A1234/24 NOTAMN\nQ) EDGG/QMRLC/IV/NBO/A/000/999/5002N00834E005\nA) EDDF B) 2401010600 C) 2401011800\nE) RWY 07L/25R CLSD";
    static final String N2 = "A1235/24 NOTAMN\nQ) EDGG/QFAXX/IV/NBO/A/000/999/5002N00834E005\nA) EDDF B) 2401010600 C) PERM\nE) AD HOURS CHANGED";
    static final String N3 = "A2001/24 NOTAMN\nQ) EDMM/QMXLC/IV/M/A/000/999/4821N01147E005\nA) EDDM B) 2401010600 C) 2402011800\nE) TWY B CLSD";
    static final String N4 = "A1236/24 NOTAMN\nQ) EDGG/QLPAS/IV/BO/A/000/999/5002N00834E005\nA) EDDF B) 2401020600 C) 2401031800\nE) PAPI RWY 18 U/S";
    /**
     * Seventeen lettered sections, A to T, one decoded row each.
     */
    static final String SNOWTAM = "SNOWTAM 0123\nA) EDDF\nB) 02150630\nC) 07L\nD) 1200\nE) 30L\nF) 4/4/4\nG) 02/02/02\nH) 40/40/40 SFH\nJ) 30/5L\nK) YES L\nL) 1000/40\nM) 0730\nN) 7\nP) YES 8\nR) 7\nS) 02150830\nT) RWY CLEARED (PARTLY)";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.clearAppData();
        DB_Tool.DB_kopieren_Assest(mApp, DBCreator.DB_Path, DBCreator.DB_Name);
    }

    @Test
    public void getNotamsOpensOneTitledTabPerAirportWithExplainedQCodes() throws Exception {
        Notam_SettingPage page = Robolectric.buildActivity(Notam_SettingPage.class).setup().get();
        TextView field = page.findViewById(R.id.Notam_SettingPage_Airports_MultiEditText);
        CursorAdapter suggestions = (CursorAdapter) ((MultiAutoCompleteTextView) field).getAdapter();
        // The filter reports its count asynchronously; the one-cell array lets the lambda write
        // it, and -1 means no answer yet.
        int[] count = {-1};
        suggestions.getFilter().filter("eddm", c -> count[0] = c);
        assertTrue(TestUtil.idleUntil(() -> count[0] == 1));
        assertEquals("EDDM", shown(suggestions.getView(0, null, null)));
        // Two comma-separated airports, so the query expects one bridge answer per airport, in the
        // order typed.
        field.setText("EDDF, EDDM,");
        page.findViewById(R.id.Notam_SettingPage_GetNotam_Button).performClick();
        AppCompatActivity tabs = answer(new String[] {N1, N2}, new String[] {N3});
        assertEquals("EDDF (2)", title(tabs, 0));
        assertEquals("EDDM (1)", title(tabs, 1));
        TextView row = rows(frame(tabs, 0)).get(0);
        // The row wraps the NOTAM in a newline on each side.
        assertEquals("\n" + N1 + "\n", row.getText().toString());
        ClickableSpan[] qcode = ((Spanned) row.getText()).getSpans(0, row.length(), ClickableSpan.class);
        // Exactly one clickable span, the Q-code, whose click opens the explanation dialog.
        assertEquals(1, qcode.length);
        qcode[0].onClick(row);
        String explained = shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(explained, explained.contains("Q - Code (MRLC)") && explained.contains("Runway (specify runway)")
                && explained.contains("Limitations (L)\n\nClosed"));
    }

    @Test
    public void backLeavesTheWaitAndAnAirportWithoutNotamsDoesNotStallTheQuery() throws Exception {
        Notam_SettingPage page = Robolectric.buildActivity(Notam_SettingPage.class).setup().get();
        ((TextView) page.findViewById(R.id.Notam_SettingPage_Airports_MultiEditText)).setText("EDDF");
        page.findViewById(R.id.Notam_SettingPage_GetNotam_Button).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(TestUtil.idleUntil(() -> shown(wait.getWindow().getDecorView()).contains("Loading notam EDDF")));
        // A back press is sent as a down and up pair; the wait dialog must close on it.
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(wait.isShowing());

        // EDDF answers with zero items, yet the query moves on to EDDM and opens tabs, so an empty
        // airport does not stall it.
        AppCompatActivity tabs = query("EDDF,EDDM", new String[0], new String[] {N3});
        assertTrue(title(tabs, 0).startsWith("EDDF ("));
        assertEquals("EDDM (1)", title(tabs, 1));
    }

    @Test
    public void tabSavesShowsOnlyUnreadChangesViewExportsAndDeletes() throws Exception {
        AppCompatActivity tabs = query("EDDF,EDDM", new String[] {N1, N2, N4}, new String[] {N3});
        Notam_IndicationFrame eddf = frame(tabs, 0);
        View v = eddf.getView();
        // Saving from the EDDF tab stores every airport's NOTAMs, so EDDM appears in the stored
        // codes too.
        save(eddf);
        assertEquals(Arrays.asList("EDDF (3)", "EDDM (1)"), NotamDB.getCodes(mApp));
        v.findViewById(R.id.Notam_Indication_OnlyUnread_CheckBox).performClick();
        // Right after saving nothing is unread, so the filtered list shows one placeholder row.
        assertEquals("There is no new notam since the last query.", rows(eddf).get(0).getText().toString().trim());
        v.findViewById(R.id.Notam_Indication_OnlyUnread_CheckBox).performClick();

        // Change View swaps the list for a web view that shows each NOTAM in a PRE block.
        v.findViewById(R.id.Notam_Indication_ChangeView_Button).performClick();
        WebView web = (WebView) ((ViewGroup) v.findViewById(R.id.Notam_Indication_WebView_Layout)).getChildAt(0);
        assertTrue(web.isShown());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<PRE>" + N4 + "</PRE>"));
        v.findViewById(R.id.Notam_Indication_ChangeView_Button).performClick();

        // Menu item 200 exports the NOTAMs to a file named in the dialog, without altering the
        // list.
        shadowOf(tabs).clickMenuItem(200);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("notams.txt");
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        String file = Files.readString(new File(Environment.getExternalStorageDirectory(), "AviationApps/AviationWeather/notams.txt").toPath());
        assertTrue(file, file.startsWith(N1) && file.endsWith(N4));
        assertEquals(3, rows(eddf).size());

        // Menu item 300 deletes EDDF's stored NOTAMs once confirmed and closes the tabs; EDDM's
        // stay.
        shadowOf(tabs).clickMenuItem(300);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("EDDM (1)"), NotamDB.getCodes(mApp));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void recallShowsStoredNotamsAndActiveOnlyThoseOfTheLatestSave() throws Exception {
        // The two saves share N2, which is stored once, so EDDF holds three NOTAMs: N1, N2 and N4.
        save(frame(query("EDDF", new String[] {N1, N2}), 0));
        save(frame(query("EDDF", new String[] {N2, N4}), 0));
        Notam_SettingPage page = Robolectric.buildActivity(Notam_SettingPage.class).setup().get();
        page.findViewById(R.id.Notam_SettingPage_RecallNotam_Button).performClick();
        assertEquals("EDDF (3)", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        TestUtil.clickDialog(0);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppCompatActivity tabs = (AppCompatActivity) TestUtil.startNext();
        Notam_IndicationFrame eddf = frame(tabs, 0);
        assertEquals("EDDF (3)", title(tabs, 0));
        // Recalled tabs offer no save button.
        assertFalse(eddf.getView().findViewById(R.id.Notam_Indication_Save_Button).isShown());
        // Active-only keeps just the latest save's NOTAMs, N2 and N4, and the tab title count
        // drops to 2.
        eddf.getView().findViewById(R.id.Notam_Indication_ActiveNotam_CheckBox).performClick();
        assertEquals(Arrays.asList(N2, N4), texts(rows(eddf)));
        assertEquals("EDDF (2)", title(tabs, 0));
    }

    @Test
    public void recallListsTheDatabaseInUseAndDeletingNoCodesKeepsIt() {
        // Points storage at the old directory, so getCodes must read the database that the insert
        // wrote.
        AviationWeather.SetOldDirectory(mApp, true);
        NotamDB db = new NotamDB(mApp);
        db.insert("EDDF", "", N1, true);
        // An empty code array deletes nothing and returns 0.
        assertEquals(0, db.delete(new String[0]));
        db.close();
        assertEquals(Arrays.asList("EDDF (1)"), NotamDB.getCodes(mApp));
    }

    @Test
    public void savedFavouriteIsListedAndQueriesItsAirports() throws Exception {
        Notam_SettingPage page = Robolectric.buildActivity(Notam_SettingPage.class).setup().get();
        ((TextView) page.findViewById(R.id.Notam_SettingPage_Airports_MultiEditText)).setText("eddf, eddm, ");
        page.findViewById(R.id.Notam_SettingPage_SaveFav_Button).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Home");
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Favourite saved as Home", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.Notam_SettingPage_SaveFav_Button).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Work");
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);

        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        main.findViewById(R.id.AviationWeather_MainPage_NotamFav_Button).performClick();
        Activity favs = TestUtil.startNext();
        ListView list = (ListView) ((ViewGroup) favs.findViewById(android.R.id.content)).getChildAt(0);
        // shown concatenates the row texts, so both favourites in saved order read as "HomeWork".
        assertEquals("HomeWork", shown(list));
        // A click at position 0 opens the query page prefilled with Home's airports.
        list.performItemClick(null, 0, 0);
        Activity query = TestUtil.startNext();
        assertEquals("EDDF,EDDM", ((TextView) query.findViewById(R.id.Notam_SettingPage_Airports_MultiEditText)).getText().toString());
        AppCompatActivity tabs = answer(new String[] {N1}, new String[] {N3});
        assertEquals("EDDF (1)", title(tabs, 0));
        assertEquals("EDDM (1)", title(tabs, 1));

        // A long press asks before it deletes: No keeps the favourite, Yes removes it.
        list = (ListView) ((ViewGroup) favs.findViewById(android.R.id.content)).getChildAt(0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        TestUtil.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("HomeWork", shown(list));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Work", shown(list));
    }

    @Test
    public void weatherPageWithNotamBoxOpensWeatherThenNotamTabs() throws Exception {
        TestUtil.startWeatherServer(TestUtil.sampleReports());
        AviationWeather_AirportSelection sel = Robolectric.buildActivity(AviationWeather_AirportSelection.class).setup().get();
        // The NOTAM box is ticked by default.
        assertTrue(((android.widget.CheckBox) sel.findViewById(R.id.AirportSelection_NotamCheckBox_CheckBox)).isChecked());
        ((EditText) sel.findViewById(R.id.AirportSelection_EditBox_EditText)).setText("EDDF");
        sel.findViewById(R.id.SelektionPage_ShowWeather_Button).performClick();
        // One airport, so one bridge answer; tab 0 is the weather page and tab 1 EDDF's NOTAMs.
        AppCompatActivity tabs = answer(new String[] {N1});
        assertEquals("Weather", title(tabs, 0));
        assertEquals("EDDF (1)", title(tabs, 1));
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof AviationWeather_IndicationPageNew) assertTrue(shown(f.getView()).contains("EDDF 171150Z"));
        // frame position 0 finds the EDDF tab even though it is the second tab, because
        // ActualPosition counts NOTAM tabs only.
        assertEquals(N1, rows(frame(tabs, 0)).get(0).getText().toString().trim());
    }

    @Test
    public void snowtamRowIsCheckedCopiedAndDecodedItemByItem() throws Exception {
        AppCompatActivity tabs = query("EDDF", new String[] {N1, SNOWTAM});
        Notam_IndicationFrame eddf = frame(tabs, 0);
        // The SNOWTAM check opens a dialog naming the aerodrome.
        eddf.getView().findViewById(R.id.Notam_Indication_SnowtamCheck_Button).performClick();
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("EDDF"));
        // Row 0 is N1 and row 1 the SNOWTAM.
        TextView row = rows(eddf).get(1);
        row.performLongClick();
        assertEquals("Decode Snowtam", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(2));
        // Long-press item 0 copies the row text to the clipboard.
        TestUtil.clickDialog(0);
        assertEquals(row.getText().toString(), ((ClipboardManager) mApp.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText());
        row.performLongClick();
        TestUtil.clickDialog(2);
        ListView decoded = TestUtil.startNext().findViewById(R.id.Notam_DecoderPage_Tabelle_ListView);
        // 02150630 reads as month 02, day 15, 06:30 UTC.
        assertEquals("B)  02150630" + mApp.getString(R.string.Notam_B) + " 15 Feb, 06:30 UTC", shown(row(decoded, 1)));
        // Only the text before the first "\n- " is compared; the value 40 is shown as 0.40.
        assertEquals("H)  40/40/40 SFH" + mApp.getString(R.string.Notam_H) + "\n-" + mApp.getString(R.string.BA3) + "  (0.40)", shown(row(decoded, 7)).split("\n- ")[0]);
        // Seventeen rows, one for each lettered section of the SNOWTAM.
        assertEquals(17, decoded.getAdapter().getCount());
    }

    @Test
    public void snowtamDecoderNamesABrokenSectionAndKeepsAnAerodromeWithoutMarker() throws Exception {
        // B) with only four digits fails to parse, and the error names section B.
        decoder("SNOWTAM 0124 A) EDDF B) 0215 C) 25R T) OK");
        assertEquals("Parsing failure at section(s):\nB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With neither the SNOWTAM header nor an A) marker, the leading EDDF is still taken as the
        // aerodrome in row 0, and C) becomes row 2.
        ListView decoded = decoder("EDDF B) 02150630 C) 25R T) OK");
        assertEquals("EDDF", decoded.getAdapter().getItem(0).toString().trim());
        assertEquals(mApp.getString(R.string.Notam_C) + " 25R", decoded.getAdapter().getItem(2));
    }

    // ---- steps ----

    private ListView decoder(String snowtam) {
        Intent i = new Intent(mApp, Notam_DecoderPage.class).putExtra("Snowtam", snowtam);
        return Robolectric.buildActivity(Notam_DecoderPage.class, i).setup().get().findViewById(R.id.Notam_DecoderPage_Tabelle_ListView);
    }

    /** Types the airports on the NOTAM page, presses Get and answers per airport; returns the tabs. */
    private AppCompatActivity query(String airports, String[]... perAirport) throws Exception {
        Notam_SettingPage page = Robolectric.buildActivity(Notam_SettingPage.class).setup().get();
        ((TextView) page.findViewById(R.id.Notam_SettingPage_Airports_MultiEditText)).setText(airports);
        page.findViewById(R.id.Notam_SettingPage_GetNotam_Button).performClick();
        return answer(perAirport);
    }

    /** Hands each airport's NOTAMs to the page's "Android" bridge as its script does, on a bridge thread. */
    private AppCompatActivity answer(String[]... perAirport) throws Exception {
        // mWebView is static, which is why f.get(null) reads it without an instance.
        Field f = NotamWebViewPage.class.getDeclaredField("mWebView");
        f.setAccessible(true);
        for (String[] items : perAirport) {
            // Waits for the loading dialog before each answer, so answers reach the bridge one
            // airport at a time, in order.
            assertTrue(TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Loading notam")));
            Object js = shadowOf((WebView) f.get(null)).getJavascriptInterface("Android");
            Method m = js.getClass().getMethod("onNotamsJson", String.class);
            m.setAccessible(true);
            // The payload has the shape {"count": n, "items": [...]}.
            String payload = new JSONObject().put("count", items.length).put("items", new JSONArray(Arrays.asList(items))).toString();
            // The call runs on a separate thread named JavaBridge, as bridge calls do; join makes
            // each answer finish before the next airport.
            Thread t = new Thread(() -> {
                try { m.invoke(js, payload); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
            }, "JavaBridge");
            t.start();
            t.join();
        }
        return (AppCompatActivity) TestUtil.startNext();
    }

    private static void save(Notam_IndicationFrame frame) {
        // The count is taken before the click, so the wait detects a toast from this save only.
        int toasts = ShadowToast.shownToastCount();
        frame.getView().findViewById(R.id.Notam_Indication_Save_Button).performClick();
        assertTrue(TestUtil.idleUntil(() -> ShadowToast.shownToastCount() > toasts));
    }

    private static String title(AppCompatActivity tabs, int i) {
        return tabs.getSupportActionBar().getTabAt(i).getText().toString();
    }

    private static Notam_IndicationFrame frame(AppCompatActivity tabs, int position) {
        // Lets pending fragment work finish before the fragments are searched.
        TestUtil.idleUntil(() -> true);
        for (Fragment f : tabs.getSupportFragmentManager().getFragments())
            if (f instanceof Notam_IndicationFrame && f.getArguments().getInt("ActualPosition") == position) return (Notam_IndicationFrame) f;
        throw new AssertionError("no NOTAM tab " + position);
    }

    private static List<TextView> rows(Notam_IndicationFrame frame) {
        ListView list = frame.getView().findViewById(R.id.Notam_Indication_Tabelle_Listview);
        TextView[] rows = new TextView[list.getAdapter().getCount()];
        // Each row is built by the adapter, and its first text line is taken.
        for (int i = 0; i < rows.length; i++) rows[i] = row(list, i).findViewById(R.id.Notam_TabelleItem_Zeile1_TextView);
        return Arrays.asList(rows);
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static List<String> texts(List<TextView> rows) {
        return rows.stream().map(r -> r.getText().toString().trim()).collect(java.util.stream.Collectors.toList());
    }

    /** The texts a view shows, list rows included, joined. */
    private static String shown(View v) {
        // Hidden views contribute nothing, so text inside GONE layouts never matches an assertion.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        // Adapter views are read through adapter-built rows, since their children may not be laid
        // out; other groups are read through their children.
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
            for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount(); i++) s.append(shown(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v)));
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
