/*
 * Activity for finding an airport by ICAO, IATA or airport name, or by a GPS or network position,
 * and then opening a list of nearby airports. A spinner picks the column, and the auto-complete
 * field's adapter runs GLOB queries on that column of the main table for its suggestions. Choosing
 * a suggestion, pressing Ok or getting a position opens a prompt for radius and optional runway
 * length. The coordinates of the typed entry or the position then become a bounding-box WHERE
 * clause, which is sent to AviationWeather_SearchPageFilter. The spinner label and the last built
 * clause sit in fields shared by the listeners and the adapter.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.GPS_DialogBox;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.Network_Location;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.Tools;

public class AviationWeather_SearchPageCode extends Activity implements OnClickListener{

	private LinearLayout mMainLayout=null;
	/**
	 * Request code that ties the permission request to its result in onRequestPermissionsResult.
	 */
	private final int mPermissionRequest_Location=800;

	private Button Ok_Button=null, Clear_Button=null, GetMyLocation_Button=null;
	private AutoCompleteTextView EingabeFeld=null;
	private Spinner CodeSelector_Spinner=null;
	private TextView mPermissionTextView=null;
	/**
	 * Aktuelle_Spinner_Selection holds the spinner label, which is used as the column name in
	 * queries; Hauptsuch_String is overwritten both by the suggestion query and by the vicinity
	 * search.
	 */
	private String Aktuelle_Spinner_Selection="",  Hauptsuch_String="";
	private int CursorAuswahl_Position=-1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);
		setContentView(R.layout.aviationweather_searchpage_bycode);

		mMainLayout=findViewById(R.id.SearchPageCode_MainLayout_Layout);
		// Only on API levels above UPSIDE_DOWN_CAKE is the layout drawn edge to edge, with the
		// main layout padded by the system bar insets so content stays clear of them.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(mMainLayout, (v, insets) -> {
				Insets systemBars=insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
		}

		if (AviationWeather.mBackgroundTyp!= AviationWeather.BackgroundTyp.Picture){
			mMainLayout.setBackgroundDrawable(null);
			mMainLayout.setBackgroundResource(R.color.gainboro);
		}		

		CodeSelector_Spinner=findViewById(R.id.SearchPage_CodeSelector_Spinner);
		// The labels must match database column names, because runQueryOnBackgroundThread puts
		// them straight into the WHERE and ORDER BY parts.
		String[] CodeSelector_Spinner_Items ={"ICAO","IATA","Airportname"};
		ArrayAdapter<String> mArrayAdapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CodeSelector_Spinner_Items);
		mArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		CodeSelector_Spinner.setAdapter(mArrayAdapter);
		CodeSelector_Spinner.setOnItemSelectedListener(CodeSpinnerSelection_Listener);

		// Read once here so the first query uses the default item, position 0, which is "ICAO",
		// before any selection event fires.
		Aktuelle_Spinner_Selection=CodeSelector_Spinner.getSelectedItem().toString();

		EingabeFeld=findViewById(R.id.SearchPageCode_EingabeFeld_AutoComplete);
		EingabeFeld.setOnItemClickListener(Eingabefeld_DropdownItem_Listener);
		// Suggestions start after the first typed character.
		EingabeFeld.setThreshold(1);

		Clear_Button=findViewById(R.id.SearchPageCode_Clear_Button);
		Clear_Button.setOnClickListener(this);
		Ok_Button=findViewById(R.id.SearchPageCode_Ok_Button);
		Ok_Button.setOnClickListener(this);
		GetMyLocation_Button=findViewById(R.id.SearchPageCode_GetMyLocation_Button);
		GetMyLocation_Button.setOnClickListener(this);
		mPermissionTextView=findViewById(R.id.SearchPageCode_Permission_TextView);
		mPermissionTextView.setVisibility(View.INVISIBLE);

		// When the permission is missing, a Yes/No dialog is shown and only Yes calls
		// Ask_FineLocationPermission; the answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
			new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Information", "The access location permission is missing which you need to use this function to get airport weather in your area.\nNo position coordinates will be send.\n\nDo you want to allow it?",
					AviationWeather_SearchPageCode.this::Ask_FineLocationPermission);
		}else {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
				mPermissionTextView.setVisibility(View.VISIBLE);
			}
		}

		Filter_updaten();
	}

	private void Ask_FineLocationPermission(){
		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, mPermissionRequest_Location);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (mPermissionRequest_Location==requestCode){
			// An empty grantResults array counts as denied, so the dialog is shown in that case
			// too.
			if ((grantResults.length>0)&&(grantResults[0]==PackageManager.PERMISSION_GRANTED)){
				// ok, permission granted.
				Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
			}else {
				new DialogBox(this, "Information", "The access location permission is missing which you need to use this function to get airport weather in your area.\nNo position coordinates will be send.");
			}
		}
	}

	private final AdapterView.OnItemSelectedListener CodeSpinnerSelection_Listener=new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			Aktuelle_Spinner_Selection=CodeSelector_Spinner.getSelectedItem().toString();
			// A new adapter is built so later suggestions and rows read the newly chosen column.
			Filter_updaten();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent){}
	};

	@Override
	public void onClick(View view){
		// Each button passes a null location, so the radius prompt looks up the coordinates from
		// the typed text rather than from a position fix.
		if (view==Ok_Button){
			Umgebungsradius_eingeben(EingabeFeld.getText().toString(), Aktuelle_Spinner_Selection, null);
		}
		if (view==GetMyLocation_Button){
			GetMyLocation();
		}
		if (view==Clear_Button){
			EingabeFeld.setText("");
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}	

	/**
	 * Inner adapter that reads the outer fields for the current column on every filter run, so a
	 * spinner change takes effect on the next keystroke.
	 */
	private class Eingabe_Adapter extends CursorAdapter implements Filterable{
		private String mColumn;

		public Eingabe_Adapter(@NonNull Context context, Cursor cursor, String Column){
			super(context, cursor, 0);
			this.mColumn=Column;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor){
			// If decoding or reading fails, the exception is dropped and the row keeps whatever
			// text the view had.
			try{
				((TextView)view).setText(Code2.decode(DB_Tool.getString(cursor, mColumn, "")));
			}catch (Exception ignored){}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent){
			final LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
			return view;
		}

		@Override
		public String convertToString(Cursor cursor){
			// This text replaces the field's content when a suggestion is picked, so it must be
			// the decoded value, not the stored one.
			return Code2.decode(DB_Tool.getString(cursor, mColumn, ""));
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint){
			// No FilterQueryProvider is set in this class, so the own query below is the one that
			// runs.
			if (getFilterQueryProvider()!=null){
				return getFilterQueryProvider().runQuery(constraint);
			}
			Cursor mCursor=null;
			Hauptsuch_String=Aktuelle_Spinner_Selection+" GLOB ?";
			// The typed text is upper-cased and passed through Code2.code before the wildcards are
			// added, so it matches stored values anywhere in the column; "fra" becomes "*" +
			// Code2.code("FRA") + "*".
			String[] mSuchArgs=new String[]{"*"+Code2.code(constraint.toString().toUpperCase())+"*"};
			SQLiteDatabase mDatenbank=DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
			if (mDatenbank==null){
				return null;
			}
			try{
				mCursor=mDatenbank.query(DBCreator.mTablename_Main, null, Hauptsuch_String, mSuchArgs, Aktuelle_Spinner_Selection, null, null);
				mCursor.getCount(); // reads the rows before the handle is closed
			}catch (Exception ignored){}
			mDatenbank.close();
			return mCursor;
		}
	}	
	
	private final AdapterView.OnItemClickListener Eingabefeld_DropdownItem_Listener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The clicked row's text is the decoded value, and it is searched in the column chosen
			// in the spinner at the time of the click.
			EingabeFeld.setText(((TextView) view).getText().toString());
			Umgebungsradius_eingeben(EingabeFeld.getText().toString(), Aktuelle_Spinner_Selection, null);
		}
	};	
	
	// One degree of latitude spans 60 NM; a degree of longitude shrinks with cos(latitude).
	public static String Search_Vicinity_Such_String_erstellen(float Radius, double Latitude, double Longitude){
		// Half-width in degrees of longitude, Radius / (60 · cos(latitude)). At latitude 60°, cos
		// is 0.5, so a 30 NM radius gives 30 / 30 = 1.0°. Closer to the poles the width grows
		// without limit.
		double md=Math.abs(1/(Math.cos(Math.PI*Latitude/180)*60)*Radius);
		// Half-height in degrees of latitude, Radius / 60. With a 30 NM radius that is 0.5°. The
		// float division keeps only float precision of 1/60.
		double dl=Math.abs(Radius*(1.0f/60.0f));
		// The bounds are strict and the doubles are joined into the SQL text. Latitude 50 with a
		// 30 NM radius gives KEY_LATITUDE_DEC between 49.5 and 50.5.
		String Latitudestring=DBCreator.KEY_LATITUDE_DEC+" < "+(Latitude+dl)+" AND "+DBCreator.KEY_LATITUDE_DEC+" > "+(Latitude-dl);
		String Longitudestring=DBCreator.KEY_LONGITUDE_DEC+" > "+(Longitude-md)+" AND "+DBCreator.KEY_LONGITUDE_DEC+" < "+(Longitude+md);
		return Latitudestring+" AND "+Longitudestring;
	}	
	
	private void Umgebungsradius_eingeben(final String Such_text, final String Column, final Location mLocation){
		// The prompt returns two strings, radius and runway length, to the callback below.
		new InputBox(this, "Radius / RWY length", "Enter radius in NM", "RWY length (not required)", 3, 3, new InputBox.OnInputBox_InputDual(){
			
			@Override
			public void onInputBox_InputDual(String input1, String input2){
				// -1 is the parse-failure sentinel, so an entered radius of exactly -1 is also
				// rejected as not a number.
				final float Radius=Tools.ParseFloat(input1, -1);
				// An empty runway field leaves 0, which later adds KEY_RUNWAY >= 0 to the query.
				int RWYLength=0;
				if ((input2!=null)&&(input2.length()>0)){
					RWYLength=Tools.ParseInt(input2, -1);
				}
				if ((Radius==-1)||(RWYLength==-1)){
					Tools.ExcepToast(AviationWeather_SearchPageCode.this, "Radius and/or RWY length must be a number!");
					return;
				}
				// Values of 5000 and above are converted to meters, so 6000 becomes (int)(6000 ·
				// 0.3048) = 1828; 4999 is kept as entered.
				if (RWYLength>=5000){ // we got length in feet, otherwise it might be length in meters.
					// 1 foot = 0.3048 meter
					RWYLength=(int)(RWYLength*0.3048f);
				}
				// A non-null location means the call came from a GPS or network fix, and then the
				// text and column arguments are not used.
				if (mLocation==null){
					Umgebung_finden_Cursor(Radius, RWYLength, Such_text, Column);
				}else {
					Umgebung_finden_GPS(Radius, RWYLength, mLocation);
				}
			}
		});
	}	
	
	private void Umgebung_finden_GPS(final float Radius, final int RWYLength, Location mLocation){
		Airports_in_Umgebung_finden(Radius, RWYLength, mLocation.getLatitude(), mLocation.getLongitude());
	}	
	
	
	private void Umgebung_finden_Cursor(final float Radius, final int RWYLength, final String Such_text, final String Column){
		String code=Column+" GLOB ?";
		// With no added wildcards, GLOB here needs a match on the whole encoded upper-case value.
		// Only the first matching row is used.
		String[] codeArgs=new String[]{Code2.code(Such_text.toUpperCase())};
		Cursor mCursor=null;
		
		SQLiteDatabase mDatenbank=null;
		try{
			mDatenbank=DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
		}catch (Exception ignored){}
		if (mDatenbank==null){
			return;
		}
		try{
			mCursor=mDatenbank.query(DBCreator.mTablename_Main, null, code, codeArgs, null, null, null);
		}catch (Exception e){}
		// When no row matches, the method returns without a message.
		if ((mCursor!=null)&&(mCursor.moveToFirst())){
			
			// -1000 lies outside every valid latitude and longitude, so it marks a missing value.
			float Latitude=DB_Tool.getFloat(mCursor, DBCreator.KEY_LATITUDE_DEC, -1000);
			float Longitude=DB_Tool.getFloat(mCursor, DBCreator.KEY_LONGITUDE_DEC, -1000);
			if ((Latitude!=-1000)&&(Longitude!=-1000)){
				Airports_in_Umgebung_finden(Radius, RWYLength, Latitude, Longitude);
			}else {
				Tools.ExcepToast(this, "No coordinates available!");
			}
		}
		if (mDatenbank!=null){
			if (mDatenbank.isOpen()){
				mDatenbank.close();
			}
		}
	}

	private void Airports_in_Umgebung_finden(final float Radius, final int RWYLength, double Latitude, double Longitude){
		// The runway condition is ANDed to the box. Latitude 50, longitude 8, radius 30 and runway
		// 1828 give latitude between 49.5 and 50.5, longitude roughly between 7.222 and 8.778, and
		// KEY_RUNWAY >= 1828.
		Hauptsuch_String=Search_Vicinity_Such_String_erstellen(Radius, Latitude, Longitude)+" and ("+DBCreator.KEY_RUNWAY+">="+RWYLength+")";
		Filter_starten(Hauptsuch_String, RWYLength);
	}
	
	private void Filter_starten(String hauptsuch_String, int RWYLength){
		Intent mIntent=new Intent(AviationWeather_SearchPageCode.this, AviationWeather_SearchPageFilter.class);
		Bundle mBundle=new Bundle();
			// The clause and runway length travel inside one bundle stored under the extra key
			// "SearchPageFilter".
			mBundle.putString("Hauptsuch_String", hauptsuch_String);
			mBundle.putInt("RWYLength", RWYLength);
			mIntent.putExtra("SearchPageFilter", mBundle);
			AviationWeather_SearchPageCode.this.startActivity(mIntent);
	}
	
	private void GetMyLocation(){
		final String[] selection={"GPS","Network"};
		new SelectionPicker(this, SelectionPicker.ItemTyp.NormalItem, selection, new SelectionPicker.OnSelectionSelected(){
			
			@Override
			public void onSelectionSelected(String selectedItem, int number){
				// Choosing by string equality works because the picker is given this same array.
				if (selectedItem.equals(selection[0])){
					Get_GPS_Signal();
				}
				if (selectedItem.equals(selection[1])){
					Get_Network_Signal();
				}
			}
		});
	}
	
	
	private void Get_Network_Signal(){
		
		new Network_Location(this, new Network_Location.LocationFound_Listener(){
			
			@Override
			public void Location_Found(Location mLocation){
				// Empty text and column are passed because the non-null location selects the
				// position branch in the radius prompt.
				Umgebungsradius_eingeben("", "", mLocation);
			}
		});
	}	
	
	private void Get_GPS_Signal(){
		
		new GPS_DialogBox(this, new GPS_DialogBox.MLocationListener(){
			
			@Override
			public void LocationChanged(Location mLocation){
				// A position from the GPS dialog goes through the same radius prompt as a network
				// fix.
				Umgebungsradius_eingeben("", "", mLocation);
			}
		}).get();
	}	
	
	private void Filter_updaten(){
		SQLiteDatabase mDatenbank=DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
		if (mDatenbank==null){
			return;
		}
		Cursor mCursor=null;
		try{
			// "_id" must be in the projection, because CursorAdapter needs that column.
			mCursor=mDatenbank.query(DBCreator.mTablename_Main, new String[]{"_id",DBCreator.KEY_IATA,DBCreator.KEY_ICAO,DBCreator.KEY_AIRPORTNAME}, null, null, null, null, null);
		}catch (Exception e){}
		if (mCursor==null){
			return;
		}
		// The column for the suggestion rows is read from the spinner's current item.
		EingabeFeld.setAdapter(new Eingabe_Adapter(AviationWeather_SearchPageCode.this, mCursor, CodeSelector_Spinner.getSelectedItem().toString()));
		if (mDatenbank!=null){
			if (mDatenbank.isOpen()){
				mDatenbank.close();
			}
		}
		return;
	}	
	
}
