/*
 * Shows one airport as a marker on a hybrid Google map and writes its ICAO/IATA codes and name
 * into two labels. onCreate builds the layout, pads it for system bars on newer Android versions,
 * requests the map asynchronously and warns when there is no connection. The airport data are read
 * from the intent only in onMapReady, because ShowAirport draws on mMap and must not run before
 * the map exists. A coordinate of 0 leaves the map without a marker.
 */
package europe.de.ftdevelop.aviation.weather;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.Tools;

/**
 * Diese Activity zeigt den Standort des Airports auf einer GoogelMap an
 */
public class AviationWeather_MapView extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Intent action that makes onMapReady read the airport extras and place the marker; with any
	 * other action the map is shown without a marker.
	 */
	public static String ACTION_GOOGLEMAP_AIRPORTINDICATION = "europe.de.ftdevelop.aviation.weather.ACTION_GOOGLEMAP_AIRPORTINDICATION";

	private GoogleMap mMap;
	private TextView mTextview1 = null, mTextview2 = null;

	private boolean mShowSatelite = true, Default_Werte = false, mTouchMap = false;

	/**
	 * Start values only; in the airport path both are overwritten from the intent before
	 * ShowAirport reads them.
	 */
	private double mLatitude = 49.23456573486328, mLongitude = 11.234567642211914;
	private String mAirportname = "", mICAO = "", mIATA = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aviationweather_mapview_layout);

		LinearLayout mGoogleMap_root = (LinearLayout) findViewById(R.id.GoogleMap_root);

		// UI Insets
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// Only on API 35 and later (greater than UPSIDE_DOWN_CAKE, which is 34) the window is
			// drawn edge to edge, so the root is padded by the system bar insets to keep map and
			// labels clear of the status and navigation bars; returning insets passes them on to
			// child views.
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false); // API 35+
			ViewCompat.setOnApplyWindowInsetsListener(mGoogleMap_root, (v, insets) -> {
				Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
				return insets;
			});
		}

		mTextview1 = (TextView) findViewById(R.id.GoogleMap_Textview1);
		mTextview2 = (TextView) findViewById(R.id.GoogleMap_Textview2);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is delivered later through onMapReady on this activity; until then mMap is null.
		mapFragment.getMapAsync(AviationWeather_MapView.this);

		if (!DFUE_Tool.DFUE_verfuegbar(this)) {
			mTextview1.setText("No DFUE connection");
			mTextview1.setVisibility(View.GONE);
			new DialogBox(this, "Information", "No internet connection available!");
		}

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;
		mMap.getUiSettings().setZoomControlsEnabled(true); // Zoom an / aus
		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

		// Checking for null first means an intent without an action simply skips the airport
		// display.
		if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_GOOGLEMAP_AIRPORTINDICATION)) {
			mAirportname = Tools.getIntentString(getIntent(), "Airportname");
			mICAO = Tools.getIntentString(getIntent(), "ICAO");
			mIATA = Tools.getIntentString(getIntent(), "IATA");

			// The fallback 0 is the same value ShowAirport treats as a missing coordinate.
			mLatitude = Tools.getIntentFloat(getIntent(), "Latitude_float", 0);
			mLongitude = Tools.getIntentFloat(getIntent(), "Longitude_float", 0);

			ShowAirport();
		}

	}

	private void ShowAirport() {
		// A coordinate of exactly 0 counts as missing; then no marker is set and the labels stay
		// cleared.
		if (mLatitude == 0 || mLongitude == 0) {
			Default_Werte = true;
			mTextview1.setText("");
			mTextview2.setVisibility(View.GONE);
			return;
		}

		// Add a marker at the airport and move the camera
		LatLng airportPosition = new LatLng(mLatitude, mLongitude);
		mMap.addMarker(new MarkerOptions().position(airportPosition));
		// The camera jumps without animation to the marker at zoom level 14.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(airportPosition, 14));

		// With both codes set this reads, for example, "EDDM / MUC"; an empty code leaves only the
		// separator, as in "EDDM / ".
		mTextview1.setText(mICAO + " / " + mIATA);
		mTextview2.setText(mAirportname);
	}

}
