/*
 * Replays steps from system properties against the app under Robolectric and prints what each
 * screen holds. show() serves reports from a file, links the preference folder to a fixed path and
 * hands the launch or named activity to start(). After each step, settle() runs the main looper
 * and follows any activity the app started, so mActivity names the newest screen. step() and
 * print() act on top(), which prefers a showing dialog to the activity.
 */
package europe.de.ftdevelop.aviation.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric (not a test: plain `mvn test` skips it), runs the given steps,
 * prints what the screen shows and writes a PNG of it. See README.md.
 * -Dactivity=class (default: the launcher), -Dclick=step,step,... where a step is an id name
 * (click), id=text (type), text:Label (click a view or list row with that text), menu:N (options
 * menu item N) or back; -Dpng=file (default target/show.png); -Dreports=file of METAR/TAF reports
 * for the weather server stand-in (default stubs/metar_reports.txt).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Show {

    /**
     * Replaced by start() whenever settle() finds a newly started activity.
     */
    private Activity mActivity;

    @Test
    public void show() throws Exception {
        // The server also sets stub.hosts, which maps aviationweather.gov to its local URL.
        TestUtil.startWeatherServer(Path.of(System.getProperty("reports", "stubs/metar_reports.txt")));
        // The preferences and the external storage stay for the next start, as on a device.
        Path prefs = RuntimeEnvironment.getApplication().getDataDir().toPath().resolve("shared_prefs");
        // The data folder's shared_prefs is replaced by a link to a fixed folder, so preferences
        // written through it outlive this run.
        Files.deleteIfExists(prefs);
        Files.createSymbolicLink(prefs, Files.createDirectories(Path.of("/data/data/europe.de.ftdevelop.aviation.weather/shared_prefs")));
        ShadowEnvironment.setExternalStorageDirectory(Path.of("/sdcard"));
        ShadowEnvironment.setExternalStoragePublicDirectory(Path.of("/sdcard"));
        // An empty name selects the launch intent. A leading dot gets the package prepended, so
        // ".Volmet.VolmetMain" becomes "europe.de.ftdevelop.aviation.weather.Volmet.VolmetMain".
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("europe.de.ftdevelop.aviation.weather")
                : new Intent().setClassName("europe.de.ftdevelop.aviation.weather", name.startsWith(".") ? "europe.de.ftdevelop.aviation.weather" + name : name);
        start(intent);
        for (String step : System.getProperty("click", "").split(",")) {
            // An unset property splits into one empty string, which is skipped here.
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            step(step.trim());
            settle();
        }
        print();
    }

    /**
     * An intent with no component is resolved through the package manager first. setup() brings
     * the activity to the resumed state, and settle() may call start() again, so a chain of
     * started activities is followed to its end.
     */
    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        System.out.println("== " + intent.getComponent().getClassName() + " " + (intent.getAction() == null ? "" : intent.getAction()));
        mActivity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
    }

    /**
     * Thirty rounds of idling with 100 ms sleeps give background threads about three seconds to
     * post results; the last idle runs whatever arrived during the final sleep.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) start(next);
    }

    /**
     * A dismissed dialog stays the latest one, hence the isShowing check.
     */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : mActivity.getWindow().getDecorView();
    }

    private void step(String step) {
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.dismiss(); else mActivity.onBackPressed();
        } else if (step.startsWith("menu:")) {
            // N goes to clickMenuItem as the item's id; a value that is not a number throws
            // NumberFormatException.
            shadowOf(mActivity).clickMenuItem(Integer.parseInt(step.substring(5)));
        } else if (step.startsWith("text:")) {
            if (!clickText(top(), step.substring(5))) System.out.println("no view with text " + step.substring(5));
        } else {
            // The limit of 2 keeps later equals signs in the text, so "field=a=b" types "a=b" into
            // the view whose id name is field.
            String[] p = step.split("=", 2);
            View v = top().findViewById(mActivity.getResources().getIdentifier(p[0], "id", mActivity.getPackageName()));
            if (v == null) System.out.println("no view " + p[0]);
            else if (p.length == 2) ((TextView) v).setText(p[1]);
            else v.performClick();
        }
    }

    /**
     * Searching depth first, the first shown TextView whose whole text equals the label wins.
     * Inside a list, the walk up finds the row that is a direct child of the AdapterView and fires
     * performItemClick with its position and id, because rows answer the item listener rather than
     * a view click.
     */
    private boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                }
            }
            return v.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private void print() throws Exception {
        System.out.println("== screen of " + mActivity.getClass().getName() + ": " + mActivity.getTitle());
        tree(mActivity.getWindow().getDecorView(), "");
        View top = top();
        if (top != mActivity.getWindow().getDecorView()) {
            System.out.println("== dialog");
            tree(top, "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        // A window that was never laid out has a zero side, which createBitmap rejects, so each
        // side is at least one pixel. White fills the areas the views leave transparent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        top.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/show.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== png: " + png);
    }

    /**
     * INVISIBLE and GONE views are skipped together with their whole subtree.
     */
    private void tree(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's resource package, are named. For example,
        // 0x7f0a0012 >>> 24 is 0x7f, while framework ids and generated ids are left out.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
