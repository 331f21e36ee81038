/*
 * Static helpers used across the app: debug logging, null and empty checks, number parsing and
 * formatting, dates, Message building, intent extras, text settings, and starting other apps or
 * mail. The text settings pair with TextStylePicker: Save_TextProperty stores a style index from
 * getStyleId, and Load_TextProperty turns it back with getTypeface. Starting other apps runs
 * through start(), which reports failure instead of throwing, and its callers then fall back to a
 * dialog or a second address.
 */
package europe.de.ftdevelop.toolbox;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Static helpers. */
public class Tools {

	private static final String TEXT_COLOR = "TextColor", TEXT_SIZE = "TextSize", TEXT_STYLE = "TextStyle";

	/** Debug log. */
	public static void a(String msg) {
		// Every log line goes under the tag "AviationWeather".
		a("AviationWeather", msg);
	}

	public static void a(String tag, String msg) {
		// String.valueOf turns a null tag or message into "null", so Log.d is never given null.
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}

	public static boolean isLengthOrNulll(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isLengthOrNulll(Object[] a) {
		return a == null || a.length == 0;
	}

	public static boolean isLengthOrNulll(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotLengthOrNulll(String s) {
		return !isLengthOrNulll(s);
	}

	public static boolean isNotLengthOrNulll(Object[] a) {
		return !isLengthOrNulll(a);
	}

	/** True if the array is null or shorter than n. */
	public static boolean isNotLengthOrNullSmaller(Object[] a, int n) {
		// Despite the name, true means missing or too short: a length 2 array with n 3 gives true,
		// and a length 3 array gives false.
		return a == null || a.length < n;
	}

	/** True if the array is not null and longer than n. */
	public static boolean isNotLengthOrNullLarger(Object[] a, int n) {
		// A length 3 array with n 2 gives true; with n 3 it gives false.
		return a != null && a.length > n;
	}

	public static boolean isNotNulllAndEqual(String s, String t) {
		return s != null && s.equals(t);
	}

	public static int ParseInt(String s, int def) {
		try {
			// The string is trimmed first, so " 12 " gives 12; null, "" and "12a" throw and give
			// def.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float ParseFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Rounded to exactly n decimals, "." separator. */
	public static String Zahl_kuerzen(double value, int n) {
		// The value 3.14159 with n 2 gives "3.14", rounded rather than cut off.
		return String.format(Locale.US, "%." + n + "f", value);
	}

	/** Zero-padded to n digits ("05"); plain for n == 0. */
	public static String Zahl_kuerzen(int value, int n) {
		return n > 0 ? String.format(Locale.US, "%0" + n + "d", value) : String.valueOf(value);
	}

	public static String getDateAsString(Context context, String pattern) {
		return getDateAsString(context, System.currentTimeMillis(), pattern);
	}

	public static String getDateAsString(Context context, long millis, String pattern) {
		return new SimpleDateFormat(pattern, GetLocale(context)).format(new Date(millis));
	}

	public static Locale GetLocale(Context context) {
		// Without a context the JVM default locale is used, otherwise the locale of the app's
		// configuration.
		return context == null ? Locale.getDefault() : context.getResources().getConfiguration().locale;
	}

	public static Message GetMsg(int arg1) {
		// Taken from the shared Message pool rather than newly allocated.
		Message m = Message.obtain();
		m.arg1 = arg1;
		return m;
	}

	public static Message GetMsg(int arg1, String obj) {
		Message m = GetMsg(arg1);
		m.obj = obj;
		return m;
	}

	public static Message GetMsg(int arg1, int arg2) {
		Message m = GetMsg(arg1);
		m.arg2 = arg2;
		return m;
	}

	public static void ExcepToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** Stores colour, size (px) and style id of the first view. */
	public static void Save_TextProperty(Context context, SharedPreferences prefs, TextView[] views) {
		TextView v = views[0];
		// The saved size is getTextSize in pixels, so Load_TextProperty must read it back as px,
		// not sp.
		prefs.edit().putInt(TEXT_COLOR, v.getCurrentTextColor()).putFloat(TEXT_SIZE, v.getTextSize())
				.putInt(TEXT_STYLE, TextStylePicker.getStyleId(v.getTypeface())).apply();
	}

	/** Applies the stored values, else the defaults (size in sp, style a TextStylePicker id). */
	public static void Load_TextProperty(SharedPreferences prefs, TextView[] views, int color, int size, int style) {
		for (TextView v : views) {
			v.setTextColor(prefs.getInt(TEXT_COLOR, color));
			// A stored size is already in pixels and only the default is in sp, so a default of 14
			// on a screen with scale 2 shows as 28 px and is later saved as 28.
			if (prefs.contains(TEXT_SIZE)) v.setTextSize(TypedValue.COMPLEX_UNIT_PX, prefs.getFloat(TEXT_SIZE, size));
			else v.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			// An unknown stored id becomes NORMAL inside getTypeface.
			v.setTypeface(TextStylePicker.getTypeface(prefs.getInt(TEXT_STYLE, style)));
		}
	}

	/** Never null. */
	public static String getIntentString(Intent intent, String key) {
		return getIntentString(intent, key, "");
	}

	public static String getIntentString(Intent intent, String key, String def) {
		String s = intent == null ? null : intent.getStringExtra(key);
		return s == null ? def : s;
	}

	public static int getIntentInt(Intent intent, String key, int def) {
		return intent == null ? def : intent.getIntExtra(key, def);
	}

	public static float getIntentFloat(Intent intent, String key, float def) {
		return intent == null ? def : intent.getFloatExtra(key, def);
	}

	public static boolean getIntentBoolean(Intent intent, String key, boolean def) {
		return intent == null ? def : intent.getBooleanExtra(key, def);
	}

	public static Calendar getCalendarUTC() {
		// Uses UTC regardless of the device time zone.
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}

	/** Today 00:00:00.000, default time zone. */
	public static Calendar getCalendarOnlyDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Sets c to the weekday (Calendar.SUNDAY = 1) of the given week (5 = last) of month (1-based) in c's year.
	 * The flag is not needed for this.
	 */
	public static Calendar getDayInMonth(Calendar c, int week, int month, int weekday, boolean firstHalf) {
		// Day 1 is set before the month so that a date such as the 31st does not roll over into
		// the following month when the month changes.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month - 1);
		// Forward case (else branch): if the 1st is a Wednesday (4), the second Sunday (1) is 1 +
		// (1 - 4 + 7) % 7 + 7, which is the 12th.
		if (week >= 5) {
			// Steps back from the month's last day: if the 31st is a Friday (6) and a Sunday (1)
			// is wanted, (6 - 1 + 7) % 7 = 5 gives the 26th.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - weekday + 7) % 7));
		} else
			c.add(Calendar.DAY_OF_MONTH, (weekday - c.get(Calendar.DAY_OF_WEEK) + 7) % 7 + (week - 1) * 7);
		return c;
	}

	/** Removes strip from both ends, repeatedly. */
	public static String trim(String s, String strip) {
		while (s.startsWith(strip)) s = s.substring(strip.length());
		while (s.endsWith(strip)) s = s.substring(0, s.length() - strip.length());
		// The loops remove every repeat at each end, so "--x--" with "-" gives "x".
		return s;
	}

	/** Last match or "". */
	public static String ScannPattern(String regex, String text) {
		String[] a = TString.FindStrings(text, regex);
		// The regex "\d+" on "a1b22" gives "22", where TString.FindString would give "1".
		return a.length > 0 ? a[a.length - 1] : "";
	}

	public static boolean in_Liste_vorhanden(ArrayList<String> list, String s) {
		return list != null && list.contains(s);
	}

	public static int Liste_contains_Integer(ArrayList<Integer> list, int value) {
		// indexOf takes the int boxed as an Integer, so it looks for the value, not a position; -1
		// means missing or a null list.
		return list == null ? -1 : list.indexOf(value);
	}

	public static String ArrayList_to_String(ArrayList<String> list) {
		return TextUtils.join("\n", list);
	}

	public static void Fremd_App_starten(Context context, String action, String pkg, String msg) {
		Fremd_App_starten(context, new Intent(action), pkg, msg);
	}

	/** Starts the other app; if it is missing, shows msg with a "Market" button. */
	public static void Fremd_App_starten(Context context, Intent intent, String pkg, String msg) {
		// start() fails when no activity takes the intent; then a dialog with "Market" and
		// "Cancel" offers the store page for pkg.
		if (!start(context, intent))
			new DialogBox(context, DialogBox.ButtonTyp.Choice1Choice2, "Market", "Cancel", "Information", msg,
					() -> Market_starten(context, pkg), null);
	}

	public static void Market_starten(Context context, String pkg) {
		// The market: scheme needs a store app; when nothing handles it, the store's web page is
		// opened instead.
		if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg))))
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
	}

