/*
 * Reports whether the device currently has a connected default network. A null network info means
 * none, and an exception from the system service also counts as offline.
 */
package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity check. */
public class DFUE_Tool {

	/** True if an active network is connected. */
	public static boolean DFUE_verfuegbar(Context context) {
		try {
			NetworkInfo n = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return n != null && n.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
