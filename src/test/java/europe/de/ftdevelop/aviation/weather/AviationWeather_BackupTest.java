/*
 * Robolectric tests of the backup page for three databases and for the preferences. Backups are
 * made, listed by file name, renamed, restored and deleted through the list's click, its
 * long-click and dialogs. setUp links the app's fixed preferences path to Robolectric's data
 * directory, so the preferences the app writes are the ones backed up and restored. tearDown
 * removes that link and resets the static background setting. The helpers open the page via Main ›
 * Settings › Backup and read the list rows.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;

import europe.de.ftdevelop.aviation.weather.Notam.NotamDB;
import europe.de.ftdevelop.aviation.weather.database.DBPref;
import europe.de.ftdevelop.aviation.weather.database.DBPrefAdvance;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AviationWeather_BackupTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.clearAppData();
        // the preferences live where the app's hard-coded path says, as on a device
        Path prefs = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve("shared_prefs");
        Files.createDirectories(prefs);
        new File(DBPref.DB_PATH).mkdirs();
        // The link makes the hard-coded device path reach the files the framework's
        // SharedPreferences use. DBPref.DB_PATH is created above so the favourites database can be
        // written there.
        Files.createSymbolicLink(Path.of("/data/data/europe.de.ftdevelop.aviation.weather/shared_prefs"), prefs);
    }

    @After
    public void tearDown() throws Exception {
        AviationWeather.mBackgroundTyp = AviationWeather.BackgroundTyp.Picture;
        // deleteIfExists on a symbolic link removes the link itself, not the prefs folder it
        // points to.
        Files.deleteIfExists(Path.of("/data/data/europe.de.ftdevelop.aviation.weather/shared_prefs"));    // the link
    }

    @Test
    public void eachDatabaseBackupIsWrittenListedRenamedRestoredAndDeleted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Live databases in backup-picker order: index 0 favourites, 1 stored weather, 2 stored
        // NOTAMs, matching the item passed to open.
        File[] dbs = {new File(DBPref.DB_PATH + DBPrefAdvance.DB_NAME), new File(DBWeather.GetDBPath(app) + DBWeather.DB_NAME),
                new File(NotamDB.GetDBPath(app) + NotamDB.DB_NAME)};
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        AviationWeather_Backup backup = null;
        for (int i = 0; i < dbs.length; i++) {    // Favourites, Stored Weather, Stored Notams
            // Each database gets distinct content, so every backup can be matched to its source.
            Files.writeString(dbs[i].toPath(), "stored " + i);
            backup = open(main, i);
            if (i == 0) {
                // Menu item 200 sets the file-name format once; later pages keep it, so every row
                // must match the same pattern.
                shadowOf(backup).clickMenuItem(200);
                TestUtil.clickDialog(1);    // Set Backup-Filename: DD-MM-YY, kept for the next backups
            }
            backup.findViewById(R.id.LogBook_Backup_Backup_Button).performClick();
            List<String> rows = rows(backup);
            assertEquals(1, rows.size());
            // The name is three two-digit groups separated by dots, an underscore, four digits,
            // another underscore, then the database's file name.
            assertTrue(rows.get(0), rows.get(0).matches("\\d\\d\\.\\d\\d\\.\\d\\d_\\d{4}_" + dbs[i].getName()));
            assertEquals("stored " + i, Files.readString(Path.of(AviationWeather_Backup.BACKUP_DIR_DB, rows.get(0))));
        }

        // backup now holds the NOTAM page from the last loop pass, so the rename, restore and
        // delete below all act on the NOTAM backup.
        rename(backup, "mine_Notam.db");
        assertEquals(List.of("mine_Notam.db"), rows(backup));
        Files.writeString(dbs[2].toPath(), "changed");
        restore(backup);
        // Restoring copies the backup over the changed live database.
        assertEquals("stored 2", Files.readString(dbs[2].toPath()));

        longPress(backup);
        TestUtil.clickDialog(0);    // Delete backup
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(backup));
        // Deleting removes the file as well as the row.
        assertFalse(new File(AviationWeather_Backup.BACKUP_DIR_DB, "mine_Notam.db").exists());
    }

    @Test
    public void aPreferencesBackupBringsTheSettingsBackAfterTheRestart() throws Exception {
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        TestUtil.clickDialog(2);
        TestUtil.clickDialog(1);    // Set Background: Light gray
        main = (AviationWeather) TestUtil.startNext();
        // Item 3 is the preferences backup, which writes a folder holding Pref_MainPref.xml rather
        // than a single file.
        AviationWeather_Backup backup = open(main, 3);
        backup.findViewById(R.id.LogBook_Backup_Backup_Button).performClick();
        assertEquals(1, rows(backup).size());
        assertTrue(new File(AviationWeather_Backup.BACKUP_DIR_PREF + rows(backup).get(0), "Pref_MainPref.xml").exists());
        rename(backup, "mine");
        assertEquals(List.of("mine"), rows(backup));

        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        TestUtil.clickDialog(2);
        TestUtil.clickDialog(0);    // Set Background: Picture
        // The main page restarts with Picture stored; the restore below must bring Light gray back
        // over it.
        TestUtil.startNext();
        restore(backup);
        // Restoring also starts a new main page, which reads the restored preferences; a
        // ColorDrawable background means Light gray is back.
        main = (AviationWeather) TestUtil.startNext();
        assertTrue(main.findViewById(R.id.AviationWeather_MainPage_MainLayout_Layout).getBackground() instanceof ColorDrawable);
    }

    /** Main › Settings › Backup › item. */
    private static AviationWeather_Backup open(AviationWeather main, int item) throws Exception {
        main.findViewById(R.id.AviationWeather_MainPage_Setting_Button).performClick();
        // Settings item 3 opens the backup picker, and item chooses which data the backup page
        // handles.
        TestUtil.clickDialog(3);
        TestUtil.clickDialog(item);
        return (AviationWeather_Backup) TestUtil.startNext();
    }

    private static void rename(AviationWeather_Backup backup, String name) {
        longPress(backup);
        TestUtil.clickDialog(1);    // Rename backup
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void restore(AviationWeather_Backup backup) {
        ListView list = backup.findViewById(R.id.Logbook_Backup_Tabelle_ListView);
        // Clicking row 0 asks to restore that backup, and the positive button confirms.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static void longPress(AviationWeather_Backup backup) {
        ListView list = backup.findViewById(R.id.Logbook_Backup_Tabelle_ListView);
        // Calls the long-click listener directly with row 0 and its view, then lets the resulting
        // menu dialog show.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        TestUtil.idleUntil(() -> true);
    }

    private static List<String> rows(AviationWeather_Backup backup) {
        ListView list = backup.findViewById(R.id.Logbook_Backup_Tabelle_ListView);
        List<String> rows = new ArrayList<>();
        // The rows are the adapter's items, which are the backup file or folder names.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }
}