	private static boolean start(Context context, Intent intent) {
		// Any failure to start, such as no matching activity, returns false instead of throwing.
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void SendMail(Context context, String to, String subject, String body) {
		Intent i = new Intent(Intent.ACTION_SEND).setType("message/rfc822")
				.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, body);
		// The recipient extra is set only for a non-empty address; otherwise the mail app opens
		// with no recipient.
		if (isNotLengthOrNulll(to)) i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		// The chooser lets the user pick which app sends the mail.
		start(context, Intent.createChooser(i, "Send mail"));
	}

	/** Shows the content and offers to mail it to "to". */
	public static void MailDialogContent(Context context, String to, String content) {
		new DialogBox(context, DialogBox.ButtonTyp.YesNO, "Failure",
				"Something went wrong. Do you want to send this by mail?\n\n" + content,
				() -> SendMail(context, to, "Failure report", content));
	}

	/** May be called from a worker thread. */
	public static void FailureDialog(Context context, Exception e, String where, String data) {
		// Posted to the main looper because a dialog must be built on the UI thread. The recipient
		// is empty, so the user fills it in.
		new Handler(Looper.getMainLooper()).post(() -> MailDialogContent(context, "", where + ": " + e + "\n\n" + data));
	}

	public static void Clipboard_Function(Context context, String text) {
		((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", text));
		ExcepToast(context, "Copied to clipboard");
	}

	public static String GetVersion(Context context, String pkg) {
		try {
			String v = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
			// A package without a versionName gives "", just as a missing package does.
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}

	public static void InfoDialog(Context context, String pkg) {
		new DialogBox(context, "App Info",
				context.getApplicationInfo().loadLabel(context.getPackageManager()) + "\nVersion " + GetVersion(context, pkg));
	}

	/** Starts cls on a cleared task and finishes activity. */
	public static void restartMainactivity(Context context, Activity activity, Class<?> cls) {
		// CLEAR_TOP removes the activities above cls in the task, and NEW_TASK lets a non-activity
		// context start it; activity is finished afterwards.
		context.startActivity(new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		activity.finish();
	}
}
