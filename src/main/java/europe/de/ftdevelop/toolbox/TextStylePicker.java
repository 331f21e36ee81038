/*
 * Builds all twelve typefaces once in a static block and lists their names; a pick sets the
 * typeface on the views and passes it to the listener. getTypeface and getStyleId convert between
 * a typeface and its index, which Tools uses to store the style in preferences.
 */
package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/** Font dialog. Style ids = family (sans, serif, mono) * 4 + Typeface style (normal, bold, italic, bold italic). */
public class TextStylePicker {

	public interface OnTextStyleChanged { void onTextStyleChanged(Typeface typeface); }

	public static final int NORMAL = 0, SERIF_ITALIC = 6, SERIF_BOLD_ITALIC = 7;

	private static final Typeface[] FONTS = new Typeface[12];
	private static final String[] NAMES = new String[12];
	static {
		Typeface[] family = { Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE };
		String[] f = { "Sans", "Serif", "Monospace" }, s = { "", " bold", " italic", " bold italic" };
		for (int i = 0; i < 12; i++) {
			// i / 4 picks the family and i % 4 the style, so i = 6 gives SERIF with style 2,
			// italic, which matches SERIF_ITALIC.
			FONTS[i] = Typeface.create(family[i / 4], i % 4);
			NAMES[i] = f[i / 4] + s[i % 4];
		}
	}

	public TextStylePicker(Context context, OnTextStyleChanged listener, TextView... views) {
		SelectionPicker.show(context, "Text style", NAMES, (item, pos) -> {
			for (TextView v : views) v.setTypeface(FONTS[pos]);
			if (listener != null) listener.onTextStyleChanged(FONTS[pos]);
		});
	}

	static Typeface getTypeface(int id) {
		// An index outside 0..11 falls back to NORMAL, plain sans serif.
		return FONTS[id >= 0 && id < FONTS.length ? id : NORMAL];
	}

	static int getStyleId(Typeface typeface) {
		// Compares by reference, so only typefaces taken from FONTS are found; any other gives
		// NORMAL.
		for (int i = 0; i < FONTS.length; i++) if (FONTS[i] == typeface) return i;
		return NORMAL;
	}
}
