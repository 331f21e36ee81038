/*
 * Robolectric tests of the results page AviationWeather_IndicationPage and of the map it opens.
 * setUp resets app data, copies the bundled database and loads EDDF's airport data with two METARs
 * and a TAF attached. It starts the page with that list as the "Inhalt" extra and automatic saving
 * off. pick taps the single row and chooses a picker entry; the tests read each entry's effect
 * from the started intent, the clipboard, a saved file or the latest dialog. Entry positions used:
 * 0 METAR decoder, 1 TAF decoder, 2 information dialog, 4 map, 5 file, 6 NOTAM settings, 7
 * clipboard, 9 runway group.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder_IndicationPage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 6: the results page and the map. */
@RunWith(RobolectricTestRunner.class)
public class WeatherResultsTest {

    /**
     * The newer of the two METARs, at 1150; its runway group R25/290150 is what picker entry 9
     * offers.
     */
    private static final String METAR = "EDDF 171150Z 24010KT 9999 R25/290150 SCT250 22/11 Q1015";
    private static final String TAF = "TAF EDDF 171100Z 1712/1818 24010KT 9999 SCT035";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private AviationWeather_IndicationPage mPage;

    @Before
    public void setUp() {
        TestUtil.clearAppData();
        DB_Tool.DB_kopieren_Assest(mApp, DBCreator.DB_Path, DBCreator.DB_Name);
        // A static field, so each test sets it before building the page.
        AviationWeather.mFavPageTyp = AviationWeather.FavPageTyp.Advance;
        WeatherData eddf = AviationWeather_AirportSelection.Get_Data(mApp, "EDDF");
        eddf.Set_Metar(METAR);
        // An older METAR from 1120 with its own runway group; the decoder, clipboard and file
        // entries must all use the first, METAR.
        eddf.Set_Metar("EDDF 171120Z 24009KT 9999 R25/190150 FEW035 21/11 Q1015 NOSIG");
        eddf.Set_TAF(TAF);
        ArrayList<WeatherData> inhalt = new ArrayList<>();
        inhalt.add(eddf);
        // AutoSave false keeps the page from writing reports on its own, so the table holds only
        // what the save button stores.
        mPage = Robolectric.buildActivity(AviationWeather_IndicationPage.class, new Intent(mApp, AviationWeather_IndicationPage.class)
                .putExtra("Inhalt", inhalt).putExtra("AutoSave", false)).setup().get();
    }

