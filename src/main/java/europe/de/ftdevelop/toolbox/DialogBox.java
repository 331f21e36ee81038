/*
 * Builds and shows an AlertDialog in one go. The shorter constructors fill in the OK type and null
 * button texts and listeners. The button type only decides the default labels and whether a second
 * button exists.
 */
package europe.de.ftdevelop.toolbox;

import android.app.AlertDialog;
import android.content.Context;

/** Message dialog; shows itself from the constructor. Button 1 calls OnOk, button 2 calls OnCancel. */
public class DialogBox {

	public enum ButtonTyp { OK, YesNO, OkCancel, Choice1Choice2 }

	public interface OnOkButtonListener { void OnOkButton_Listener(); }

	public interface OnCancelButtonListener { void OnCancelButton_Listener(); }

	public DialogBox(Context context, String title, String msg) {
		this(context, ButtonTyp.OK, title, msg, null);
	}

	public DialogBox(Context context, String title, String msg, OnOkButtonListener ok) {
		this(context, ButtonTyp.OK, title, msg, ok);
	}

	public DialogBox(Context context, ButtonTyp typ, String title, String msg, OnOkButtonListener ok) {
		this(context, typ, null, null, title, msg, ok, null);
	}

	public DialogBox(Context context, ButtonTyp typ, String button1, String button2, String title, String msg,
			final OnOkButtonListener ok, final OnCancelButtonListener cancel) {
		boolean yesNo = typ == ButtonTyp.YesNO;
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(button1 != null ? button1 : yesNo ? "Yes" : "OK", (d, w) -> {
					if (ok != null) ok.OnOkButton_Listener();
				});
		// The OK type gets no second button, so with that type the cancel listener is never
		// called.
		if (typ != ButtonTyp.OK)
			b.setNegativeButton(button2 != null ? button2 : yesNo ? "No" : "Cancel", (d, w) -> {
				if (cancel != null) cancel.OnCancelButton_Listener();
			});
		b.show();
	}
}
