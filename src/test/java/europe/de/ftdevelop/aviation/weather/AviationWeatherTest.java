package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AviationWeatherTest {

    @Test
    public void mainScreenCopiesTheAirportDatabaseAndOpensTheSelectionPage() {
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        assertTrue(new File(DBCreator.DB_Path + DBCreator.DB_Name).exists());

        main.findViewById(R.id.AviationWeather_MainPage_FindByCode_Button).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AviationWeather_AirportSelection.class.getName(), next.getComponent().getClassName());
    }
}
