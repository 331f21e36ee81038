package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/** Text size dialog (sp): sets the chosen size on the views, then tells the listener. */
public class TextSizePicker {

	public interface OnTextSizeChanged { void onTextSizeChanged(float size); }

	public TextSizePicker(Context context, OnTextSizeChanged listener, TextView... views) {
		String[] items = new String[16];
		for (int i = 0; i < items.length; i++) items[i] = String.valueOf(10 + 2 * i);
		SelectionPicker.show(context, "Text size", items, (item, pos) -> {
			float size = 10 + 2 * pos;
			for (TextView v : views) v.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
			if (listener != null) listener.onTextSizeChanged(size);
		});
	}
}
