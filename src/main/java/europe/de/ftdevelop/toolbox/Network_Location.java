/*
 * Tries the network provider's last known position first and reports it at once. Only when there
 * is none does it subscribe to network updates, report the first one and unsubscribe.
 */
package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Network-provider position: the last known one, else the next update. Starts in the constructor. */
public class Network_Location implements LocationListener {

	public interface LocationFound_Listener { void Location_Found(Location location); }

	private final LocationFound_Listener mListener;
	private final LocationManager mManager;

	public Network_Location(Context context, LocationFound_Listener listener) {
		mListener = listener;
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Called inside the constructor, so the caller's listener runs before the new object
			// is returned.
			if (last != null) listener.Location_Found(last);
			else mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		} catch (Exception e) {
			// Reached when the provider call throws, for example without location permission; the
			// listener is then not called.
			Tools.ExcepToast(context, "Network location not available");
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Removed before reporting so that the listener is not called again for later updates.
		mManager.removeUpdates(this);
		mListener.Location_Found(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
