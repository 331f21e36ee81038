// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps): renders nothing, keeps markers and camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	private final UiSettings mUiSettings = new UiSettings();
	private final List<MarkerOptions> mMarkers = new ArrayList<>();
	private CameraUpdate mCamera;

	GoogleMap() {
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	/**
	 * The type is ignored here, unlike the real GoogleMap, which switches the kind of map it
	 * shows.
	 */
	public void setMapType(int type) {
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update;
	}

	public CameraUpdate getCamera() {
		return mCamera;
	}
}
