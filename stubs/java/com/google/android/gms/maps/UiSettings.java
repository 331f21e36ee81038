// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): keeps the zoom-controls flag.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mZoomControls;

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControls;
	}
}
