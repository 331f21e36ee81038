/*
 * Tests TAFDecoder by decoding whole TAF strings and checking the readable text of each returned
 * TAFSegment. The first segment holds the base forecast, and each change group (TEMPO, BECMG,
 * PROB, FM) or RMK section opens a new one. Cases cover European and US formats, line breaks,
 * unknown tokens, reusing one decoder, and the airport database's summer time and UTC offset
 * lookups.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import europe.de.ftdevelop.aviation.weather.TestUtil;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TAFDecoderTest {

    private static ArrayList<TAFSegment> decode(String taf) {
        // Each call gets a fresh decoder, so no state from an earlier text carries over;
        // oneDecoderDecodesTwoTexts covers the reused case.
        return new TAFDecoder().decode(taf);
    }

    @Test
    public void splitsEuropeanChangeGroups() {
        ArrayList<TAFSegment> s = decode("TAF EDDF 151100Z 1512/1618 24012KT 9999 SCT030 TX18/1514Z TN08/1605Z TEMPO 1512/1518 4000 SHRA BKN020CB "
                + "BECMG 1600/1602 VRB03KT PROB30 TEMPO 1603/1607 0800 FG VV002");
        // Four segments: base, TEMPO, BECMG and PROB30 TEMPO, which stays one segment rather than
        // splitting again at TEMPO.
        assertEquals(4, s.size());
        assertTrue(s.get(0).getPeriodText().startsWith("From 15.th 1200 to 16 .th 1800 UTC\n"));
        assertEquals("more than 10 kilometers or 6 miles", s.get(0).getVisibilityText());
        // 12 kt converts to 13.8 MPH, 6.2 m/s and 22.2 km/h, each rounded to one decimal.
        assertEquals("from west-southwest (WSW) (240 degrees) at 13.8 MPH (12 kt; 6.2 m/s; 22.2 KM/H)\n\n", s.get(0).getWindText());
        assertTrue(s.get(0).getTemperatureText().startsWith("Highest temp: 18 ° Celsius (64 ° F)  at 15. th 1400 UTC"));
        assertTrue(s.get(1).getForecastTypeText().startsWith("TEMPORARY"));
        assertEquals("broken clouds at 2000 feet AGL with embedded cumulonimbus\n\n", s.get(1).getCloudText());
        assertEquals("BECOMING\nConditions expected to become as follows", s.get(2).getForecastTypeText());
        assertEquals("variable at 3.5 MPH (3 kt; 1.5 m/s; 5.6 KM/H)\n\n", s.get(2).getWindText());
        assertTrue(s.get(3).getForecastTypeText().endsWith("(with a probability of 30%)"));
        assertEquals("Vertical Visibility 200 feet\n\n", s.get(3).getCloudText());

        // line breaks and a PROB30 without TEMPO before any FM group
        s = decode("TAF EGLL 151058Z 1512/1618 23010KT 9999 BKN030\nTEMPO 1512/1516 BKN020\nPROB30 1514/1516 4000 +SHRA BECMG 1600/1603 NSC");
        // Newlines separate groups just as spaces do, and PROB30 followed directly by a period
        // still opens its own segment.
        assertEquals(4, s.size());
        assertEquals("broken clouds at 3000 feet AGL\n\n", s.get(0).getCloudText());
        assertEquals("with a probability of 30%", s.get(2).getForecastTypeText());
        assertTrue(s.get(2).getPeriodText().startsWith("From 15.th 1400 to 1600 UTC"));
        assertEquals("heavy shower rain\n\n", s.get(2).getWeatherCondText());
        // An empty not-decoded text means every token of the PROB30 group, +SHRA included, was
        // recognised.
        assertEquals("", s.get(2).getNotDecodedText());
        assertEquals("no significant clouds\n\n", s.get(3).getCloudText());
    }

    @Test
    public void decodesUsFromGroupsAndRemarks() {
        ArrayList<TAFSegment> s = decode("TAF AMD KJFK 151130Z 1512/1618 24015G25KT P6SM FEW035 FM152000 27012KT 3SM -SHRA BR OVC015 "
                + "PROB30 1600/1604 1 1/2SM TSRA BKN008CB FM160600 VRB05KT 1/2SM FG WS020/24045KT AMD NOT SKED TIL 1600Z");
        assertEquals(4, s.size());
        assertEquals("amended TAF\n", s.get(0).getRemarkText());
        // The 25 kt gust converts with the same factors as the mean wind: 28.8 MPH and 46.3 km/h.
        assertTrue(s.get(0).getWindText().endsWith("gusting up to 28.8 MPH (25 kt; 12.9 m/s; 46.3 KM/H)\n\n"));
        assertEquals("more than 6 miles (10+ kilometer)", s.get(0).getVisibilityText());
        // An FM152000 group yields a period with a start only: day 15, 2000 UTC.
        assertTrue(s.get(1).getPeriodText().startsWith("From 15 .th 2000 UTC\n"));
        assertEquals("light shower rain\n\nmist\n\n", s.get(1).getWeatherCondText());
        // 3 statute miles give 4827 meters; 1 1/2SM, written as two tokens, is read as one value
        // and gives 2414.
        assertEquals("3 miles (4827 meter)", s.get(1).getVisibilityText());
        assertEquals("1 1/2 miles (2414 meter)", s.get(2).getVisibilityText());
        assertEquals("with a probability of 30%", s.get(2).getForecastTypeText());
        // The WS020/24045KT group is reported in the wind field, ahead of the ordinary wind text.
        assertTrue(s.get(3).getWindText().contains("Windsheer at 2000 feet\n\nfrom west-southwest (WSW) (240 degrees)"));
        assertEquals("amendment not scheduled til 1600 UTC\n", s.get(3).getRemarkText());
        assertEquals("", s.get(3).getNotDecodedText());
    }

    @Test
    public void shortUnknownAndRemarkInput() {
        // A text holding only the TAF keyword yields no segments at all.
        assertEquals(0, decode("TAF").size());

        // Mixes an MPS wind unit, an unknown token and an RMK section whose content must not be
        // decoded.
        ArrayList<TAFSegment> s = decode("TAF YSSY 151100Z 1512/1618 12012MPS 9999 XYZZY RMK T 18 16 14 12 Q 1015 1016");
        assertEquals(2, s.size());
        // 12 m/s is shown as 23.3 kt and 26.8 MPH.
        assertTrue(s.get(0).getWindText().startsWith("from east-southeast (ESE) (120 degrees) at 26.8 MPH (23.3kt; 12 m/s"));
        // The unknown token is reported back in the not-decoded text, followed by a request to
        // send it.
        assertTrue(s.get(0).getNotDecodedText().startsWith("XYZZY \n\nPlease send"));
        assertEquals("RMK (Remark)", s.get(1).getForecastTypeText());
        // The RMK segment carries no period, visibility or not-decoded text, so its tokens are not
        // reported as unknown.
        assertEquals("", s.get(1).getPeriodText() + s.get(1).getVisibilityText() + s.get(1).getNotDecodedText());
    }

    @Test
    public void oneDecoderDecodesTwoTexts() {
        TAFDecoder decoder = new TAFDecoder();
        decoder.decode("TAF EDDF 151100Z 1512/1618 24012KT 9999 SCT030");
        ArrayList<TAFSegment> s = decoder.decode("TAF 151100Z 1512/1618 24012KT");
        assertEquals(1, s.size());
        // The second text has no station, so mAirport must come back empty instead of keeping EDDF
        // from the first decode.
        assertEquals("", s.get(0).mAirport);
    }

    @Test
    public void airportDatabaseSummerTimeAndHalfHourOffset() {
        TestUtil.clearAppData();
        // Copies the airport database out of the app assets to the path DBCreator reads.
        DB_Tool.DB_kopieren_Assest(RuntimeEnvironment.getApplication(), DBCreator.DB_Path, DBCreator.DB_Name);
        Calendar c = Tools.getCalendarUTC();
        // January 15 of the current UTC year.
        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 15, 12, 0);
        assertTrue(DBCreator.isSommerTime(c, "YSSY")); // Sydney summer, begun last October
        // July of the following year, when EDDF is in summer time.
        c.set(c.get(Calendar.YEAR) + 1, Calendar.JULY, 15, 12, 0);
        assertTrue(DBCreator.isSommerTime(c, "EDDF"));
        // An airport with a UTC offset of 5.5 hours checks that the fraction is printed as
        // minutes: 0.5 h becomes ":30".
        DBCreator.ExecuteRAW(0, "insert into Main (ICAO, UTC) values ('VIDP', 5.5)");
        assertEquals("+5:30", DBCreator.GetTimeZoneAsString("VIDP"));
    }
}
