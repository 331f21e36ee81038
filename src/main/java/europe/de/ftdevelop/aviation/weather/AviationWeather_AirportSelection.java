/*
 * Lets the user pick airports, resolves them against a local SQLite airport database, downloads
 * their weather and opens a display screen. Airports come either from free text typed in the
 * easy-mode box, or, with the filter box checked, from an autocomplete field whose picks are
 * collected in a list view as "Filter#Text" entries. ShowWeather or Wetter_zeigen turns that input
 * into WeatherData objects in Eingebene_Flughaefen. Wetter_holen checks connectivity and starts a
 * worker thread. The worker's completion callback either opens the weather display or first
 * fetches NOTAMs and opens a tab host. Form settings are kept in the "selectionpage" preferences
 * file, written in onStop and read by static helpers that other screens call with their own
 * Context.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import europe.de.ftdevelop.aviation.weather.AviationWeather.BackgroundTyp;
import europe.de.ftdevelop.aviation.weather.AviationWeather_WeatherGetterNew.DownloadCompleteListener;
import europe.de.ftdevelop.aviation.weather.Notam.NotamDaten;
import europe.de.ftdevelop.aviation.weather.Notam.NotamResultListe;
import europe.de.ftdevelop.aviation.weather.Notam.NotamWebViewPage;
import europe.de.ftdevelop.aviation.weather.Notam.NotamWebViewPage.OnNotamRecieved;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage.SourceTyp;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBPrefAdvance;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DialogBox.ButtonTyp;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.InputBox.OnInputBox_Input;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.SelectionPicker.ItemTyp;
import europe.de.ftdevelop.toolbox.SelectionPicker.OnSelectionSelected;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class AviationWeather_AirportSelection extends Activity   
{
	
	// Intent Actions
	public static String ACTION_AIRPORTSELECTION_LISTSTART = "europe.de.ftdevelop.aviation.weather.ACTION_AIRPORTSELECTION_LISTSTART";
	/**
	 * With this action, onCreate copies the "Stations" and "PastHours" extras into the form. An
	 * int extra "AutoQuery" equal to 1 presses the show button at once.
	 */
	public static String ACTION_AVIATIONWEATHER_SHOW = "europe.de.ftdevelop.aviation.weather.ACTION_AVIATIONWEATHER_SHOW";

/////////////////////////////////
//  KONSTANTEN
////////////////////////////////	
	private final int Listenstart = 1;
	
/////////////////////////////////
//  VARIABLEN
////////////////////////////////

	//Default Stationen Dialog - Eingabe Dialog
	private ArrayList<WeatherData> Eingebene_Flughaefen = new ArrayList<WeatherData>();
	
	//Enthält den Tabelleninhalt
	private ArrayList<String> mTabelleninhalt = new ArrayList<String>();
	
	/**
	 * Static, so the value outlives a single activity instance; Save_Preference stores it under
	 * "Sourcetyp".
	 */
	private static Notam_SettingPage.SourceTyp mSourceType = Notam_SettingPage.SourceTyp.French;
	

//////////////////////////////////
//		CONTROLS
///////////////////////////////////	
	//Layouts
	private RelativeLayout AutoComplete_Layout = null; //Contiainer für die AutoComplete_EditBox
	private RelativeLayout Tabellen_Layout = null; //Container for the list
	private LinearLayout mMainlayout = null; //Main Layout
	private LinearLayout mEditLayout = null;
	private LinearLayout mRadiusLayout = null;
	//Adapter
	private SimpleCursorAdapter simplecursor_adapter = null; // Adapgter for the AutComplete Field	
	
	private AutoCompleteTextView AutoCompelete_EditBox = null ; // EAutoComplete Field for Advance Mode
	private EditText EingabeFeld = null; // Edit Box for Easy Mode
	private Button ShowWeather_Button  = null; // Button Show Weather
	private Button Fav_Save_Button = null; // Button save Favortie
	private Button Insert_Button = null; // Button for Insert an entry into the Listview

	private Spinner FilterSpinner = null;
	private Spinner mSourceSpinner = null;
	
	private EditText PastHour_Edit = null;
	private EditText mRadiusEdit = null;
	
	private CheckBox Filter_CheckBox = null; // Checkbox for the Filter
	
	private CheckBox mNotamCheckBox = null; //Checkbox for the NOTAM data
	private CheckBox mNotamHTMLCheckBox = null;
	private CheckBox mNotamsRawDataChechBox = null;
	private CheckBox mAutoSaveChechBox = null;

	//Tabelle
	private ListView Tabelle = null; // ListView Object
	
	
	//Datenbankobjekt
	private boolean isDatabase_available = false;
	/**
	 * Set by the back key on the progress dialog and cleared when the worker starts. The download
	 * callback reads it to choose between showing results and a toast.
	 */
	private boolean mAbortQuery = false;
	private  SQLiteDatabase database = null;
	private Cursor cursor = null;
	
	//WeatherGetter
	private AviationWeather_WeatherGetterNew mWeatherGetter  = null;
	
	//Dialogs
	private static ProgressDialog mProgressDialog = null; // Progresbar
	
	/**
	 * Holds the tapped row until the delete dialog's callback runs, which happens after the click
	 * handler has returned.
	 */
	private int mSelectedPosition = -1; //Puffer for listviw Position
	
	/**
	 * Created anew for each query and shared by the weather getter and the NOTAM fetch.
	 */
	private WebView mWebView = null;
	

