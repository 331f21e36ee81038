/*
 * Checks the upgrade steps that the main activity records as boolean flags, keyed by version code,
 * in the "Update" preferences. A first start must mark codes 27 to 110 done, except 104 to 106,
 * and show no dialog. With the flags reset to those of code 96 and settings for widget 7 added, a
 * second start must run step 97, which empties the widget preferences, mark the later steps and
 * show the update dialog.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() {
        TestUtil.clearAppData();
    }

    @Test
    public void aFirstStartRegistersEveryStepAndAnUpgradeRunsTheDueOnes() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences steps = app.getSharedPreferences("Update", Context.MODE_PRIVATE);
        Robolectric.buildActivity(AviationWeather.class).setup();
        // For example, v = 105 expects false, while v = 103 and v = 107 expect true.
        for (int v = 27; v <= 110; v++) assertEquals("step " + v, v < 104 || v > 106, steps.getBoolean("" + v, false));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the same data as left by version code 96, with a widget that is no longer on the home screen
        SharedPreferences.Editor older = steps.edit().clear();
        for (int v = 27; v <= 96; v++) older.putBoolean("" + v, true);
        older.commit();
        SharedPreferences widgets = app.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
        widgets.edit().putInt("UpdateRate-7", 30).putString("Aiport-7", "EDDF").commit();
        Robolectric.buildActivity(AviationWeather.class).setup();
        assertEquals(Map.of(), widgets.getAll());    // step 97
        assertEquals(true, steps.getBoolean("97", false) && steps.getBoolean("110", false));
        assertEquals("Update 5.55", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
