package europe.de.ftdevelop.toolbox;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Regex helpers and colour highlighting. */
public class TString {

	/** Colours every match of regex in the span's own text (in place) and returns the span; text is not used. */
	public static SpannableString Highlight_Pattern(SpannableString span, String text, String regex, int color) {
		Matcher m = Pattern.compile(regex).matcher(span.toString());
		while (m.find()) span.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static SpannableString Highlight(SpannableString span, String text, String literal, int color) {
		return Highlight_Pattern(span, text, Pattern.quote(literal), color);
	}

	/** All matches in order; empty array when none. */
	public static String[] FindStrings(String text, String regex) {
		ArrayList<String> list = new ArrayList<>();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find()) list.add(m.group());
		return list.toArray(new String[0]);
	}

	/** First match or "". */
	public static String FindString(String text, String regex) {
		String[] a = FindStrings(text, regex);
		return a.length > 0 ? a[0] : "";
	}
}
