/*
 * Turns the repeating alarm's broadcast into a visible weather fetch. When the "Bundle" extra
 * names the action "Abruf", it starts the display activity and passes on the same bundle, which
 * also carries the station list.
 */
package europe.de.ftdevelop.aviation.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Alarm_Receiver extends BroadcastReceiver {
	public static final String ACTION_ALARMReciever = "europe.de.ftdevelop.aviation.weather.Alarm_Receiver.ACTION_ALARMReciever";

	Context _context = null;

	int progress = 0;
	String progressName = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Call the display activity from Alarm! :
		Bundle bundle = intent.getBundleExtra("Bundle");
		String aktion = bundle.getString("Alarm_Wetter");

		if (aktion.equals("Abruf")) {
			Intent newIntent = new Intent(context, Alarm_Receiver_Display.class);
			// A receiver's context has no activity task, so the activity must be started in a new
			// one.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newIntent.putExtra("Bundle", intent.getBundleExtra("Bundle"));
			context.startActivity(newIntent);
		}
	}
}
