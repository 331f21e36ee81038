/*
 * Robolectric tests of the crosswind calculator. Each test fills in runway, wind direction and
 * wind speed, presses Calculate and reads the result area as text. results walks the result layout
 * depth-first, starting a new line at each runway header and appending the crosswind and then the
 * headwind value. The string therefore mirrors the on-screen order. Each runway entered yields
 * both of its ends, and a negative headwind is shown as tailwind in red.
 */
package europe.de.ftdevelop.aviation.weather.CrossWind;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossWind_MainpageTest {

    private CrossWind_Mainpage mPage;

    @Before
    public void setUp() {
        // A fresh page for each test, so no earlier result blocks remain.
        mPage = Robolectric.buildActivity(CrossWind_Mainpage.class).setup().get();
    }

    /** Types the three fields, presses Calculate and returns the result blocks as "header cross head" lines. */
    private String calculate(String rwy, String degree, String speed) {
        ((EditText) mPage.findViewById(R.id.CrossWind_RWY_Edit)).setText(rwy);
        ((EditText) mPage.findViewById(R.id.CrossWind_Degree_Edit)).setText(degree);
        ((EditText) mPage.findViewById(R.id.CrossWind_Speed_Edit)).setText(speed);
        mPage.findViewById(R.id.CrossWind_Calculate_Button).performClick();
        return results(mPage.findViewById(R.id.CrossWindMainPage_Result_Layout)).trim();
    }

    private static String results(View v) {
        // Header text begins a line, and the crosswind and headwind values follow on it with a
        // space each. Any other view only passes on its children's text.
        int id = v.getId();
        if (id == R.id.CrossWindResult_RWY_Header) return "\n" + ((TextView) v).getText();
        if (id == R.id.CrossWindResult_RWY_CrossWind || id == R.id.CrossWindResult_RWY_HeadWind) return " " + ((TextView) v).getText();
        String s = "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += results(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void calculateShowsBothRunwayEndsWithTailwindInRed() {
        // Runway 27 is 270° and the wind is 300° at 20 kt, an angle of 30°. Crosswind is 20 × sin
        // 30° = 10.0 and headwind 20 × cos 30° = 17.3. For the reciprocal 09 the headwind is
        // -17.3, a tailwind.
        assertEquals("Runway 27 10.0 17.3\nRunway 09 10.0 -17.3 Tailwind!!", calculate("27", "300", "20"));
        ArrayList<View> tail = new ArrayList<>();
        mPage.findViewById(R.id.CrossWindMainPage_Result_Layout).findViewsWithText(tail, "Tailwind", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(mPage.getResources().getColor(R.color.red), ((TextView) tail.get(0)).getCurrentTextColor());
    }

    @Test
    public void headingsSeveralRunwaysAndWindAlongTheRunway() {
        // "090" is a heading; spaces and commas both separate runways.
        assertEquals("Runway 09 10.0 17.3\nRunway 27 10.0 -17.3 Tailwind!!\n"
                        + "Runway 36 17.3 -10.0 Tailwind!!\nRunway 18 17.3 10.0",
                calculate("090, 36", "120", "20"));
        // Wind straight along runway 27 gives crosswind 0.0 and headwind 15.0. Above, runway 36
        // with wind 120° gives 20 × cos 120° = -10.0 and 20 × sin 120° = 17.3.
        assertEquals("Runway 27 0.0 15.0\nRunway 09 0.0 -15.0 Tailwind!!", calculate("270", "270", "15"));
    }

    @Test
    public void emptyOrWrongRunwayGivesNoResult() {
        // Filling the results first lets the empty calls below prove that old results are removed.
        calculate("27", "300", "20");
        assertEquals("", calculate("", "300", "20"));
        // Letters, 0 and -9 give no valid runway, so nothing is shown.
        assertEquals("", calculate("abc,0 -9", "300", "20"));
    }
}
