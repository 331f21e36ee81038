/*
 * Holds up to three arrays of TextViews and adds three fixed menu items for colour, size and
 * style. When one of these items is picked, open() starts the matching picker on one group. The
 * SelectionPicker variant first lets the user choose among the groups that have a label. The
 * labels are set by onCreateOptionsMenu_SingleTextview_SelectionPicker, so that call must come
 * before onOptionsItemSelected_SelectionPicker.
 */
package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.view.Menu;
import android.widget.TextView;

import java.util.ArrayList;

/** Adds text colour/size/style items to a menu and opens the pickers on up to three groups of views. */
public class MenuTools {

	/**
	 * The item ids must stay consecutive, because onOptionsItemSelected_SelectionPicker tests the
	 * range COLOR..STYLE.
	 */
	private static final int COLOR = 9101, SIZE = 9102, STYLE = 9103;

	private final Context mContext;
	private final TextView[][] mGroups;
	/**
	 * All labels are empty until a menu is created, so no group counts as offered before that.
	 */
	private String[] mLabels = { "", "", "" };

	public MenuTools(Context context, TextView[] group1, TextView[] group2, TextView[] group3) {
		mContext = context;
		mGroups = new TextView[][] { group1, group2, group3 };
	}

	public void onCreateOptionsMenu_SingleTextview(Menu menu) {
		onCreateOptionsMenu_SingleTextview_SelectionPicker(menu, "", "", "");
	}

	/** label "" = group not offered */
	public void onCreateOptionsMenu_SingleTextview_SelectionPicker(Menu menu, String label1, String label2, String label3) {
		mLabels = new String[] { label1, label2, label3 };
		menu.add(0, COLOR, 0, "Text colour");
		menu.add(0, SIZE, 0, "Text size");
		menu.add(0, STYLE, 0, "Text style");
	}

	public boolean onOptionsItemSelected(int itemId, TextColorPicker.OnTextColorChanged color,
			TextSizePicker.OnTextSizeChanged size, TextStylePicker.OnTextStyleChanged style) {
		return open(itemId, mGroups[0], color, size, style);
	}

	/** Returns true only for its own items; with several groups the group is chosen first. */
	public boolean onOptionsItemSelected_SelectionPicker(int itemId, TextColorPicker.OnTextColorChanged color,
			TextSizePicker.OnTextSizeChanged size, TextStylePicker.OnTextStyleChanged style) {
		// Ids of other menu items return false so that the activity can handle them.
		if (itemId < COLOR || itemId > STYLE) return false;
		ArrayList<String> names = new ArrayList<>();
		ArrayList<TextView[]> groups = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			if (mGroups[i] != null && Tools.isNotLengthOrNulll(mLabels[i])) {
				names.add(mLabels[i]);
				groups.add(mGroups[i]);
			}
		// With one offered group its picker opens at once; with none, group 1 is used.
		if (groups.size() < 2) return open(itemId, groups.isEmpty() ? mGroups[0] : groups.get(0), color, size, style);
		// Returns true before the choice is made. Names and groups are filled in the same order,
		// so with labels "A", "", "C" and all three groups set, pos 1 opens group 3.
		SelectionPicker.show(mContext, null, names.toArray(new String[0]), (item, pos) -> open(itemId, groups.get(pos), color, size, style));
		return true;
	}

	private boolean open(int itemId, TextView[] views, TextColorPicker.OnTextColorChanged color,
			TextSizePicker.OnTextSizeChanged size, TextStylePicker.OnTextStyleChanged style) {
		if (itemId == COLOR) new TextColorPicker(mContext, color, views);
		else if (itemId == SIZE) new TextSizePicker(mContext, size, views);
		else if (itemId == STYLE) new TextStylePicker(mContext, style, views);
		else return false;
		return true;
	}
}
