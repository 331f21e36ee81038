/*
 * Robolectric tests of the crosswind detector. Its settings page keeps the on/off state and
 * dry-runway limits in shared preferences. The results page marks each wind group whose crosswind
 * part on a runway exceeds a limit with a numbered marker such as (*1), and a hints dialog lists
 * those markers. A runway can be excluded from the hints and restored through the runway editor.
 * CrossWindDetector.Init resets the detector, both in setUp and before each new results page; the
 * last two tests call CheckCrossWind and ClickSpan directly.
 */
package europe.de.ftdevelop.aviation.weather.crosswinddetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.AviationWeather_AirportSelection;
import europe.de.ftdevelop.aviation.weather.AviationWeather_IndicationPage;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.TestUtil;
import europe.de.ftdevelop.aviation.weather.WeatherData;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrossWindDetectorTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestUtil.clearAppData();
        DB_Tool.DB_kopieren_Assest(mApp, DBCreator.DB_Path, DBCreator.DB_Name);
        CrossWindDetector.Init(mApp);
    }

    /** Opens the settings page and types the dry limits. */
    private ActivityController<CrossWindSettingPage> settings(String dryMax, String dryGust) {
        // setup runs the page through create, start and resume, so the fields are typed over
        // whatever the page loaded.
        ActivityController<CrossWindSettingPage> c = Robolectric.buildActivity(CrossWindSettingPage.class).setup();
        ((EditText) c.get().findViewById(R.id.CrossWindSettingPage_Dry_Max_Edit)).setText(dryMax);
        ((EditText) c.get().findViewById(R.id.CrossWindSettingPage_Dry_Gust_Edit)).setText(dryGust);
        return c;
    }

    /** Switches the detector on with these dry limits on the settings page and leaves the page. */
    private void detectorOn(String dryMax, String dryGust) {
        ActivityController<CrossWindSettingPage> c = settings(dryMax, dryGust);
        c.get().findViewById(R.id.CrossWindSettingPage_OnOff_Checkbox).performClick();
        // Leaving through pause, stop and destroy lets the page store what was typed; later pages
        // and the detector read the stored values.
        c.pause().stop().destroy();
    }

    private static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A new query for EDDF as the selection page runs it (detector reset, airport and runways 07/18/25 from the database), on the results page. */
    private ListView showResults() {
        CrossWindDetector.Init(mApp);
        WeatherData eddf = AviationWeather_AirportSelection.Get_Data(mApp, "EDDF");
        // Two METARs: 22030KT in the newer one exceeds the limits, 22010KT in the older one stays
        // under them.
        eddf.Set_Metars(new String[]{"METAR EDDF 171150Z 22030KT 9999 FEW035 22/11 Q1015", "METAR EDDF 171120Z 22010KT 9999 21/11 Q1015"});
        // A gusting TAF group followed by a light 07008KT group that stays unmarked.
        eddf.Set_TAFs(new String[]{"TAF EDDF 171100Z 1712/1818 25012G30KT 9999 BECMG 1718/1720 07008KT"});
        Intent intent = new Intent(mApp, AviationWeather_IndicationPage.class)
                .putExtra("Inhalt", new ArrayList<>(List.of(eddf))).putExtra("AutoSave", false);
        ListView list = Robolectric.buildActivity(AviationWeather_IndicationPage.class, intent).setup().get().findViewById(R.id.WeatherIndication_Listview);
        // Runs queued main-thread work so the row already carries its markers when the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps the station's row, picks "Crosswind hints" and returns the list of hints. */
    private AlertDialog hints(ListView list) {
        // getChildAt(0) needs the laid-out row; picker item 2 is the hints entry.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog on top. */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets any dialog opened by the button appear before the next press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsPageShowsStoredStateAndKeepsLimits() {
        // Preset on state, which the page must show as a checked box.
        mApp.getSharedPreferences("CrossWindDetector", 0).edit().putString("State", "On").commit(); // left On by an earlier run
        // "x" is no number, so it cannot serve as the gust limit.
        ActivityController<CrossWindSettingPage> c = settings("15", "x");
        CheckBox onOff = c.get().findViewById(R.id.CrossWindSettingPage_OnOff_Checkbox);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        c.pause().stop().destroy();

        CrossWindSettingPage page = Robolectric.buildActivity(CrossWindSettingPage.class).setup().get();
        assertFalse(((CheckBox) page.findViewById(R.id.CrossWindSettingPage_OnOff_Checkbox)).isChecked());
        assertEquals("15", text(page.getWindow().getDecorView(), R.id.CrossWindSettingPage_Dry_Max_Edit));
        assertEquals("", text(page.getWindow().getDecorView(), R.id.CrossWindSettingPage_Dry_Gust_Edit));
        // The invalid gust limit reads back as 0 and shows as an empty field, while 15 is kept as
        // typed.
        assertEquals(0, CrossWindDetector.GetLimitTypes(mApp, CrossWindDetector.LimitTyp.DryGust));
    }

    @Test
    public void resultsPageMarksWindGroupsOverTheLimitsAndListsThem() {
        detectorOn("14", "25");

        ListView list = showResults();
        // Crosswind is speed times the sine of the angle to the runway. 220 against 180 is 40°, 30
        // × 0.643 = 19.3, giving 19; against 250 it is 30°, 30 × 0.5 = 15. Both exceed 14, while
        // 22010KT gives 10 × 0.643 = 6.4.
        String metar = text(list.getChildAt(0), R.id.WeatherIndication_ListItem_METAR_TextvIew);
        String taf = text(list.getChildAt(0), R.id.WeatherIndication_ListItem_TAF_TextvIew);
        // 220/30: RWY 18 gets 19 KT, RWY 25 15 KT (both over 14); 250/12G30: RWY 18 gusts 28 KT (over 25)
        assertTrue(metar, metar.contains("22030KT(*1)(*2) 9999") && !metar.contains("22010KT("));
        // 250/12G30 against RWY 18 is 70°: the gust gives 30 × 0.940 = 28.2, so 28 exceeds 25, and
        // the mean gives 12 × 0.940 = 11.3, the 11 KT the hint shows.
        assertTrue(taf, taf.contains("25012G30KT(*3) 9999") && !taf.contains("07008KT("));

        // Building the row again must not add hints: the dialog still lists exactly three.
        list.getAdapter().getView(0, null, list); // a redraw builds the row again
        AlertDialog hints = hints(list);
        assertEquals(Arrays.asList("22030KT (*1)\nRWY 18   X-Comp: 19 KT\nDry RWY (14 KT)",
                "22030KT (*2)\nRWY 25   X-Comp: 15 KT\nDry RWY (14 KT)",
                "25012G30KT (*3)\nRWY 18   X-Comp: 11 KT\nDry RWY with gusts (25 KT)"),
                Arrays.asList(Arrays.stream(shadowOf(hints).getItems()).map(CharSequence::toString).toArray()));
        // Tapping a hint opens a dialog with its runway, component and limit; item 2 is the gust
        // hint.
        shadowOf(hints).clickOnItem(2);
        assertEquals("X-Wind may exceeded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("RWY 18   X-Comp: 11 KT\nDry RWY with gusts (25 KT)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void excludedRunwayIsLeftOutOfHintsAndCanBeAddedAgain() {
        // An empty gust limit leaves only the dry maximum of 14 KT.
        detectorOn("14", "");

        // Item 1 is marker (*2), the RWY 25 hint; in its dialog the negative button excludes the
        // runway and the positive one confirms.
        shadowOf(hints(showResults())).clickOnItem(1); // (*2), RWY 25
        press(AlertDialog.BUTTON_NEGATIVE); // "Exclude RWY"
        press(AlertDialog.BUTTON_POSITIVE); // "Yes"
        // A new query shows only (*1), the RWY 18 hint, so RWY 25 no longer gets a marker.
        String metar = text(showResults().getChildAt(0), R.id.WeatherIndication_ListItem_METAR_TextvIew);
        assertTrue(metar, metar.contains("22030KT(*1) 9999"));

        CrossWindSettingPage page = Robolectric.buildActivity(CrossWindSettingPage.class).setup().get();
        page.findViewById(R.id.CrossWindSettingPage_ExludedRWY_Button).performClick();
        RWYEditorPage editor = Robolectric.buildActivity(RWYEditorPage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The editor counts three excluded runways after that one exclusion, and a filter with no
        // match shows 0.
        assertEquals("Excluded runways (3)", editor.getTitle().toString());
        ((EditText) editor.findViewById(R.id.RunwayEditorPage_Filter_EditText)).setText("EDDH");
        assertEquals("Excluded runways (0)", editor.getTitle().toString());
        ((EditText) editor.findViewById(R.id.RunwayEditorPage_Filter_EditText)).setText("DDF");
        // Idle so the filtered list is laid out before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = editor.findViewById(R.id.RunwayEditorPage_Tabelle_ListView);
        assertEquals("EDDF 25R", text(rows.getChildAt(0), R.id.RunwayEditorPage_ListItem_AirportCode));
        rows.getChildAt(0).performLongClick();
        // Long click then confirm removes one exclusion, taking the count from 3 to 2.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Excluded runways (2)", editor.getTitle().toString());
    }

    @Test
    public void windAtRightAnglesToRunway30IsChecked() {
        CrossWindDetector.SetLimitType(mApp, CrossWindDetector.LimitTyp.DryMax, 20);
        // Runway 30 heads 300° and the wind comes from 210°, a 90° angle, so the whole 25 KT is
        // crosswind, above 20. The marker goes right after the group passed as the second
        // argument, before its trailing space.
        String line = CrossWindDetector.CheckCrossWind("METAR YXXX 21025KT 9999", "21025KT ", "YXXX", new ArrayList<>(List.of(30)));
        assertEquals("METAR YXXX 21025KT(*1) 9999", line);
    }

    @Test
    public void markerAtTextStartGetsItsClickSpan() {
        // A marker at index 0 still gets a span over characters 0 to 4, both from SetSpannabl and
        // from clickifyWind.
        assertEquals(1, ClickSpan.SetSpannabl("(*1) RWY 30", "(*1)", null).getSpans(0, 4, ClickSpan.class).length);
        TextView view = new TextView(mApp);
        view.setText("(*1) RWY 30");
        ClickSpan.clickifyWind(view, "(*1)", null);
        assertEquals(1, ((Spanned) view.getText()).getSpans(0, 4, ClickSpan.class).length);
    }
}
