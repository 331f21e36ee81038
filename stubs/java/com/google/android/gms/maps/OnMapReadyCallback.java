// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), only what the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
