/*
 * Opens the TAF decoder from the main menu with one TAF, through a helper of the METAR decoder
 * page test, and checks the resulting list: one card per segment, carrying the raw group as
 * header, UTC and local periods, converted visibility and weather. Sections with nothing decoded
 * are hidden.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.AviationWeather_MetarDecoderPageTest;
import europe.de.ftdevelop.aviation.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TAFDecoder_IndicationPageTest {

    @Test
    public void mainMenuTafDecoderShowsOneCardPerSegment() throws Exception {
        TAFDecoder_IndicationPage page = (TAFDecoder_IndicationPage) AviationWeather_MetarDecoderPageTest.openFromMainMenu(820,
                "TAF EDDF 151100Z 1512/1618 24012KT 9999 SCT030 TEMPO 1512/1518 4000 SHRA BKN020CB");
        ListView list = page.findViewById(R.id.TAFDecoder_IndicationPage_ListView);
        // Two cards: the base forecast and the TEMPO group.
        assertEquals(2, list.getAdapter().getCount());

        View card = list.getAdapter().getView(1, null, list);
        // The header repeats the raw group text, including a trailing space.
        assertEquals("TEMPO 1512/1518 4000 SHRA BKN020CB ", text(card, R.id.TAF_Segment_Var_Header));
        // Frankfurt is UTC+1, +2 in summer time
        assertTrue(text(card, R.id.TAF_Segment_Var_Period).matches("From 15.th 1200 to 1800 UTC\nFrom 15.th 1[34]00 to 1[89]00 Local"));
        // 4000 m is also given in miles: 4000 / 1609.3 is about 2.49.
        assertEquals("4000 meter (2.49 miles)", text(card, R.id.TAF_Segment_Var_Visibility));
        assertEquals("shower rain\n\n", text(card, R.id.TAF_Segment_Var_Weather));
        // The TEMPO group has no wind and every token is recognised, so both the wind and
        // not-decoded layouts are GONE.
        assertEquals(View.GONE, card.findViewById(R.id.TAF_Segment_Layout_Wind).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.TAF_Segment_Layout_NotDecoded).getVisibility());
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
