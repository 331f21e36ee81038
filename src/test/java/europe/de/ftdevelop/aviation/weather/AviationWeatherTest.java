/*
 * Robolectric tests of the main page, each starting with the app data cleared. One test checks
 * that every button opens its page, an external action or a picker, in both the icon and the plain
 * layout, and that a second start leaves the copied database untouched. Another checks that each
 * setting is stored and comes back after a simulated restart. A third checks that an old backup
 * folder under external storage is moved to the new location at start-up. tearDown resets static
 * settings fields, because they outlive any activity within the test JVM.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.Button;

import europe.de.ftdevelop.aviation.weather.CrossWind.CrossWind_Mainpage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_FavouritePage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AviationWeatherTest {

    /**
     * Main-page button ids, in the same order as the expected targets in buttonsOpenTheirPages;
     * index i of both arrays must describe the same button.
     */
    private static final int[] BUTTONS = {R.id.AviationWeather_MainPage_FindByCode_Button, R.id.AviationWeather_MainPage_Favourite_Button,
            R.id.AviationWeather_MainPage_Vicinity_Button, R.id.AviationWeather_MainPage_SnowtamDecoder_Button,
            R.id.AviationWeather_MainPage_RecallSaved_Button, R.id.AviationWeather_MainPage_Notam_Button,
            R.id.AviationWeather_MainPage_NotamFav_Button, R.id.AviationWeather_MainPage_Volmet_Button,
            R.id.AviationWeather_MainPage_CrossWind_Button, R.id.AviationWeather_MainPage_Setting_Button};

    @Before
    public void setUp() {
        // The database copy and the stored settings start from nothing in every test.
        TestUtil.clearAppData();
    }

    @After
    public void tearDown() {
        // These statics would otherwise carry one test's choices into the next.
        // eachSettingIsSavedAndShownAfterTheRestart also calls this mid-test, so only the stored
        // preferences can bring its values back.
        Theme.mThemeTyp = Theme.ThemeTyp.HoloLight;
        Weather_HighLight.mTAF_HighLight = true;
        AviationWeather.mBackgroundTyp = AviationWeather.BackgroundTyp.Picture;
        AviationWeather.mFavPageTyp = AviationWeather.FavPageTyp.Advance;
    }

    @Test
    public void bothMainPagesOpenEveryPageAndASecondStartSkipsTheCopy() throws Exception {
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        File db = new File(DBCreator.DB_Path + DBCreator.DB_Name);
        assertTrue(db.exists());
        // A fixed old timestamp: if the second start copied the database again, the file would get
        // a new time and the last check would fail.
        db.setLastModified(1000);
        // The settings picker has 9 items in the icon layout and 8 in the plain one, as the second
        // call shows.
        buttonsOpenTheirPages(main, true, 9);

        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        TestUtil.clickDialog(6);    // Mainpage without icons
        // The layout change takes effect in the newly started main page, which replaces main.
        main = (AviationWeather) TestUtil.startNext();
        buttonsOpenTheirPages(main, false, 8);
        assertEquals(1000, db.lastModified());

        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        TestUtil.clickDialog(7);    // Open Option Menu
        // In the plain layout, settings item 7 opens the options menu, whose item 300 is the
        // backup entry.
        assertEquals("Backup", shadowOf(main).getOptionsMenu().findItem(300).getTitle());
    }

    @Test
    public void eachSettingIsSavedAndShownAfterTheRestart() throws Exception {
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        // Settings items used here: 1 theme, 2 background, 4 favourites page, 5 highlighting. The
        // theme and background changes each need a restart to apply.
        setting(main, 1, 1);    // Set Theme: Holo
        main = (AviationWeather) TestUtil.startNext();
        setting(main, 2, 1);    // Set Background: Light gray
        main = (AviationWeather) TestUtil.startNext();
        setting(main, 5, -1);
        TestUtil.clickDialog(1);    // Highlighting: TAF off
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        setting(main, 4, -1);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);    // Set Favouritepage: Old Style

        // a new process: nothing but the stored MainPref carries the settings
        tearDown();
        main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        TypedValue background = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // The Holo theme chosen above resolves colorBackground to opaque black.
        assertEquals(0xff000000, background.data);
        assertEquals(main.getColor(R.color.gainboro),
                ((ColorDrawable) main.findViewById(R.id.AviationWeather_MainPage_MainLayout_Layout).getBackground()).getColor());
        assertEquals(false, Weather_HighLight.mTAF_HighLight);
        // Only TAF highlighting was switched off; METAR highlighting keeps its default.
        assertEquals(true, Weather_HighLight.mMetar_HighLight);
        main.findViewById(R.id.AviationWeather_MainPage_Favourite_Button).performClick();
        // Old Style opens the plain favourites page rather than the _Adv one the first test
        // expects.
        assertEquals(AviationWeather_FavouritePage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOldBackupFolderIsMovedEvenWithAPlainFileInIt() throws Exception {
        // The old backup location holds a subfolder with a preferences file, plus a loose file
        // that is not a folder.
        File old = new File(Environment.getExternalStorageDirectory(), "Aviation_Weather/Backup_Pref");
        new File(old, "X").mkdirs();
        Files.writeString(new File(old, "X/Pref_MainPref.xml").toPath(), "x");
        Files.writeString(new File(old, "notes.txt").toPath(), "x");
        Robolectric.buildActivity(AviationWeather.class).setup();
        // Start-up must move the subfolder to the new location despite the plain file beside it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AviationApps/AviationWeather/Backup_Pref/X/Pref_MainPref.xml").exists());
    }

    /**
     * A choice below zero leaves the second dialog open, so the caller can click multi-choice
     * items or buttons itself.
     */
    private static void setting(AviationWeather main, int item, int choice) {
        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        TestUtil.clickDialog(item);
        if (choice >= 0) TestUtil.clickDialog(choice);
    }

    /** Each button opens its page, the external app or a picker with that many items. */
    private static void buttonsOpenTheirPages(AviationWeather main, boolean icons, int settingItems) {
        // Expected result for each button. A Class is checked against the next started activity's
        // component, a String against an intent action, and an Integer against the item count of
        // the alert dialog shown. The Volmet button shows a picker with 2 items.
        Object[] opens = {AviationWeather_AirportSelection.class, AviationWeather_FavouritePage_Adv.class, AviationWeather_SearchPageCode.class,
                "europe.de.ftdevelop.aviation.snowtamdecoder.ACTION_SNOWTAMDECODER", AviationWeather_WeatherRecall_Page.class,
                Notam_SettingPage.class, Notam_FavouritePage.class, 2, CrossWind_Mainpage.class, settingItems};
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = main.findViewById(BUTTONS[i]);
            // Index 1 of getCompoundDrawables is the top drawable, which is present only in the
            // icon layout.
            assertEquals(icons, button.getCompoundDrawables()[1] != null);
            button.performClick();
            // An always-true condition gives queued work a chance to run before the started intent
            // is read.
            TestUtil.idleUntil(() -> true);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opens[i] instanceof Class) assertEquals(((Class<?>) opens[i]).getName(), next.getComponent().getClassName());
            else if (opens[i] instanceof String) assertEquals(opens[i], next.getAction());
            else {
                assertEquals(opens[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
                // Dismissed so that the next button's dialog becomes the latest one.
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            }
        }
    }
}
