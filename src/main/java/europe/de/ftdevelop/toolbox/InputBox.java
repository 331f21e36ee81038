/*
 * Builds one or two EditTexts and puts them into an AlertDialog with OK and Cancel. The text is
 * read only when OK is pressed; Cancel passes nothing to the listener. Every constructor ends in
 * field() for the input type and show() for the dialog.
 */
package europe.de.ftdevelop.toolbox;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Text input dialog; shows itself from the constructor and reports the input on OK (never null). */
public class InputBox {

	public interface OnInputBox_Input { void onInputBox_Input(String input); }

	public interface OnInputBox_InputDual { void onInputBox_InputDual(String input1, String input2); }

	public InputBox(Context context, String title, OnInputBox_Input listener) {
		this(context, title, "", InputType.TYPE_CLASS_TEXT, listener);
	}

	public InputBox(Context context, String title, String text, OnInputBox_Input listener) {
		this(context, title, text, InputType.TYPE_CLASS_TEXT, listener);
	}

	public InputBox(Context context, String title, int inputType, OnInputBox_Input listener) {
		this(context, title, "", inputType, listener);
	}

	private InputBox(Context context, String title, String text, int inputType, OnInputBox_Input listener) {
		EditText e = field(context, null, inputType);
		e.setText(text);
		// The text is read inside the OK callback, so the listener gets what was typed, not the
		// preset text.
		show(context, title, e, () -> listener.onInputBox_Input(e.getText().toString()));
	}

	/** Two fields; hint1/hint2 are shown as hints. */
	public InputBox(Context context, String title, String hint1, String hint2, int inputType1, int inputType2,
			OnInputBox_InputDual listener) {
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		// The two fields are stacked vertically in the same order as the listener's arguments.
		EditText e1 = field(context, hint1, inputType1), e2 = field(context, hint2, inputType2);
		l.addView(e1);
		l.addView(e2);
		show(context, title, l, () -> listener.onInputBox_InputDual(e1.getText().toString(), e2.getText().toString()));
	}

	private static EditText field(Context context, String hint, int inputType) {
		EditText e = new EditText(context);
		e.setHint(hint);
		// An input type without class bits, for example InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
		// alone, gets TYPE_CLASS_TEXT added, so it still acts as a text field with capitals. A
		// type that has a class, such as TYPE_CLASS_NUMBER, is kept as it is.
		e.setInputType((inputType & InputType.TYPE_MASK_CLASS) == 0 ? inputType | InputType.TYPE_CLASS_TEXT : inputType);
		return e;
	}

	private static void show(Context context, String title, View view, Runnable ok) {
		// A null click listener makes Cancel just close the dialog.
		new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton("OK", (d, w) -> ok.run()).setNegativeButton("Cancel", null).show();
	}
}