/////////////////////////////////////////
//	HANDLER	
/////////////////////////////////////////
	
	//Message Handler für progress Dialog
	private static Handler mProgressHandler = new Handler(Looper.getMainLooper())
	{
		// The progress protocol uses arg1 as a command. 0 or above with a String obj sets the
		// message, -2 with obj sets the title, and -1 dismisses. Messages run on the main looper,
		// so worker threads can send to it directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg == null) return;
			String val = "";
			try
			{
				// A non-String obj throws here and is swallowed, leaving val as the empty string.
				val = (String)msg.obj;
			}
			catch(Exception ex)
			{
				
			}
			
			if((msg.arg1 >= 0)&&(msg.obj!=null)&&(mProgressDialog!=null))mProgressDialog.setMessage(val);
			if((msg.arg1 == -2)&&(msg.obj!=null)&&(mProgressDialog!=null))mProgressDialog.setTitle(val);
			if((msg.arg1 == -1)&&(mProgressDialog!=null))mProgressDialog.dismiss();
		}
	};


/////////////////////////////////
//  ON EVENT SUBS
////////////////////////////////	 	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick it up.
        Theme.ShowTheme(this);
        setContentView(R.layout.aviationweather_airportselection_page);
        
        mMainlayout = (LinearLayout) findViewById(R.id.AirportSelection_MainLayout_Layout);
        // On SDK levels above UPSIDE_DOWN_CAKE the window draws edge to edge, and the main layout
        // pads itself by the system-bar insets so that content does not sit under the bars.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        	androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        	androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(mMainlayout, (v, windowInsets) -> {
        		androidx.core.graphics.Insets insets = windowInsets.getInsets(
        				androidx.core.view.WindowInsetsCompat.Type.systemBars());
        		v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        		return windowInsets;
        	});
        }
        // Any background type other than Picture replaces the layout's drawable with a solid
        // colour.
        if(AviationWeather.mBackgroundTyp!=BackgroundTyp.Picture) {
        	mMainlayout.setBackgroundDrawable(null);
        	mMainlayout.setBackgroundResource(R.color.gainboro);
        }
        
        // Buttons
        //Favortiten speichern
        Fav_Save_Button = (Button) findViewById(R.id.AirportSelection_FavouriteSave_Button);
        Fav_Save_Button.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				 Favouriten_speichern();				
			}
		});
        
        
      //Zeige Wetter
        ShowWeather_Button = (Button) findViewById(R.id.SelektionPage_ShowWeather_Button);
        ShowWeather_Button.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				ShowWeather();				
			}
		});
        
        PastHour_Edit = (EditText) findViewById(R.id.AirportSelection_PastHour_Editbox);
        
        mRadiusEdit = (EditText) findViewById(R.id.airportSelection_Radius_Editbox);
        mRadiusLayout = (LinearLayout) findViewById(R.id.airportSelection_Radius_Layout);
        
        //FilterSpinner Elekmente definieren
        String[] itemlist = {"ICAO","IATA","Airportname","City"};
        FilterSpinner = (Spinner) findViewById(R.id.AirportSelection_FilterSpinner_Spinner);
		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(AviationWeather_AirportSelection.this,android.R.layout.simple_spinner_item,itemlist);
		spinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		FilterSpinner.setAdapter(spinner_adapter);
		FilterSpinner.setOnItemSelectedListener(FilterSpinner_Listener); //Listener	
		
		mEditLayout = (LinearLayout) findViewById(R.id.AirportSelection_EditBox_Layout);
        //AutoComplete Layout
        AutoComplete_Layout = (RelativeLayout) findViewById(R.id.AirportSelection_AutoComplete_Layout);
        
        //Eingabezeile für den Flughafen AutoComplete       
        AutoCompelete_EditBox = (AutoCompleteTextView) findViewById(R.id.AirportSelection_AutoComplete_EditBox);
        
        // City mode opens a search page with a where-clause fragment, using request code 0, which
        // onActivityResult ignores. The other modes copy the picked text and simulate the Insert
        // button, so one tap adds the airport to the list.
        AutoCompelete_EditBox.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				
				if (view == null) return;
	
				try
				{
					if(FilterSpinner.getSelectedItem().toString().equals("City"))
					{
						AutoCompelete_EditBox.setText("");
						//Ein paar mögichkeiten der Stadt die passenden Staionen anzuzeigen !
						
						Intent intent = new Intent(AviationWeather_AirportSelection.this,AviationWeather_SearchPageFilter.class);
						
						Bundle buffer = new Bundle();
				        
				        // For a picked city "Paris" the fragment passed on is City like 'Paris'.
				        buffer.putString("Hauptsuch_String", "City like '" + ((TextView)view).getText() + "'");
				        
				        intent.putExtra("SearchPageFilter",buffer);
						startActivityForResult(intent,0);
					}		
					else
					{						
						AutoCompelete_EditBox.setText(((TextView)view).getText());
						// Insert_Button is assigned further down in onCreate, but this runs only
						// on a later user tap, when the field is already set.
						Insert_Button.performClick();
						AutoCompelete_EditBox.requestFocus();
					}
				}
				catch(Exception ex)
				{
					
				}
				
			}
	    });
        
        //Zeigt an welche Institution die Day zu Verfügngung stellt
        mSourceSpinner = (Spinner) findViewById(R.id.AirportSelection_Source_Spinner);
        // The spinner is hidden and holds one item, so its listener only ever sees position 0.
        mSourceSpinner.setVisibility(View.GONE);
        
        String[] itemlist_Source = {"1"};
		ArrayAdapter<String> spinner_adapter_sources = new ArrayAdapter<String>(AviationWeather_AirportSelection.this,android.R.layout.simple_spinner_item,itemlist_Source);
		spinner_adapter_sources.setDropDownViewResource(R.layout.spinner_dropdown_item);

        mSourceSpinner.setAdapter(spinner_adapter_sources);
        // Position 0 selects the French source, hides the raw-data box and shows the radius input.
        mSourceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
            	if(pos == 0)
            	{
            		mSourceType = SourceTyp.French;
            		mNotamsRawDataChechBox.setVisibility(View.GONE);
            		
            		mRadiusLayout.setVisibility(View.VISIBLE);
            	}   
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        
      //Eintragen into Tabelle
        Insert_Button = (Button) findViewById(R.id.AirportSelection_Insert_Button);
        Insert_Button.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				
				// With the spinner on "ICAO" and "EDDF" typed, the stored entry is "ICAO#EDDF".
				// Eingabe_scannen_Tabellenliste later splits it on '#'.
				String text = FilterSpinner.getSelectedItem().toString() + "#" + AutoCompelete_EditBox.getText().toString();
				 Tabellenelement_einfuegen(text);				
			}
		});
        
        //Checkbox für die ganze Filtergeschicht
        Filter_CheckBox  = (CheckBox) findViewById(R.id.AirportSelection_FilterCheckBox_CheckBox);
        Filter_CheckBox.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				
				 // Toggling the box swaps between the easy-mode text box and the autocomplete
				 // field with its list. Checking it also empties the list.
				 AutoComplete_starten();				
			}
		});
        
        mNotamsRawDataChechBox = (CheckBox) findViewById(R.id.AirportSelection_RawData_CheckBox);
        // Only the FAA variants depend on this box: checked gives raw NOTAMs, unchecked gives
        // plain ones.
        mNotamsRawDataChechBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if(isChecked == true)mSourceType = SourceTyp.FAA_Raw;
				else mSourceType = SourceTyp.FAA_Plain;
			}
		});
        mNotamCheckBox = (CheckBox) findViewById(R.id.AirportSelection_NotamCheckBox_CheckBox);
        mNotamCheckBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
        mNotamHTMLCheckBox = (CheckBox) findViewById(R.id.AirportSelection_NotamHTML_CheckBox);
        
        mAutoSaveChechBox = (CheckBox) findViewById(R.id.AirportSelection_AutoSave_CheckBox);
        
        
        //Tabelle
        Tabelle = (ListView)findViewById(R.id.AirportSelection_FilterListe_Listview);
        // Tapping a row offers a single "Delete item" choice, which then asks for confirmation
        // before the entry is removed.
        Tabelle.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				mSelectedPosition = position;      
				
				new SelectionPicker(AviationWeather_AirportSelection.this,ItemTyp.NormalItem,new String[]{"Delete item"}, new OnSelectionSelected()
				{
					
					@Override
					public void onSelectionSelected(String Selection, int Position) {
						if(Selection.equals("Delete item"))
		 		        {	
							Tabellenelement_loeschen_Dialogbox(mSelectedPosition);
		 		        	return;
		 		        }				
					}
				});
	    	}
	    });
        
        Tabellen_Layout =  (RelativeLayout) findViewById(R.id.AirportSelection_FilterListe_Layout);
        
        //Eingabefeld für Easy Modus
        EingabeFeld =  (EditText) findViewById(R.id.AirportSelection_EditBox_EditText);   
        
        
        //Datenbank öffnen
        database  = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path,DBCreator.DB_Name);
        // A null database leaves isDatabase_available false, and Filterdaten_holen then skips the
        // autocomplete setup.
        if (database !=null) isDatabase_available = true;
        
        
        // Needs every view found above, because it writes stored values straight into them.
        Load_Preference();
        // Both setSelection calls sit in a try, so an index the one-item adapter lacks cannot
        // abort onCreate.
        try
        {
        	if(mSourceType == SourceTyp.French) mSourceSpinner.setSelection(0);
        	if((mSourceType == SourceTyp.FAA_Plain)||(mSourceType == SourceTyp.FAA_Raw)) mSourceSpinner.setSelection(1);
        }
        catch(Exception ex)
        {
        	
        }
        
        
        if((getIntent().getAction()!=null)&&(getIntent().getAction().equals(AviationWeather_AirportSelection.ACTION_AVIATIONWEATHER_SHOW)))
        {
	        try
	        {
	        	String stations = getIntent().getStringExtra("Stations");
		        String pastHours = getIntent().getStringExtra("PastHours");
		        
		        int autoQuery = getIntent().getIntExtra("AutoQuery", 0);
		        
		        if((stations!=null)&&(stations.length()>0))EingabeFeld.setText(stations);
		        if((pastHours!=null)&&(pastHours.length()>0))PastHour_Edit.setText(pastHours);
		        
		        // performClick runs ShowWeather synchronously, still inside onCreate.
		        if(autoQuery == 1) ShowWeather_Button.performClick();
	        }
	        catch(Exception ex)
	        {
	        	
	        }
        }
        
        if((getIntent() != null)&&(getIntent().getAction()!=null)&&(getIntent().getAction().equals(ACTION_AIRPORTSELECTION_LISTSTART)))
        {
        	Wetter_zeigen(getIntent().getStringExtra("Eingabe"));
        }

	} 

    @Override
    public void onStop() 
    {
    	super.onStop();  		
		// Settings are written every time the screen stops, so edits survive without a save
		// button.
		Save_Preference();
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the list-start flow uses this code; returning from that display closes this screen
		// as well.
		if(requestCode == Listenstart){
			finish();
		}
	}
    
    
