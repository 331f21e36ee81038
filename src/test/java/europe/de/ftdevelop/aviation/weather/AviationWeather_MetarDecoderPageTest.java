/*
 * Robolectric tests of the METAR decoder page. The page is opened either from the main menu with
 * typed text or directly by an ACTION_DECODE_WEATHER intent. Each recognised group of a report
 * becomes one list row pairing the group with its decoded text. decode collects those rows into a
 * map from group to text, so the tests check single groups regardless of row order. The cases
 * cover European and US reports, remarks, unit conversions, a second report in the same text, and
 * empty input.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AviationWeather_MetarDecoderPageTest {

    /** Main menu › More › item, types the text into the input box and opens the page it starts. */
    public static Activity openFromMainMenu(int item, String text) throws Exception {
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        // The menu item shows a dialog whose view is an EditText; the positive button starts the
        // page with the typed text.
        shadowOf(main).clickMenuItem(item);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        return TestUtil.startNext();
    }

    private static AviationWeather_MetarDecoderPage waitForList(Activity a, boolean rows) {
        AviationWeather_MetarDecoderPage page = (AviationWeather_MetarDecoderPage) a;
        // When rows are expected, this waits until the page has set its list adapter; when none
        // are expected, the condition is true at once.
        TestUtil.idleUntil(() -> !rows || page.Tabelle.getAdapter() != null);
        return page;
    }

    /** The rows the page shows for a report: token → decoded text. */
    private static Map<String, String> decode(String metar) {
        Intent intent = new Intent(AviationWeather_MetarDecoderPage.ACTION_DECODE_WEATHER).putExtra("Airport", "KBOS").putExtra("Metar", metar);
        AviationWeather_MetarDecoderPage page = waitForList(Robolectric.buildActivity(AviationWeather_MetarDecoderPage.class, intent).setup().get(), !metar.isEmpty());
        Map<String, String> rows = new HashMap<>();
        // Keys are the group texts, so a group that occurs twice keeps only its last decoding.
        for (Weather_Container c : page.Liste) rows.put(c.Code, c.Decoded);
        return rows;
    }

    @Test
    public void mainMenuMetarDecoderShowsOneDecodedRowPerGroup() throws Exception {
        AviationWeather_MetarDecoderPage page = waitForList(openFromMainMenu(810, "EDDF 151150Z 24012KT 9999 R25L/290195 BKN030CB"), true);

        // Six groups (station, time, wind, visibility, runway group, cloud), so row 2 is the wind.
        assertEquals(6, page.Tabelle.getAdapter().getCount());
        ViewGroup row = (ViewGroup) page.Tabelle.getAdapter().getView(2, null, page.Tabelle);
        assertEquals("24012KT", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Wind from 240° at 12 knots", ((TextView) row.getChildAt(1)).getText().toString());

        View snowtam = page.Tabelle.getAdapter().getView(4, null, page.Tabelle);
        // Clicking the runway group R25L/290195 starts another page with the group as the Code
        // extra.
        page.Tabelle.performItemClick(snowtam, 4, 0);
        assertEquals("R25L/290195", shadowOf(page).getNextStartedActivity().getStringExtra("Code"));

        // Menu item 300 hides the header and stores Header=false in the page's preferences, so it
        // stays hidden.
        shadowOf(page).clickMenuItem(300);
        assertEquals(View.GONE, page.findViewById(R.id.AviationWeather_Decoder_HeadLine_Layout).getVisibility());
        assertFalse(page.getSharedPreferences("MetarDecoderPage_Pref", 0).getBoolean("Header", true));
    }

    @Test
    public void decodesEuropeanReports() {
        Map<String, String> r = decode("METAR LOWW 150820Z VRB13KT 200V270 0400 R29/0550N R34/P1500U -SHRA FG VV002 BKN030CB M02/M03 Q1025 NOSIG");
        assertEquals("Station: LOWW ", r.get("LOWW"));
        assertEquals("Observed on day 15 at 0820 UTC", r.get("150820Z"));
        assertEquals("Wind variable at 13 knots", r.get("VRB13KT"));
        assertEquals("Wind direction varying between 200° and 270°", r.get("200V270"));
        assertEquals("Visibility 0400 meters", r.get("0400"));
        assertEquals("Visual range on runway 29: 0550 meters (no distinct tendency)", r.get("R29/0550N"));
        assertEquals("Visual range on runway 34:  more than 1500 meters (tendency: increasing)", r.get("R34/P1500U"));
        assertEquals(" Light showers rain ", r.get("-SHRA"));
        assertEquals("Broken (5-7/8) 3.000  feet Cumulonimbus", r.get("BKN030CB"));
        // -02 °C × 1.8 + 32 = 28.4, shown as 28 °F; -03 °C gives 26.6, shown as 27 °F.
        assertEquals("Temperature -02 °C, dew point -03 °C\n28 °F / 27 °F", r.get("M02/M03"));
        // 1025 hPa × 0.02953 ≈ 30.27 inHg.
        assertEquals("QNH 1025 hPa\n(30.27 inHG)", r.get("Q1025"));
        assertEquals("No significant change expected within the next 2 hours", r.get("NOSIG"));

        r = decode("UUEE 151200Z 27008G13MPS VRB02MPS CAVOK 05/M04 Q1005");
        assertEquals("Wind from 270° at 08 m/s, gusts 13 m/s", r.get("27008G13MPS"));
        // 2 m/s × 1.944 ≈ 3.89 knots.
        assertEquals("Wind variable at 02 m/s\n2 MPS are 3.89 knot(s)", r.get("VRB02MPS"));
    }

    @Test
    public void decodesUsReportsWithRemarks() {
        // Two reports separated by a blank line. The first has a remarks section, whose multi-word
        // groups such as PK WND 28045/15 and CIG 002V006 each become one row.
        Map<String, String> r = decode("SPECI KBOS 151754Z AUTO 27015G25KT 1 1/2SM BR OVC004 24/12 A2992 RMK AO2 PK WND 28045/15 "
                + "LTG DSNT W CB DSNT W SLP823 T02390122 10139 20117 53008 6//// P0015 BRB05E20 TSB05E30 CIG 002V006 VV002 XYZZY"
                + "\n\nKJFK 151751Z 27008KT 3SM BR BKN008 A2992 RMK AO2 SLP132");
        assertEquals("Wind from 270° at 15 knots, gusts 25 knots", r.get("27015G25KT"));
        assertEquals("Visibility 1 1/2 statute miles", r.get("1 1/2SM"));
        // 29.92 inHg × 33.864 ≈ 1013.2 hPa.
        assertEquals("Altimeter 29.92 inHg\n(1013.2 HPa)", r.get("A2992"));
        assertEquals("Automated station with precipitation discriminator", r.get("AO2"));
        assertEquals("Peak Wind of 45 knots from 280 degrees at 15 past the hour", r.get("PK WND 28045/15"));
        assertEquals("Location of lightning: DSNT W\n\n", r.get("LTG DSNT W"));
        assertEquals("Cumulonimbus in the west of the station (more than 10 miles away)", r.get("CB DSNT W"));
        // SLP groups carry tenths of hPa. 823 gives 982.3 and 132 gives 1013.2, so high values are
        // read as 9xx and low ones as 10xx.
        assertEquals("Sea level pressure 982,3 hPa", r.get("SLP823"));
        assertEquals("Sea level pressure 1013,2 hPa", r.get("SLP132"));
        // In the T group, 0239 is 23.9 °C (75.0 °F) and 0122 is 12.2 °C (54.0 °F); the leading 0
        // marks a positive value.
        assertEquals("Hourly temperature 23.9 °C, dew point 12.2 °C\nHourly temperature 75 °F, dew point 54 °F", r.get("T02390122"));
        // 13.9 °C × 1.8 + 32 = 57.0 °F; below, 11.7 °C gives 53.1, shown as 53 °F.
        assertEquals("6-hour maximum temperature 13.9 °C\n6-hour maximum temperature 57 °F", r.get("10139"));
        assertEquals("6-hour minimum temperature 11.7 °C\n6-hour minimum temperature 53 °F", r.get("20117"));
        assertEquals("Amount of percipitation is indeterminable", r.get("6////"));
        // P groups are hundredths of an inch, so 0015 gives 0.15.
        assertEquals("0.15  inches of percipitation in the last hour", r.get("P0015"));
        assertEquals("mist \nBegin at: 05 minutes past the hour\nEnd at: 20 minutes past the hour\n\n", r.get("BRB05E20"));
        assertEquals("Begin of Thunderstorm  was 05 minutes past the hour\nEnd of Thunderstorm  was at30 minutes past the hour", r.get("TSB05E30"));
        assertEquals(" Ceiling height is varying between 200 feet and 600 feet", r.get("CIG 002V006"));
        assertEquals("Vertical visibility 0200 feet", r.get("VV002"));
        // An unknown group still gets a row, with empty text.
        assertEquals("", r.get("XYZZY"));
        // the second report's body is not joined as remarks
        assertEquals("Broken (5-7/8) 800  feet", r.get("BKN008"));
        // Only the start of this group's decoded text is checked.
        assertTrue(r.get("53008").startsWith("Pressure Tendency:\nAtmospheric pressure is now higher than 3 hours ago."));

        // An empty report produces no rows, and waitForList does not wait in this case.
        assertEquals(0, decode("").size());
    }
}
