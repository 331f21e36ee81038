/*
 * Asks the GPS provider for updates with zero time and distance limits, so the first fix arrives
 * as soon as one exists, and shows an indeterminate dialog while waiting. The first
 * onLocationChanged stops the updates, closes the dialog and passes the position on. Cancelling
 * the dialog stops the updates instead, so the listener is not called.
 */
package europe.de.ftdevelop.toolbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** get() waits for one GPS fix behind a cancellable progress dialog, then reports it. */
public class GPS_DialogBox implements LocationListener {

	public interface MLocationListener { void LocationChanged(Location location); }

	private final Context mContext;
	private final MLocationListener mListener;
	private LocationManager mManager;
	private ProgressDialog mDialog;

	public GPS_DialogBox(Context context, MLocationListener listener) {
		mContext = context;
		mListener = listener;
	}

	public GPS_DialogBox get() {
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mDialog = ProgressDialog.show(mContext, "GPS", "Waiting for the GPS position...", true, true,
					d -> mManager.removeUpdates(this));
		} catch (Exception e) {
			// Reached when the request throws, for example without location permission; then no
			// dialog is shown and no position comes.
			Tools.ExcepToast(mContext, "GPS not available");
		}
		// Returns itself so that construction and get() can be chained in one expression.
		return this;
	}

	@Override
	public void onLocationChanged(Location location) {
		mManager.removeUpdates(this);
		mDialog.dismiss();
		mListener.LocationChanged(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