/////////////////////////////////
//  FUNKTIONEN
////////////////////////////////

	public static String Get_PastHour(Context context)
	{
        // The file "selectionpage" (private mode) and its keys are shared with Load_Preference,
        // Save_Preference, getSourceTyp and GetAutoSave. Renaming a key requires renaming it in
        // all of them.
        SharedPreferences settings = context.getSharedPreferences("selectionpage", Context.MODE_PRIVATE);
        // An empty string comes back when no past-hour value has been stored.
        return settings.getString("PastHour", "");
	}
	
	/**
	 * Returns the stored NOTAM source and, as a side effect, copies the stored radius into
	 * daten.Radius, using "0" when none is stored.
	 */
	public static Notam_SettingPage.SourceTyp getSourceTyp(Context context,NotamDaten daten)
	{		
		SharedPreferences settings = context.getSharedPreferences("selectionpage", Context.MODE_PRIVATE);
		Notam_SettingPage.SourceTyp buffer = SourceTyp.French;
		try
		{
			// Enum.valueOf throws for an unknown name. The catch keeps the French default, so a
			// corrupt value never escapes this method.
			buffer = Enum.valueOf(Notam_SettingPage.SourceTyp.class, settings.getString("Sourcetyp", Notam_SettingPage.SourceTyp.French.toString()));
		}
		catch(Exception ex)
		{
			
		}
		
		daten.Radius = settings.getString("Radius", "0");
		
		return buffer;
	}
	
    // Load PresetBox Content
    private void Load_Preference()
    {
        SharedPreferences settings = getSharedPreferences("selectionpage", Context.MODE_PRIVATE);
        
        PastHour_Edit.setText(settings.getString("PastHour", ""));
        
        // Defaults on first run: NOTAM download on, HTML view off, auto-save off.
        mNotamCheckBox.setChecked(settings.getBoolean("NotamDB", true));
        mNotamHTMLCheckBox.setChecked(settings.getBoolean("NotamHTML", false));
        mAutoSaveChechBox.setChecked(settings.getBoolean("AutoSave", false));
        
        // The UI default for the radius is empty, while getSourceTyp falls back to "0" for the
        // same key.
        mRadiusEdit.setText(settings.getString("Radius", ""));
        
        try
        {
        	// mSourceType is set to French here whatever "Sourcetyp" holds, so the check below
        	// leaves the raw-data box unchecked.
        	mSourceType = SourceTyp.French;
        }
        catch(Exception ex)
        {
        	
        }
        
        if(mSourceType == SourceTyp.FAA_Raw)mNotamsRawDataChechBox.setChecked(true);
        else mNotamsRawDataChechBox.setChecked(false);
       
        
    }
    
    public static boolean GetAutoSave(Context context)
	{
        SharedPreferences settings = context.getSharedPreferences("selectionpage", Context.MODE_PRIVATE);
        return settings.getBoolean("AutoSave", false);
	}

    
    //Safe Prest Box Content
    private void Save_Preference()
    {
    	SharedPreferences settings = getSharedPreferences("selectionpage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        editor.putString("PastHour", PastHour_Edit.getText().toString());
        editor.putBoolean("NotamDB", mNotamCheckBox.isChecked());
        editor.putBoolean("NotamHTML", mNotamHTMLCheckBox.isChecked());
        editor.putBoolean("AutoSave", mAutoSaveChechBox.isChecked());
        
        // Stored as the enum name, which is the form Enum.valueOf in getSourceTyp expects.
        editor.putString("Sourcetyp", mSourceType.toString());
        editor.putString("Radius", mRadiusEdit.getText().toString());
        
        // commit writes synchronously, so the values are on disk before onStop finishes.
        editor.commit();
    }
    
    /**
     * Text in the easy-mode box takes priority over the list, whatever the filter checkbox shows.
     * If both are empty, the list stays cleared only when the text box was scanned.
     */
    private void Favouriten_speichern()
    {    
    	//According to the Fav_Mode settings
    	//In case of normal button entry
    	if(EingabeFeld.getText().toString().length()>0) Eingabe_scannen(Eingebene_Flughaefen, EingabeFeld.getText().toString(), true);	
    	//In case of list entry
    	else
    	{
    		if(mTabelleninhalt.size()>0)Eingabe_scannen_Tabellenliste(Eingebene_Flughaefen,true);
    	}
    	
    	if(Eingebene_Flughaefen.size()>0)
    	{
    		// Advance mode first asks for a title and saves from the InputBox callback; the other
    		// mode hands the list straight to the favourite page.
    		if (AviationWeather.mFavPageTyp == AviationWeather.FavPageTyp.Advance)FavouriteHeader_eingeben(this, Eingebene_Flughaefen);
    		else AviationWeather_FavouritePage.Favourites_speichern(this, Eingebene_Flughaefen);
    	}
    	else Toast.makeText(this, "No airports to save", Toast.LENGTH_SHORT).show();
    }
	    		
    public static void FavouriteHeader_eingeben(final Context context,final ArrayList<WeatherData> aEingebeneFlughaefen)
	{			
		// The list reference is captured, so the callback saves whatever Eingebene_Flughaefen
		// holds when the user confirms the title.
		new InputBox(context,"Enter a title", new OnInputBox_Input()
		{
			@Override
			public void onInputBox_Input(String Input) {
				Favourite_Advance_speichern(context,Input,aEingebeneFlughaefen);
			}
		});			
	}

    //Speichert den Header und die Stationen in der Favouriten Tabelle
    private static void Favourite_Advance_speichern(Context context,String Eingabe,ArrayList<WeatherData> Flughaefen)
    {
    	// Every airport becomes one row that shares the same Header and the Gruppe number taken
    	// from DBPrefAdvance.GetMaxGroup.
    	DBPrefAdvance database = new DBPrefAdvance();    	
    	int i = DBPrefAdvance.GetMaxGroup();
    	for (int zeile = 0; zeile < Flughaefen.size(); zeile++)
    	{
			ContentValues daten = new ContentValues();
			daten.put("Header", Eingabe);
			daten.put("Gruppe",i);
			// The values come from the resolved WeatherData. An unresolved entry contributes
			// whatever code Get_Data left in it.
			daten.put("Code", Flughaefen.get(zeile).Get_ICAO());
			daten.put("Airportname", Flughaefen.get(zeile).Get_Airportname());
    		    		
    		database.insertValue(daten);
    	}
    	database.close();
    	
    	//Ausgabe
    	Tools.ExcepToast(context, "Favourite saved as " + Eingabe);
    }
    
    //Parsen der Eingabe, Holen der Wetter daten und starten der Wettereanzeige
    private void ShowWeather()
    {
    	//Im Advance Modus die TAbelle nutzen
		if(Filter_CheckBox.isChecked()==false)Eingabe_scannen(Eingebene_Flughaefen, EingabeFeld.getText().toString(), true);
		else Eingabe_scannen_Tabellenliste(Eingebene_Flughaefen, true);
		// false makes the display start with request code 0, so this screen stays open afterwards.
		Wetter_holen(false);
    }

  //Parsen der Eingabe, Holen der Wetter daten und starten der Wettereanzeige
    private void Wetter_zeigen(String Stations)
    {
    	// Used only for the list-start intent; true later selects request code Listenstart, so
    	// returning from the display finishes this screen.
    	Eingabe_scannen(Eingebene_Flughaefen, Stations, true);
    	Wetter_holen(true);   	
    }
    
    
	private void Tabellenelement_einfuegen(String Eingabe)
	{
		mTabelleninhalt.add(Eingabe);
		// A new adapter is set on each change instead of notifying the old one, so the list always
		// reflects mTabelleninhalt.
		Tabelle.setAdapter(new myadapter(this,mTabelleninhalt));
		AutoCompelete_EditBox.setText("");
	}
	
	
	private void Tabellenelement_loeschen_Dialogbox(int Position)
    {
    	 // Stored again because the dialog callback runs later and reads the field, not the
    	 // parameter.
    	 mSelectedPosition = Position;   
    	 new DialogBox(AviationWeather_AirportSelection.this,ButtonTyp.YesNO,"Erase item",
    			 "Do you want to erase this item?",
    			 new DialogBox.OnOkButtonListener() {		

				@Override
				public void OnOkButton_Listener() {
					Tabellenelement_loeschen(mSelectedPosition);					
				}
			});
    	 
   }
    
    private void Tabellenelement_loeschen(int Position)
	{
		// remove(int) removes by index, so the position must still match the list order shown in
		// the view.
		mTabelleninhalt.remove(Position);
		Tabelle.setAdapter(new myadapter(this,mTabelleninhalt));	   	
	}
    
	
//LISTADAPTER STARTEN**********************************************************    	 
	private SimpleCursorAdapter SimpleAdapter_erstellen(Cursor cursor,String Tabelle)
	{
		// Binds the single column named by the spinner text to text1 of the platform's one-line
		// dropdown row.
		SimpleCursorAdapter buffer = new SimpleCursorAdapter(this,android.R.layout.simple_dropdown_item_1line,cursor, 
				new String[] {Tabelle},new int[] {android.R.id.text1});	
		
		return buffer;
	}
	
	private void SimpleAdapter_updaten(Cursor cursor,String Tabelle)
	{
		// Create a simple cursor adapter for the AutoCompleteTextView
		simplecursor_adapter = SimpleAdapter_erstellen(cursor,Tabelle);
		 
		 // Set the FilterQueryProvider, to run queries for choices that match the specified criteria
		 simplecursor_adapter.setFilterQueryProvider(myFilterQueryProvider);
		 
		 // Set the adapter for the AutoCompleteTextView
		AutoCompelete_EditBox.setAdapter(simplecursor_adapter);
	}
	
	/**
	 * Checked shows the autocomplete field, filter spinner and list, and hides the text box;
	 * unchecked reverses this. Checking also empties the list and reloads the cursor.
	 */
	private void AutoComplete_starten()
	{
		if (Filter_CheckBox.isChecked()==true)
		{
			mEditLayout.setVisibility(View.GONE);
			AutoComplete_Layout.setVisibility(View.VISIBLE);	
			FilterSpinner.setVisibility(View.VISIBLE);
			Tabellen_Layout.setVisibility(View.VISIBLE);
			
			mTabelleninhalt.clear();
			Filterdaten_holen();
			AutoCompelete_EditBox.requestFocus();
		}
		else
		{
			AutoComplete_Layout.setVisibility(View.GONE);	
			FilterSpinner.setVisibility(View.GONE);
			Tabellen_Layout.setVisibility(View.GONE);
			mEditLayout.setVisibility(View.VISIBLE);
		}
	}
	
//CHANGE LISTENER**************************************************************
	private FilterQueryProvider myFilterQueryProvider = new FilterQueryProvider() {
	        public Cursor runQuery(CharSequence constraint)
	        {
	        	// With a null constraint, the where clause and args stay null and every row is
	        	// returned.
	        	String whereClause = null;
                String[] whereArgs = null;
	 			if (constraint != null) {

	                // The spinner label doubles as the column name. Typing "ed" with "ICAO"
	                // selected gives UPPER(ICAO) GLOB ? with argument "*ED*". GLOB is
	                // case-sensitive, which is why both sides are uppercased.
	                whereClause = "UPPER(" + FilterSpinner.getSelectedItem().toString() + ") GLOB ?";
	                String Buffer = constraint.toString().toUpperCase(Tools.GetLocale(AviationWeather_AirportSelection.this))+"*";
	                whereArgs = new String[] { "*" + Buffer};
	                
	            }
	        // Grouping by the selected column returns one row per distinct value, so duplicates do
	        // not show up as separate suggestions.
	        return database.query(DBCreator.mTablename_Main, null, whereClause, whereArgs, FilterSpinner.getSelectedItem().toString(), null, null);
	        }
	};
	
  //Liesner für den Spinner
    private OnItemSelectedListener FilterSpinner_Listener = new OnItemSelectedListener() 
    {

                  // Android also calls this once after the adapter is set, so the cursor is loaded
                  // for the initial filter too.
                  public void onItemSelected(AdapterView<?> parent,
                          View view, int position, long id) {                         
                    	 
                		  Filterdaten_holen();
                      }
                  @Override
                  public void onNothingSelected(AdapterView<?> parent) {
                   
                  }
    };
    
    //Daten zum Filtern holen
    private void Filterdaten_holen()
	{
    	// Without a database the autocomplete field keeps no adapter and suggests nothing.
    	if(isDatabase_available == false) return;   		 
    	 // Get all airports from our database
		 cursor = database.query(DBCreator.mTablename_Main, null, null, null, null, null, null);
		 // The activity then deactivates and requeries the cursor along with its own lifecycle.
		 startManagingCursor(cursor);
		 // Rebuilding the adapter makes the dropdown show the column that matches the current
		 // spinner choice.
		 SimpleAdapter_updaten(cursor,FilterSpinner.getSelectedItem().toString());	
	} 
	
	private void Eingabe_scannen(ArrayList<WeatherData> Eingebeneliste,String Rohdaten,boolean delete)
	{
		if(delete)Eingebeneliste.clear();
		// Empty input shows a toast and leaves the list empty, so Wetter_holen then returns
		// without doing anything.
		if (Rohdaten==null || Rohdaten.length()==0){
			String text = "Please check your input.";
			Tools.ExcepToast(AviationWeather_AirportSelection.this, text);	    		
			return;
		}	
		//workaround :-)
		Rohdaten = Rohdaten.replace(",", " ");
		
		String[] brokendata = Rohdaten.split(" ");
		if(brokendata == null || brokendata.length==0)return;
		
		for(int zaehler=0;zaehler<brokendata.length;zaehler++)
		{
			// Empty tokens from repeated spaces are skipped, so the example above yields three
			// lookups.
			if(brokendata[zaehler].length()>0)
			{
				// Results are added to the Eingebene_Flughaefen field; every caller passes that
				// same list as Eingebeneliste.
				Eingebene_Flughaefen.add(Get_Data(this,brokendata[zaehler]));    			 
			}
		}		
	}
	
	private void Eingabe_scannen_Tabellenliste(ArrayList<WeatherData> Eingebeneliste,boolean delete)
	{
		if(delete) Eingebeneliste.clear();
		
		for (int i=0;i<mTabelleninhalt.size();i++)
		{
			try
			{	
				// "ICAO#EDDF" gives ["ICAO", "EDDF"], and "EDDF" is then looked up.
				String[] buffer = mTabelleninhalt.get(i).split("#");
				if(buffer!=null)
				{
					if(buffer[0].equals("City"))
					{
						// For a city entry such as "City#Foo - BAR", the part after " - " ("BAR")
						// is looked up. Entries with no " - " are skipped.
						String[] CityStation = buffer[1].split(" - ");
						if(CityStation!=null)
						{
							if(CityStation.length>=2)Eingebeneliste.add(Get_Data(this,CityStation[1]));	 
						}						
					}
					else Eingebeneliste.add(Get_Data(this,buffer[1]));	 
				}
				
			}
			catch(Exception ex)
			{
				
			}
		}
		
	}
	
	private void WeatherIndication_starten(boolean ListStart)
	{
		
		// Zu ListPage wechseln
		Intent intent = new Intent(this,AviationWeather_IndicationPage.class);
		// The list is sent as an extra, so the display receives its own copy, and later rescans
		// here do not affect it.
		intent.putExtra("Inhalt", Eingebene_Flughaefen);
		intent.putExtra("AutoSave", mAutoSaveChechBox.isChecked());
		if(ListStart)startActivityForResult(intent,Listenstart);
		else startActivityForResult(intent,0);		
	}
	
	/**
	 * Opens its own database handle and adds each runway of the airport, skipping rows whose
	 * EXCLUDED value is 1. Rows come in ORIENT order. If the database cannot be opened, it returns
	 * with no runways added.
	 */
	private static void GetRWYData(WeatherData Flughafen)
	{
		Cursor RWY_Cursor = null;
		SQLiteDatabase database = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
		if (DB_Tool.DatabaseIsOpen(database)==false) return;
		try
		{
			RWY_Cursor = database.rawQuery("Select * from " + DBCreator.mTablename_RWY + " " +
					"where (" + DBCreator.CODE + " like ?) and " +
							"((" + DBCreator.EXCLUDED + "<>1)" +
								"or(" + DBCreator.EXCLUDED + " is null))" +
								" order by " + DBCreator.ORIENT, new String[]{Flughafen.Get_ICAO()});
			
			if(!DB_Tool.CursorIsNullOrEmpty(RWY_Cursor))
			{
				while (!RWY_Cursor.isAfterLast()) 
				{
					// Letters L, R, C and T are stripped from the orientation, so "25L" and "25R"
					// both add "25".
					Flughafen.addRWY(DB_Tool.getString(RWY_Cursor, DBCreator.ORIENT).replace("L", "").replace("R", "").replace("C", "").replace("T", ""));	
					RWY_Cursor.moveToNext();
				}				
			}			
		}catch(Exception ex){}
		DB_Tool.CloseCursor(RWY_Cursor);
		DB_Tool.CloseDatabase(database);
	}
	
	//Ueberprüft ob Station vorhanden ist und holt dessen Daten
		public static boolean Datenbank_abfragen(Context context, WeatherData Flughafen,String KEY,String Station)
		{
			
			// Uppercased first, because the query below uses GLOB, which is case-sensitive.
			Station = Station.toUpperCase(Tools.GetLocale(context));
						
			SQLiteDatabase database = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
			if (DB_Tool.DatabaseIsOpen(database)==false) return false;

			// Get the matching airport with its runways from our database
			String Abfrage = "Select * from "+DBCreator.mTablename_Main+" a  " +
							 	"Left join "+DBCreator.mTablename_RWY+" b " +
							 	"on b."+DBCreator.CODE+"=a."+DBCreator.KEY_ICAO+" "+
							 	"where (" + KEY + " GLOB ?)";
			
			Cursor cursor = null;
			
			 try
			 {
				 cursor = database.rawQuery(Abfrage, new String[]{Code2.code(Station)});
			 }
			catch(Exception ex)
			{			
			
			}
					
			// The cursor is still null here if rawQuery threw, so a failed query and a missing
			// station both return false.
			if (DB_Tool.CursorIsNullOrEmpty(cursor))
			{
				return false;
			}
			
			//Ergebnis wird analysiert um die beiden Namen zu erhalten
			//***********************************************************
			// The stored fields pass through Code2.decode, matching the Code2.code applied to the
			// search term above.
			Flughafen.SetICAO(Code2.decode(DB_Tool.getString(cursor, DBCreator.KEY_ICAO,"")));
		
			Flughafen.SetIATA(Code2.decode(DB_Tool.getString(cursor, DBCreator.KEY_IATA,"")));
			
			Flughafen.Set_Airportname(Code2.decode(DB_Tool.getString(cursor, DBCreator.KEY_AIRPORTNAME,"")));
			
			Flughafen.Set_City(Code2.decode(DB_Tool.getString(cursor, DBCreator.KEY_CITY,"")));
			
			// Missing coordinates default to 0 and are stored as text, e.g. "0.0".
			Flughafen.Set_Latitude_dec(String.valueOf(DB_Tool.getFloat(cursor,DBCreator.KEY_LATITUDE_DEC,0)));
			
			Flughafen.Set_Longitude_dec(String.valueOf(DB_Tool.getFloat(cursor,DBCreator.KEY_LONGITUDE_DEC,0)));
			
			DB_Tool.CloseDatabase(database);
			
			return true;
			
		}

		//Get Airport Data from Database
		public static WeatherData Get_Data(Context context,String Eingabe)
		{
			boolean result = false;
			WeatherData Flughafen = new WeatherData();
			
			//Datenbank
			//**************************************************************************************************
			boolean databasestatus = DB_Tool.Database_available(DBCreator.DB_Path + DBCreator.DB_Name);
			if (databasestatus == false)
			{
				// Without the database file, "eddf" is kept as ICAO "EDDF". "fra" instead ends up
				// in the IATA field, prefixed with the not-found text.
				if (Eingabe.length()==4)
				{
					Flughafen.SetICAO(Eingabe.toUpperCase(Tools.GetLocale(context)));				
				}else
				{
					Flughafen.SetIATA(context.getResources().getString(R.string.Data_not_found)+Eingabe);
				}
				
				Flughafen.Set_NoDataAvailable(true);
				return Flughafen;
			}
			
			//1. Search by ICAO-Code
			if (Eingabe.length()==4)
			{
				result = Datenbank_abfragen(context,Flughafen,DBCreator.KEY_ICAO,Eingabe);
			}
			
			//2. Search by IATA-Code
			if (Eingabe.length()==3)
			{
				result = Datenbank_abfragen(context,Flughafen,DBCreator.KEY_IATA,Eingabe);					
			}
			
			//3. Search by Airportname
			if (Eingabe.length()>4)
			{
				// Es wird versucht die Station mit dem Airportname aus der Datenbank zufinden
				result = Datenbank_abfragen(context,Flughafen,DBCreator.KEY_AIRPORTNAME,Eingabe);
			}
			
			//4. If there no data ...
			if (result == false)
			{																		
				// The raw input is kept as the code, so the display can still ask for weather for
				// an unknown station. Longer unresolved names leave both codes unset.
				if (Eingabe.length()==3) Flughafen.SetIATA(Eingabe);
				if (Eingabe.length()==4) Flughafen.SetICAO(Eingabe);
				Flughafen.Set_NoDataAvailable(true);
			}	
			else 
			{					
				Flughafen.Set_NoDataAvailable(false);
				// Runways are looked up only after a match, because the query uses the ICAO code
				// that the match filled in.
				GetRWYData(Flughafen);
			}
		
			return Flughafen;
			//*****************************************************************************************************
		}
		
		private void No_Connection_Dialog()
		{			
			// Connect Manager z.B. für Konnektiontest anfordern
			ConnectivityManager cm = null ;
			try
			{
				cm = (ConnectivityManager) AviationWeather_AirportSelection.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			}catch(Exception ex)
			{					
				
			}
			// Shown unchanged if reading the network state throws, so the dialog always has some
			// text.
			String info = "There was an exception";
			try
			{
				boolean Wifi_enabled, Wifi_connected, Mobil_enabled, Mobil_connected;		
				Wifi_enabled = Wifi_connected = Mobil_enabled = Mobil_connected = false;
				
				//Überprüfen ob WIFI vorhanden ist
				if (cm !=null)
				{
					// The Wi-Fi entry gives only the connection state; whether Wi-Fi is switched
					// on is read from WifiManager below.
					NetworkInfo Infos = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);			
					if (Infos!=null)
					{
						Wifi_connected  =  Infos.isConnected();
					}
					
					Infos = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (Infos!=null)
					{		
						Mobil_enabled = Infos.isAvailable();
						Mobil_connected  = Infos.isConnected();
					}		
				}
				
				WifiManager my_WifiManager   = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (my_WifiManager !=null)
				{
					Wifi_enabled  = my_WifiManager.isWifiEnabled();
				}
				
				info = "Wifi available: " + Wifi_enabled +
						"\nWifi connection: " + Wifi_connected + 
						"\nMobile available: " + Mobil_enabled + 
						"\nMobile connection: " + Mobil_connected +
						"\n";
			}
			catch(Exception ex)
			{
				
			}

			new DialogBox(AviationWeather_AirportSelection.this,ButtonTyp.OK,"Connection Failure",
    			 info, null);
			
		}
		
		/**
		 * An empty airport list does nothing at all; no connection shows a diagnostic dialog
		 * instead of starting the download.
		 */
		public void Wetter_holen(boolean Listenstart)
		{			
			if(Eingebene_Flughaefen.size()==0) return;
			if((DFUE_Tool.DFUE_verfuegbar(this)== false))
			{
				No_Connection_Dialog();
				return;
			}
			Wetter_holen_Thread(Listenstart);
		}
			
		
		private void Wetter_holen_Thread(final boolean ActionList_Start)
		{
			// Built here on the UI thread, before the worker starts, because a WebView must be
			// created on the main thread.
			mWebView = new WebView(this);
			
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMax(Eingebene_Flughaefen.size());
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIcon(getResources().getDrawable(R.drawable.acces));
			mProgressDialog.setTitle(getResources().getString(R.string.ProgressPage_Title));
			mProgressDialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning false lets the dialog still process the back key itself; the flag
					// only tells the completion callback to skip the results.
					if(keyCode == KeyEvent.KEYCODE_BACK) mAbortQuery = true;
					return false;
				}
			});
			
			mProgressDialog.show();
				
			Thread GetWetter = new Thread()
			{
				@Override
				public void run() 
				{
					//Init Crosswind
					CrossWindDetector.Init(AviationWeather_AirportSelection.this);
					
					// Gives the worker thread a Looper, which any Handler created on this thread
					// needs.
					Looper.prepare();
					// Cleared on the worker, so a back press from an earlier query does not cancel
					// this one.
					mAbortQuery = false; 
					// The getter receives the resolved airports and the past-hour text. Everything
					// after the download happens in the DownloadCompleteListener below.
					mWeatherGetter = new AviationWeather_WeatherGetterNew(AviationWeather_AirportSelection.this
							, mWebView, Eingebene_Flughaefen, PastHour_Edit.getText().toString(),
							 new DownloadCompleteListener() {
						
						@Override
						public void DownloadCompleted(boolean success, ArrayList<WeatherData> results) 
						{
							if(!mAbortQuery)
							{
								if(mNotamCheckBox.isChecked())
								{
									// Command -2 retitles the still-open dialog while the NOTAM
									// fetch is handed to the UI thread.
									mProgressHandler.sendMessage(Tools.GetMsg(-2, "Downloading Notams"));
									
			            			// Notam_holen dismisses the dialog and drives the shared
			            			// WebView, so it must run on the main thread.
			            			AviationWeather_AirportSelection.this.runOnUiThread(new Runnable() {
										
										@Override
										public void run() 
										{
											Notam_holen(Eingebene_Flughaefen);
										}
									});
			            			
								}
								else 
								{
									// Command -1 dismisses the dialog before the display activity
									// is started.
									mProgressHandler.sendMessage(Tools.GetMsg(-1));
									WeatherIndication_starten(ActionList_Start);	
								}
							}
							else 
							{
								AviationWeather_AirportSelection.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() 
									{
										Toast.makeText(AviationWeather_AirportSelection.this, "Quwery aborted", Toast.LENGTH_SHORT).show();	
									}
								});
							}
						}
					});
				}
			};
			
			GetWetter.start();
		}
		
		//Notams holen
		private void Notam_holen(ArrayList<WeatherData> Stations)
		{		
			// Dismissed here, so the -1 message sent when NOTAMs arrive finds the dialog already
			// closed.
			mProgressDialog.dismiss();
			String stationstring = "";
			for(int zaehler=0;zaehler<Stations.size();zaehler++)
			{
				// For EDDF and EGLL this builds ",EDDF,EGLL"; substring(1) then drops the leading
				// comma. Wetter_holen only gets here with a non-empty list, so the substring has a
				// first character to drop.
				stationstring += "," + Stations.get(zaehler).Get_ICAO();
			}
			
			NotamWebViewPage.NotamsHolenNew(this, AviationWeather_AirportSelection.this, stationstring.substring(1), mWebView,new OnNotamRecieved() {
				
				@Override
				public void NotamRecieved(ArrayList<NotamResultListe> results,boolean startWeb) {
					
					// Opens the tab host with the NOTAM results, then dismisses the dialog through
					// the handler.
					Tabhost_starten(results);
					mProgressHandler.sendMessage(Tools.GetMsg(-1));
				}
			});
		}
		
		//Starte TabMenu um Notams und Wetter daten anzuzeigen
		private void Tabhost_starten(ArrayList<NotamResultListe> results)
		{
			// Carries the same two extras as the plain display, plus a "NotamIndication" bundle
			// with the results and the HTML-view flag.
			Intent intent = new Intent(AviationWeather_AirportSelection.this,WeatherNotamTabHostNew.class);
			intent.putExtra("Inhalt", Eingebene_Flughaefen);
			intent.putExtra("AutoSave", mAutoSaveChechBox.isChecked());
			
			Bundle bundle = new Bundle();   
			
			bundle.putSerializable("NotamResults", results);  
			bundle.putBoolean("WebView", mNotamHTMLCheckBox.isChecked());
			intent.putExtra("NotamIndication", bundle);
			
			startActivity(intent);
						
		}
		
