package europe.de.ftdevelop.aviation.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import europe.de.ftdevelop.stubs.MetarServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared test steps: the weather server stand-in, waiting for the app's threads, a fresh app folder. */
public class TestUtil {

    private static MetarServer sServer;

    /** Serves the reports of the given file as the METAR/TAF server and points the app's host at it. */
    public static void startWeatherServer(Path reports) throws IOException {
        if (sServer != null) sServer.stop();
        sServer = new MetarServer(reports, 0);
        System.setProperty("stub.hosts", "aviationweather.gov=" + sServer.url());
    }

    /** A copy of the sample reports that a test may change. */
    public static Path sampleReports() throws IOException {
        Path copy = Files.createTempFile("reports", ".txt");
        Files.copy(Path.of("stubs/metar_reports.txt"), copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Deletes the app's hard-coded data folder (/data/data/<package>), so each test starts new. */
    public static void clearAppData() {
        delete(new File("/data/data/europe.de.ftdevelop.aviation.weather"));
    }

    /** Waits for the activity the app starts next and starts it. */
    public static Activity startNext() throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
    }

    /** Clicks list item i of the newest dialog or, for i < 0, its button i (DialogInterface.BUTTON_...). */
    public static void clickDialog(int i) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (i < 0) dialog.getButton(i).performClick(); else shadowOf(dialog).clickOnItem(i);
        idleUntil(() -> true);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
