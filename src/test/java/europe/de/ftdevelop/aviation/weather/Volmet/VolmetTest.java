/*
 * Drives the VOLMET pages as a user would and reads their lists: the European sender list, the HF
 * station search with its station page, and the filters of both. setUp clears the app folder so
 * each page opens as on a first start, and the helpers answer that page's dialog with OK before a
 * test reads anything. Rows are built by calling the adapter's getView directly, so no layout pass
 * is needed.
 */
package europe.de.ftdevelop.aviation.weather.Volmet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.AviationWeather;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolmetTest {

    @Before
    public void setUp() {
        TestUtil.clearAppData();
    }

    @Test
    public void europeListShowsSendersWithFrequencyAndAirports() throws Exception {
        // Picker item 0 is the European list; item 1, used below, is the HF search.
        ListView list = open(0).findViewById(R.id.Volmet_Tabelle_ListView);
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("FRANKFURT VOLMET", text(row, R.id.Volmat_Table_Header_Sender_Textview));
        assertEquals("127.600", text(row, R.id.Volmat_Table_Header_Freq_Textview));
        LinearLayout airports = row.findViewById(R.id.Volmet_Table_Freq_Layout);
        // Each airport of a sender is one child of the row's layout, eleven for Frankfurt.
        assertEquals(11, airports.getChildCount());
        assertEquals("EDDF", text(airports.getChildAt(0), R.id.Volmet_Table_ICAO_Textview));
        assertEquals("FRANKFURT MAIN", text(airports.getChildAt(0), R.id.Volmet_Table_Aiportname_Textview));
    }

    @Test
    public void hfSearchByCityOpensTheStationPageWithItsTimes() throws Exception {
        Activity hf = open(1);
        ((EditText) hf.findViewById(R.id.HFVolmet_Eingabe_Edit)).setText("goose");
        ListView list = hf.findViewById(R.id.HFVolmet_Liste_ListView);
        assertEquals(1, list.getAdapter().getCount());
        // Fires the item click a tap would, with the row, position 0 and its id; startNext builds
        // the page this starts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Activity page = TestUtil.startNext();
        // The searched city GOOSE BAY belongs to station GANDER, which is shown with its four
        // frequencies.
        assertEquals("GANDER\n3485 6604 10051 13270 kHz", text(page.getWindow().getDecorView(), R.id.HFVolmet_StationPage_StationsName_TextView));
        // Cities are grouped under their broadcast minutes, H+20/50 and H+25/55, with a blank line
        // between the groups.
        assertEquals("H+20/50\nGANDER\nGOOSE BAY\nHALIFAX\nST JOHNS\nSTEPHENVILLE\n\nH+25/55\nMONTREAL\nOTTAWA\nQUEBEC\nTORONTO\nWINNIPEG\n",
                text(page.getWindow().getDecorView(), R.id.HFVolmet_StationPage_Staedte_TextView));
    }

    @Test
    public void filtersShowOnlyMatchesAndNoMatchGivesAnEmptyList() throws Exception {
        Activity volmet = firstStart(VolmetMain.class);
        EditText filter = volmet.findViewById(R.id.Volmet_FilterEdit_EditText);
        ListView list = volmet.findViewById(R.id.Volmet_Tabelle_ListView);
        filter.setText("heathrow");
        // The filter also trims inside each row: the second matching sender keeps only EGLL of its
        // airports.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("SCOTTISH VOLMET", text(row, R.id.Volmat_Table_Header_Sender_Textview));
        LinearLayout airports = row.findViewById(R.id.Volmet_Table_Freq_Layout);
        assertEquals(1, airports.getChildCount());
        assertEquals("EGLL", text(airports.getChildAt(0), R.id.Volmet_Table_ICAO_Textview));
        filter.setText("ZZZZ");
        assertEquals(0, list.getAdapter().getCount());

        Activity hf = firstStart(HFVolmet.class);
        EditText city = hf.findViewById(R.id.HFVolmet_Eingabe_Edit);
        list = hf.findViewById(R.id.HFVolmet_Liste_ListView);
        city.setText("xyz");
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the city field also gives an empty list rather than every station.
        city.setText("");
        assertEquals(0, list.getAdapter().getCount());
    }

    /** main › Volmet › picker item; on the first start OK of the install dialog fills the list. */
    private static Activity open(int item) throws Exception {
        // Order matters here. The picker dialog is answered before the page exists, and the page's
        // own dialog appears only once startNext has set the page up, so the OK goes to the newest
        // dialog.
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        main.findViewById(R.id.AviationWeather_MainPage_Volmet_Button).performClick();
        TestUtil.clickDialog(item);
        Activity page = TestUtil.startNext();
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        return page;
    }

    private static Activity firstStart(Class<? extends Activity> page) {
        // Starts the page directly, without the main screen or the picker.
        Activity activity = Robolectric.buildActivity(page).setup().get();
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