    @Test
    public void resultsPageSavesRecallsAndOpensWhatTheRowPickerOffers() throws Exception {
        mPage.findViewById(R.id.WeatherIndication_SaveAll_Button).performClick();
        mPage.findViewById(R.id.WeatherIndication_SaveAll_Button).performClick();
        assertEquals("Weather saved", ShadowToast.getTextOfLatestToast());
        DBWeather db = new DBWeather(mApp);
        // Two presses yet three rows (the two METARs and the TAF), so the second save adds no
        // duplicates.
        assertEquals(3, db.query().getCount());
        db.close();
        mPage.findViewById(R.id.WeatherIndication_Recall_Button).performClick();
        assertEquals(AviationWeather_WeatherRecall_Page.class.getName(), next().getComponent().getClassName());

        Intent decoder = pick(0);
        assertEquals(AviationWeather_MetarDecoderPage.ACTION_DECODE_WEATHER, decoder.getAction());
        assertEquals(METAR, decoder.getStringExtra("Metar"));
        assertEquals("EDDF", decoder.getStringExtra("Airport"));
        Intent tafDecoder = pick(1);
        assertEquals(TAFDecoder_IndicationPage.class.getName(), tafDecoder.getComponent().getClassName());
        assertEquals(TAF, tafDecoder.getStringExtra("Weather"));
        assertEquals("EDDF", pick(3).getStringExtra("Airport"));
        Intent notams = pick(6);
        assertEquals(Notam_SettingPage.class.getName(), notams.getComponent().getClassName());
        assertEquals("EDDF", notams.getStringExtra("Airport"));
        assertEquals("R25/290150", pick(9).getStringExtra("Code"));
        // Ten entries, since R25/190150 of the older METAR gets no entry of its own.
        assertEquals(10, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);    // no runway group of a past report
        pick(7);
        assertTrue(((ClipboardManager) mApp.getSystemService(Application.CLIPBOARD_SERVICE)).getText().toString().contains(METAR));
        pick(5);
        // Entry 5 writes the METAR to a file in the app's external files folder whose name starts
        // with "EDDF_"; its content is exactly the report.
        File[] saved = mApp.getExternalFilesDir(null).listFiles((d, n) -> n.startsWith("EDDF_"));
        assertEquals(METAR, Files.readString(saved[0].toPath()));
        pick(2);
        assertEquals("Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        shadowOf(mPage).clickMenuItem(9102); // Change textstyle › Text size
        TestUtil.clickDialog(1); // Metar
        // Index 1 chooses the METAR text and index 5 the size 20. getTextSize reports pixels, so
        // the expected value is 20 sp times scaledDensity.
        TestUtil.clickDialog(5); // 20
        TextView metar = row().findViewById(R.id.WeatherIndication_ListItem_METAR_TextvIew);
        assertEquals(20f * mPage.getResources().getDisplayMetrics().scaledDensity, metar.getTextSize(), 0.01f);

        // Menu item 600 asks for a favourite name in an edit field, and the toast echoes that
        // name.
        shadowOf(mPage).clickMenuItem(600);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Trip");
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Favourite saved as Trip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapOpensOnTheAirport() {
        Intent intent = pick(4);
        // The map intent must resolve to AviationWeather_MapView through the manifest, not merely
        // name it.
        assertEquals(AviationWeather_MapView.class.getName(), mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        AviationWeather_MapView map = Robolectric.buildActivity(AviationWeather_MapView.class, intent).setup().get();
        // A one-element array lets the callback lambda store the map it receives.
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> got[0] = m);
        TestUtil.idleUntil(() -> got[0] != null);
        // EDDF's position from the airport database: marker latitude 50.0333 and camera longitude
        // 8.5706 at zoom 14.
        assertEquals(50.0333, got[0].getMarkers().get(0).getPosition().latitude, 1e-4);
        assertEquals(8.5706, got[0].getCamera().target.longitude, 1e-4);
        assertEquals(14f, got[0].getCamera().zoom, 0f);
        // The first line shows the ICAO and IATA codes, the second the airport name from the
        // database.
        assertEquals("EDDF / FRA", ((TextView) map.findViewById(R.id.GoogleMap_Textview1)).getText().toString());
        assertEquals("FRANKFURT MAIN", ((TextView) map.findViewById(R.id.GoogleMap_Textview2)).getText().toString());

        // A station that the database does not hold has no location: a toast and no map.
        ArrayList<WeatherData> unknown = new ArrayList<>();
        unknown.add(AviationWeather_AirportSelection.Get_Data(mApp, "ZZZZ"));
        mPage = Robolectric.buildActivity(AviationWeather_IndicationPage.class, new Intent(mApp, AviationWeather_IndicationPage.class)
                .putExtra("Inhalt", unknown).putExtra("AutoSave", false)).setup().get();
        // ZZZZ is absent from the database, so entry 4 starts nothing and getNextStartedActivity
        // returns null.
        assertNull(pick(4));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No data locations available."));
    }

    private View row() {
        ListView list = mPage.findViewById(R.id.WeatherIndication_Listview);
        // Builds a fresh view of row 0 through the adapter, independent of list layout.
        return list.getAdapter().getView(0, null, list);
    }

    /** Taps the row, picks entry i of the picker and returns the page it started (or null). */
    private Intent pick(int i) {
        ListView list = mPage.findViewById(R.id.WeatherIndication_Listview);
        // Position 0 and id 0 select the page's single station.
        list.performItemClick(row(), 0, 0);
        TestUtil.clickDialog(i);
        return shadowOf(mApp).getNextStartedActivity();
    }

    private Intent next() {
        return shadowOf(mApp).getNextStartedActivity();
    }
}
