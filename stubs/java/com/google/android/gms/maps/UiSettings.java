// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps): no map is drawn, so there are no controls to show.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
