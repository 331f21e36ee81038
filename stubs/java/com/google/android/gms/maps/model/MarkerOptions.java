// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps), only the position.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng mPosition;

	public MarkerOptions position(LatLng latLng) {
		mPosition = latLng;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