//////////////////////////////////////////////////////////////////////////////////////////////////////////////		
//			LISTADAPTER
//////////////////////////////////////////////////////////////////////////////////////////////////////////////		
	private class myadapter extends BaseAdapter
	{	
		private Context mContext = null;
		private ArrayList<String> mInhalt = new ArrayList<String>();
		
		public myadapter(Context context,ArrayList<String> Inhalt)
		{
			this.mContext = context;
			this.mInhalt = Inhalt;
		}
		
	    public int getCount() {
	        return mInhalt.size();
	    }

	    public Object getItem(int i) {
	        return mInhalt.get(i);
	    }

	    public long getItemId(int i) {
	        // Every row reports id 0; the click handler uses the position, not the id.
	        return 0;
	    }

	    public View getView(int i, View view, ViewGroup viewgroup) 
	    {
	    	// A new TextView is built on every call, and the recycled view is ignored.
	    	TextView buffer = new TextView(mContext);
	    	String[] Code_city = mInhalt.get(i).split("#");
	    	
	    	try
	    	{
	    		// Shows only the text after '#'; an entry without it throws here and is shown as
	    		// an empty row.
	    		buffer.setText(Code_city[1]);
	    	}
	    	catch(Exception ex)
	    	{
	    		buffer.setText("");	    		
	    	}
	    	
	    	buffer.setTextColor(mContext.getResources().getColor(R.color.red));
	    	buffer.setPadding(3, 3, 3, 3);
	    	buffer.setTextSize(18);
	    
	    	buffer.setTypeface(Typeface.DEFAULT_BOLD);
	        return buffer;
	        
	        
	    }
	}
	
		
}
