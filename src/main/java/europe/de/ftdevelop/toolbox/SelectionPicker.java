/*
 * Shows an AlertDialog list. The single-choice constructors all go through show(), which reports
 * the tapped text and its index. The two multi-choice constructors report the whole selection on
 * OK. ItemTyp and the typ parameters do not change what is shown.
 */
package europe.de.ftdevelop.toolbox;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

/** List or multi-choice dialog; shows itself from the constructor. */
public class SelectionPicker {

	public enum ItemTyp { NormalItem }

	public interface OnSelectionSelected { void onSelectionSelected(String item, int position); }

	public interface OnActualMultiSelectionSelected { void onActualMultiSelection(String[] items, boolean[] selected); }

	public SelectionPicker(Context context, ItemTyp typ, String[] items, OnSelectionSelected listener) {
		show(context, null, items, listener);
	}

	public SelectionPicker(Context context, ItemTyp typ, ArrayList<String> items, OnSelectionSelected listener) {
		// A null list becomes a null array, which show() treats like an empty one and shows
		// nothing.
		show(context, null, items == null ? null : items.toArray(new String[0]), listener);
	}

	public SelectionPicker(Context context, String[] items, OnSelectionSelected listener) {
		show(context, null, items, listener);
	}

	public SelectionPicker(Context context, ItemTyp typ, String title, String[] items, OnSelectionSelected listener) {
		show(context, title, items, listener);
	}

	public SelectionPicker(Context context, String[] items, String title, OnActualMultiSelectionSelected listener) {
		// Without a checked array every item starts unticked.
		this(context, items, new boolean[items.length], title, listener);
	}

	public SelectionPicker(Context context, String[] items, boolean[] checked, String title,
			OnActualMultiSelectionSelected listener) {
		// Works on a copy, so the caller's checked array stays as it was and Cancel discards the
		// ticks.
		boolean[] sel = checked.clone();
		// Each tick or untick updates the copy at that index; OK passes the copy together with the
		// items.
		new AlertDialog.Builder(context).setTitle(title).setMultiChoiceItems(items, sel, (d, w, b) -> sel[w] = b)
				.setPositiveButton("OK", (d, w) -> listener.onActualMultiSelection(items, sel))
				.setNegativeButton("Cancel", null).show();
	}

	/** Single-choice list; nothing is shown for an empty list. */
	static void show(Context context, String title, CharSequence[] items, OnSelectionSelected listener) {
		if (items == null || items.length == 0) return;
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, (d, w) -> listener.onSelectionSelected(items[w].toString(), w)).show();
	}
}
