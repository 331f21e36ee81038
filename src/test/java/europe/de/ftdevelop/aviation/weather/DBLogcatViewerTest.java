/*
 * Robolectric tests for the logcat viewer. Entries are written through DBLogcat.Insert under two
 * app tags, the viewer is opened from the main activity's menu, and its rows are read back through
 * the list adapter. The first test checks filtering by app and deleting. The second counts open
 * SQLite handles on the logcat database file: the viewer must hold exactly one extra handle while
 * shown and release it when destroyed.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DBLogcatViewerTest {

    @Before
    public void setUp() {
        // Without a clean start, rows from an earlier test would show up in the list and break the
        // exact-list assertions.
        TestUtil.clearAppData();
    }

    @Test
    public void theLogcatListsTheChosenAppsEntriesAndDeleteClearsThem() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DBLogcat.Insert(app, DBLogcat.App_Weather, "WeatherGetterNew - handle 1");
        DBLogcat.Insert(app, DBLogcat.App_Weather, "WeatherGetterNew - handle 2");
        DBLogcat.Insert(app, DBLogcat.App_Solar, "Solar entry");
        AviationWeather main = Robolectric.buildActivity(AviationWeather.class).setup().get();
        shadowOf(main).clickMenuItem(850);    // More › Logcat
        DBLogcatViewer viewer = (DBLogcatViewer) TestUtil.startNext();
        ListView list = viewer.findViewById(R.id.logcatviewer_tabelle_listview);
        // Only the two weather rows are expected, so the list starts filtered to the weather tag
        // and the solar entry stays hidden.
        assertEquals(List.of("WeatherGetterNew - handle 1", "WeatherGetterNew - handle 2"), rows(list));

        shadowOf(viewer).clickMenuItem(200);    // Delete
        TestUtil.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Delete empties only the entries currently shown; the solar entry survives and reappears
        // once the spinner moves to position 1.
        assertEquals(List.of(), rows(list));
        ((Spinner) viewer.findViewById(R.id.logcatviewer_filter_spinner)).setSelection(1);
        // Lets the spinner's selection callback run before the list is read again.
        TestUtil.idleUntil(() -> true);
        assertEquals(List.of("Solar entry"), rows(list));
    }

    @Test
    public void theViewerKeepsOnlyTheListedQueryOpenAndClosesItWhenDestroyed() {
        // A baseline is taken first because other handles on the log database may already be open;
        // the test compares counts relative to it.
        int open = openLogcats();
        ActivityController<DBLogcatViewer> viewer = Robolectric.buildActivity(DBLogcatViewer.class).setup();
        ((Spinner) viewer.get().findViewById(R.id.logcatviewer_filter_spinner)).setSelection(1);
        TestUtil.idleUntil(() -> true);
        // Changing the filter must replace the listed query rather than add a second one, so the
        // count is exactly one above the baseline.
        assertEquals(open + 1, openLogcats());
        viewer.destroy();
        assertEquals(open, openLogcats());
    }

    @SuppressWarnings("unchecked")
    private static int openLogcats() {
        int n = 0;
        // getActiveDatabases is a hidden static method on SQLiteDatabase, so it is reached through
        // reflection; matching on the path suffix counts only logcat handles.
        for (SQLiteDatabase db : (List<SQLiteDatabase>) ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases"))
            if (db.getPath().endsWith(DBLogcat.DB_NAME)) n++;
        return n;
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row is built by the adapter with no recycled view, so the text reflects the
        // adapter's current data even if the list has not been laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.logvieweritem_text1)).getText().toString());
        return rows;
    }
}
