/*
 * Lists the colour names, each headed by three squares drawn in its colour. On a pick it sets that
 * colour on every given view before passing it to the listener.
 */
package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/** Colour palette dialog: sets the chosen colour on the views, then tells the listener (may be null). */
public class TextColorPicker {

	public interface OnTextColorChanged { void onTextColorChanged(int color); }

	/**
	 * COLORS and NAMES are read with the same index, so both must keep the same length and order.
	 */
	private static final int[] COLORS = { 0xffffffff, 0xffc0c0c0, 0xff808080, 0xff000000, 0xffff0000, 0xffff8000,
			0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff };
	private static final String[] NAMES = { "White", "Light grey", "Grey", "Black", "Red", "Orange",
			"Yellow", "Green", "Cyan", "Blue", "Magenta" };

	public TextColorPicker(Context context, OnTextColorChanged listener, TextView... views) {
		SpannableString[] items = new SpannableString[COLORS.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new SpannableString("\u25A0\u25A0\u25A0  " + NAMES[i]);
			// Only the three squares, chars 0 to 2, are coloured; the name keeps the normal text
			// colour.
			items[i].setSpan(new ForegroundColorSpan(COLORS[i]), 0, 3, 0);
		}
		SelectionPicker.show(context, "Text colour", items, (item, pos) -> {
			for (TextView v : views) v.setTextColor(COLORS[pos]);
			if (listener != null) listener.onTextColorChanged(COLORS[pos]);
		});
	}
}
