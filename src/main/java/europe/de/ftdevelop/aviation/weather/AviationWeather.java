/*
 * Main launcher screen of the aviation weather app: it loads persisted settings, applies theme,
 * layout and background, and wires each home-screen button to the activity or picker it opens.
 * Most settings live in static fields that are read from and written back to the "MainPref" shared
 * preferences as a whole, so every settings change ends with a full save and often a restart of
 * this activity. onCreate also checks that the airport database exists, shows one-time notices,
 * moves old backup folders and requests storage permission on older Android versions. Option-menu
 * and settings-picker entries lead to backup, decoder, widget-cleanup and highlighting dialogs.
 */
package europe.de.ftdevelop.aviation.weather;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.AviationWeather_Backup.BackupTyp;
import europe.de.ftdevelop.aviation.weather.CrossWind.CrossWind_Mainpage;
import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder_IndicationPage;
import europe.de.ftdevelop.aviation.weather.Notam.NotamDB;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_FavouritePage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage;
import europe.de.ftdevelop.aviation.weather.Theme.ThemeTyp;
import europe.de.ftdevelop.aviation.weather.Volmet.HFVolmet;
import europe.de.ftdevelop.aviation.weather.Volmet.VolmetMain;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindSettingPage;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBPref;
import europe.de.ftdevelop.aviation.weather.database.DBPrefAdvance;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetGrund;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetKlein;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DialogBox.ButtonTyp;
import europe.de.ftdevelop.toolbox.DialogBox.OnCancelButtonListener;
import europe.de.ftdevelop.toolbox.DialogBox.OnOkButtonListener;
import europe.de.ftdevelop.toolbox.DiskTool;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.SelectionPicker.ItemTyp;
import europe.de.ftdevelop.toolbox.SelectionPicker.OnActualMultiSelectionSelected;
import europe.de.ftdevelop.toolbox.SelectionPicker.OnSelectionSelected;
import europe.de.ftdevelop.toolbox.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Activity whose onCreate reads preferences before anything else, because the theme, the choice of
 * layout and the background all depend on the values that were loaded.
 */
public class AviationWeather extends Activity{

	public static String ACTION_START = "europe.de.ftdevelop.aviation.weather.AviationWeather.ACTION_START";

	/**
	 * Persisted under "PermissionCheckLocation" and saved with the other settings; it is public
	 * and static, so it is shared with any code that reads
	 * AviationWeather.mPermissionCheck_Location.
	 */
	public static boolean mPermissionCheck_Location = true;

	/**
	 * Request code for the storage permission request in onCreate; onRequestPermissionsResult acts
	 * only on results carrying this code.
	 */
	private final int mPermissionRequest_Storage = 800;
	
	private LinearLayout mMainlayout = null;
	
	private Button ShowWeatherByCode = null;
	private Button ShowWeatherByFavourite = null;
	private Button ShowWeatherByName = null;
	private Button SnowtamDecoder_Button = null;
	private Button RecallWeather_Button = null;
	private Button Notam_Button = null;
	private Button mNotamFav_Button = null;
	private Button mVolmetButton = null;
	private Button mCrossWindButton = null;
	private Button mSettingButton = null;

	/**
	 * True selects the layout with buttons, false the desktop layout; it is toggled from the menu
	 * or the settings picker and only takes effect after the activity restarts.
	 */
	private boolean mUseButtonPage = false;
	
	/**
	 * Favourite page style: None means no choice has been made yet, so the next favourites request
	 * opens the choice dialog instead of a page.
	 */
	public static FavPageTyp mFavPageTyp =  FavPageTyp.Advance;
	public static BackgroundTyp mBackgroundTyp =  BackgroundTyp.Picture;
	/**
	 * Loaded from "ErsterStart"; since Preference_speichern always writes false for that key, this
	 * is true only until the first save has happened.
	 */
	public static boolean mIstErsterStart = true;

	/**
	 * Read from "WidgetUpdate"; every call to Preference_speichern stores true for that key, so
	 * any save on one launch keeps the widget notice from appearing on later launches.
	 */
	private boolean mWidgetUpdate_Shown = false;  
	
	/**
	 * Name of the preference file shared by the instance settings and the static
	 * SetOldDirectory/GetOldDirectory helpers.
	 */
	public static String  Dateiname_PreferenceMain = "MainPref";
	
	final int MENU_DATABASE_CREATOR = 110;
	final int MENU_SETTINGS = 120;
	
	public enum FavPageTyp {
		Normal,
		Advance,
		None,
	}
	
	public enum BackgroundTyp {
		Picture,
		Color,
	}
	
	private enum DecoderStartTyp {
		Metar,
		TAF,
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must come first: Theme.ShowTheme, the layout choice and the background check below all
		// read fields that this call fills.
		Preference_lesen();
		
		/// HINWEIS: unbedingt vor dem SetContentView starten
		Theme.ShowTheme(this);
		
		// erzeugt den Weather und Notam Ordner
		this.getExternalFilesDir("Weather");
		this.getExternalFilesDir("Notam");
		
		// The layout can only be chosen here, so toggling mUseButtonPage needs a restart of the
		// activity before it shows.
		if(mUseButtonPage == true)
			setContentView(R.layout.aviationweather_mainpage);			// mit Button
		else 
			setContentView(R.layout.aviationweather_mainpage_desktop);
		
		// Both layouts must contain this id, because the insets listener and the background change
		// below use it.
		mMainlayout  = findViewById(R.id.AviationWeather_MainPage_MainLayout_Layout);
		
		// Edge-to-Edge: Systemleisten als Padding berücksichtigen
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// Only on API levels above UPSIDE_DOWN_CAKE (34): the window draws behind the system
			// bars, and the listener pads the main layout by the bar insets so content is not
			// hidden under them.
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(mMainlayout, (v, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				// Returns the insets unconsumed, so child views still receive them.
				return windowInsets;
			});
		}
		
		// The Picture background comes from the layout itself; any other type removes it and puts
		// a plain color in its place.
		if(mBackgroundTyp != BackgroundTyp.Picture) 
		{
			mMainlayout.setBackgroundDrawable(null);
			mMainlayout.setBackgroundResource(R.color.gainboro);
		}
		
		// Title is the app name followed by the version string that Tools.GetVersion returns for
		// this package.
		this.setTitle(this.getResources().getString(R.string.app_name)+" "+Tools.GetVersion(this, this.getPackageName()));
		
		ShowWeatherByCode = (Button) this.findViewById(R.id.AviationWeather_MainPage_FindByCode_Button);
		ShowWeatherByCode.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AviationWeather.this, AviationWeather_AirportSelection.class);
        		// Launched with request code 0; onActivityResult only acts on code 32, so this
        		// result is ignored here.
        		startActivityForResult(intent, 0);
			}
		});
		
		ShowWeatherByFavourite = (Button) this.findViewById(R.id.AviationWeather_MainPage_Favourite_Button);
		ShowWeatherByFavourite.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				FavPage_abfragen(true);
			}
		});
		
		ShowWeatherByName = (Button) this.findViewById(R.id.AviationWeather_MainPage_Vicinity_Button);
		ShowWeatherByName.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AviationWeather.this, AviationWeather_SearchPageCode.class);
        		
        		Bundle b = new Bundle();
        		// The bound -200 lies below any valid decimal latitude (-90 to 90), so as a
        		// condition it excludes no real coordinate.
        		b.putString("Hauptsuch_String", "Latitude_dec > -200");
        		intent.putExtra( "SearchPageFilter", b);
        		startActivity(intent);
			}
		});
		
		
		SnowtamDecoder_Button = (Button) this.findViewById(R.id.AviationWeather_MainPage_SnowtamDecoder_Button);
		SnowtamDecoder_Button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				SnowtamDecoder_starten();
			}
		});
		
		RecallWeather_Button = (Button) this.findViewById(R.id.AviationWeather_MainPage_RecallSaved_Button);
		RecallWeather_Button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(AviationWeather.this, AviationWeather_WeatherRecall_Page.class));
			}
		});
		
		Notam_Button = (Button) this.findViewById(R.id.AviationWeather_MainPage_Notam_Button);
		Notam_Button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Notam_starten();
			}
		});
		
		mNotamFav_Button = (Button) this.findViewById(R.id.AviationWeather_MainPage_NotamFav_Button);
		mNotamFav_Button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(AviationWeather.this, Notam_FavouritePage.class));
			}
		});
		
		mVolmetButton = (Button) this.findViewById(R.id.AviationWeather_MainPage_Volmet_Button);
		mVolmetButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Volmet_starten();
			}
		});
		
		mCrossWindButton = (Button) this.findViewById(R.id.AviationWeather_MainPage_CrossWind_Button);
		mCrossWindButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(AviationWeather.this, CrossWind_Mainpage.class));
			}
		});
		
		mSettingButton = (Button) this.findViewById(R.id.AviationWeather_MainPage_Setting_Button);
		mSettingButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				Setting_Selektion();
			}
		});
		
		// On a fresh install the airport database is missing, so WidgetUpdate_pruefen returns
		// without marking the notice as shown; it runs before ErsterStart_pruefen, which may save
		// and thereby set "WidgetUpdate" to true.
		if(mWidgetUpdate_Shown == false) 
		{
			WidgetUpdate_pruefen();
		}
		ErsterStart_pruefen();
		// Comes after the first-start and widget checks, so on a first launch both still see a
		// missing database before the asset copy is attempted here.
		Database_pruefen();
		
		// Update Check
		Update.Updatecheck(this);
		
		Update_pruefen();
		
		// Permission Check
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			// Storage permissions are only requested on Android 9 (P) and lower; newer versions
			// skip this block entirely.
			if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED 
					|| ContextCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
	        	String[] permissionStorage = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	        	// The answer arrives in onRequestPermissionsResult with mPermissionRequest_Storage
	        	// (800) as the request code.
	        	ActivityCompat.requestPermissions(this,permissionStorage,mPermissionRequest_Storage);
	        }
        }
		
		//------------------
		// Wifi
		WifiUtil.SecheduleJob(this);
	}
	
	/**
     * Wird aufgerufen, wenn eine gestartete Activity beendet wird und Daten zurück liefert.
     * 
     * Beim Einspielen einer Sicherung wird die Wetter-Datenbank in den App-Ordner kopiert
     * 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only a successful result with request code 32 and non-null data triggers the copy; every
    	// other code or result is ignored.
    	if( resultCode == RESULT_OK) 
        {
        	switch (requestCode)
        	{
        		case 32:         // Sicherung einspielen
				//-----------------------
				{
					if (data != null) {
						// Copies the weather database from its location on external storage into
						// the app-specific "Weather" folder created in onCreate.
						DiskTool.copyFile(
								Environment.getExternalStorageDirectory().toString()+DBWeather.DB_PATH+"/"+DBWeather.DB_NAME,
								this.getExternalFilesDir("Weather")+"//"+DBWeather.DB_NAME);
					}
					break;
				}
        	}
        }
    	
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// The menu is cleared and rebuilt every time it is prepared, so the check mark of item 830
    	// always reflects the current mUseButtonPage.
    	boolean result = super.onPrepareOptionsMenu(menu);

    	// Menu zurücksetzen
    	menu.clear();

    	menu.add(0, 100, 0, "Set Background");
    	menu.add(0, 300, 0, "Backup");
    	menu.add(0, 600, 0, "Set Fav Page");
    	
    	SubMenu mehrSubMenu = menu.addSubMenu("More");
    	mehrSubMenu.add(0, 500, 0, "App Info");
    	mehrSubMenu.add(0, 700, 0, "Widget Fix");

    	
    	mehrSubMenu.add(0, 810, 0, "Metar Decoder");
    							
    	mehrSubMenu.add(0, 820, 0, "TAF Decoder");
    								
    	if(mUseButtonPage == true)
    		mehrSubMenu.add(0, 830, 0, "Use old mainpage").setCheckable(true).setChecked(true);
    	else 
    		mehrSubMenu.add(0, 830, 0, "Use old mainpage").setCheckable(true).setChecked(false);
    							
    	mehrSubMenu.add(0, 840, 0, "Reset airport db");
    	
    	mehrSubMenu.add(0, 850, 0, "Logcat");

    	return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean result = super.onOptionsItemSelected(item);

    	// Ids here must match those added in onPrepareOptionsMenu; the submenu items are
    	// dispatched through the same switch.
    	switch (item.getItemId()) 
    	{
	        case 100:      //  Hintergrund setzen
	        {
	        	SetBackground();
	        	break;
	        }
        
	        case 110:      //  DB Update 
	        {
	        	startActivity(new Intent(AviationWeather.this, AviationWeather_AutoRetrieval.class));

	        	break;
	        }
	        
	        case 200:      //  DB Check
	        {
	    		Check_Database();
	        	
	        	break;
	        }
	        
	        case 300:      //  Backup
	        {
	        	BackupDialog();
	        	break;
	        }
	        
	        case 500:      //  App Info
	        {
	        	Tools.InfoDialog(this, this.getPackageName());
	        	
	        	break;
	        }
	        
	        case 600:          // neuauswahl FavTyp
	        {
	        	// Setting the type to None forces FavPage_abfragen to show the choice dialog;
	        	// passing false means the chosen page is stored but not opened.
	        	mFavPageTyp = FavPageTyp.None;
	        	FavPage_abfragen(false);
	        	break;
	        }
	        
	        case 700:         // Widget Fix
	        {
	        	WidgetFix();
	        	break;
	        }
	        
	        case 810:         // Metar Decoder
	        {
	        	MetarInputBox(DecoderStartTyp.Metar);
	        	break;
	        }
	        
	        case 820:         // TAF Decoder
	        {
	        	MetarInputBox(DecoderStartTyp.TAF);
	        	break;
	        }
	        
	        case 830:        // Mainpapge Desktop (Menu) anbinden
	        {
	        	// The flag is saved before the restart so that the new instance's Preference_lesen
	        	// loads the toggled value.
	        	mUseButtonPage = !mUseButtonPage;
	        	Preference_speichern();
	    		Tools.restartMainactivity(this, this, AviationWeather.class);
	        	break;
	        }
	        
	        case 840:       // Airport Datenbank neu erstellen
	        {
	        	// Calls DB_Tool.DB_kopieren_Assest for the airport database path and name, the
	        	// same call Database_pruefen makes when the database is missing.
	        	DB_Tool.DB_kopieren_Assest(this, DBCreator.DB_Path, DBCreator.DB_Name);
	        	
	        	break;
	        }


	        case 850:        // Logcat anzeigen
			{
				startActivity(new Intent(AviationWeather.this, DBLogcatViewer.class));
				break;
			}

	        case 900:        // Theme setzen
	        {
	        	SetTheme();
	        	break;
	        }

    	}

    	return result;
    }

    /**
	 * Ergebnis der Speicher-Berechtigungsabfrage: Hinweis, ob die Erlaubnis erteilt wurde
	 * 
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    
	    // Results for any other request code are passed to the superclass only.
	    if(mPermissionRequest_Storage == requestCode) 
	    {
	    	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) 
	    	{
	    		Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
	    	} else {
	    		new DialogBox(this, "Information", "You may not be able to access the stored weather/notam reports");
	        }
	    }
	}
    
    private void Notam_starten() 
    {
        Intent intent = new Intent(AviationWeather.this, Notam_SettingPage.class);
		startActivity(intent);
    }
    
    private void Check_Database() 
    {
    	int anzahl = 0;

		String db_pfad = DBCreator.DB_Path;
		String db_name = DBCreator.DB_Name;

		// A null return means the database could not be opened; the method then ends silently.
		SQLiteDatabase datenbank = DB_Tool.Datenbank_oeffnen(db_pfad, db_name);

	    if (datenbank == null) 
	    	return;

		Cursor cursor = null;
		String tabellenName = DBCreator.mTablename_Main;

		try
		{
			// A failing query leaves the cursor null, and the check below then shows nothing.
			cursor = datenbank.query(tabellenName, null, null, null, null, null, null, null);
		} catch (Exception e)
		{}

		// An empty table makes moveToFirst return false, so no dialog appears in that case either.
		if (cursor != null && cursor.moveToFirst()) 
		{
			anzahl = cursor.getCount();

			if ((datenbank != null) || datenbank.isOpen()) 
				datenbank.close();

			String Nachricht = "Database has "+ String.valueOf(anzahl) + " of 7434 entries";
			
			new DialogBox(this, ButtonTyp.OK, "Database check", Nachricht, null);
		}
    	
    }
    
    /**
     * Marks the first start as done only once the airport database exists; on a launch without it,
     * nothing is changed or saved.
     */
    private void ErsterStart_pruefen() 
    {
    	if (DB_Tool.Database_available(DBCreator.DB_Path, DBCreator.DB_Name) == false)
    		return ;
    	else 
    	{
    		 mIstErsterStart = false;
    		 Preference_speichern();
    	}
    	
    }
    
    /**
     * Always returns true; when the airport database is missing it hands over to
     * DB_Tool.DB_kopieren_Assest.
     */
    private boolean Database_pruefen() 
    {
    	if (DB_Tool.Database_available(DBCreator.DB_Path, DBCreator.DB_Name) == false)
    		DB_Tool.DB_kopieren_Assest(this, DBCreator.DB_Path, DBCreator.DB_Name);
    	
    	return true;
    }
    
    private void BackupDialog() 
    {
      	String[] mBackupItems = {"Favourites", "Stored Weather", "Stored Notams", "Preferences"};
       	
		// Each position maps to one backup type; the labels above must stay in the same order as
		// the position checks.
		new SelectionPicker(this, ItemTyp.NormalItem, mBackupItems, new OnSelectionSelected() {
			
			@Override
			public void onSelectionSelected(String ItemName, int position) {
				if(position == 0)    // Favoriten
				{
					// With no favourite page chosen there is no favourites database to back up, so
					// the choice does nothing.
					if(mFavPageTyp == FavPageTyp.None)
					{
						return;
					}
					else if(mFavPageTyp == FavPageTyp.Normal)
					{
						// The old and new favourite pages keep separate databases, so the one
						// backed up follows the current mFavPageTyp.
						Backup_DB(DBPref.DB_NAME, BackupTyp.DB_FAV);
					}
					else if(mFavPageTyp == FavPageTyp.Advance)
					{
						Backup_DB(DBPrefAdvance.DB_NAME, BackupTyp.DB_FAV);
					}
				}

				if(position == 1)    // abgerufene Wetter
				{ 
					Backup_DB(DBWeather.DB_NAME, BackupTyp.DB_Weather);
				}
				
				if(position == 2)    // Notam
				{
			    	Backup_DB(NotamDB.DB_NAME, BackupTyp.DB_Notam);
				}

				if(position == 3)    // Einstellungen
				{
			    	Backup_Preference();
				}
			}
		});
    }
    
    // Backup Start Preference
    private void Backup_Preference() 
    {
    	try 
    	{
    		Intent backup = new Intent(AviationWeather.this, AviationWeather_Backup.class);
	        // The action tells AviationWeather_Backup to back up preferences; no database name
	        // extra is needed.
	        backup.setAction(AviationWeather_Backup.ACTION_BACKUP_PREF);
	        startActivity(backup);
    	} 
    	catch (Exception ex) 
    	{
		}
    }
    
    // Backup Start DB
    private void Backup_DB(String dbName, BackupTyp typ) 
    {
    	try 
    	{
			Intent backup = new Intent(AviationWeather.this, AviationWeather_Backup.class);
			// The action is taken from the backup type; a type other than the three checked leaves
			// the intent without an action.
			if(typ == BackupTyp.DB_FAV)
				backup.setAction(AviationWeather_Backup.ACTION_BACKUP_DB_FAV);
			if(typ == BackupTyp.DB_Weather)
				backup.setAction(AviationWeather_Backup.ACTION_BACKUP_DB_WEATHER);
			if(typ == BackupTyp.DB_Notam)
				backup.setAction(AviationWeather_Backup.ACTION_BACKUP_DB_NOTAM);
			
			// The backup activity receives the database file name under the "DBName" extra.
			backup.putExtra("DBName", dbName);
			startActivity(backup);
			
		} catch (Exception ex) {
		}
	}
    
    /**
     * Dialog wenn noch keine Listpage ausgewählt wurde
     * 
     */
    private void FavPage_Dialog()
    {
    	String headline = "Favorite Page";
    	String text = "Which page favourite page do you want to use?\n "
    			+ "You can change it at the main menu later on.\n\n"
    			+ "The items at the new style are sortable.";
    			
    	
    	 // "Old Style" leads to onOkListener (Normal) and "New style" to onCancellistener
    	 // (Advance); both save the choice.
    	 new DialogBox(this, ButtonTyp.Choice1Choice2, "Old Style", "New style", headline, text, onOkListener, onCancellistener);
    }
    
    /**
     * Three independent checks: while the type is still None, neither launch branch matches unless
     * a dialog listener has already changed the type.
     */
    private void FavPage_abfragen(boolean kommend_von_main)
    {
    	// Remembered for the dialog listeners, which only reopen the favourites page when the
    	// request came from the main button.
    	this.mFavPage_starten = kommend_von_main;

    	if (mFavPageTyp == FavPageTyp.None)
    		FavPage_Dialog();

    	if (mFavPageTyp == FavPageTyp.Advance)
    	{
    		Intent intent = new Intent(this, AviationWeather_FavouritePage_Adv.class);
    		startActivity(intent);
    	}

    	if (mFavPageTyp == FavPageTyp.Normal)
    	{
    		Intent intent = new Intent(this, AviationWeather_FavouritePage.class);
    		startActivity(intent);
    	}
    }
    
    /**
     * True only when FavPage_abfragen was last called from the favourites button, false when
     * called from the menu or the settings picker.
     */
    private boolean mFavPage_starten = false; 
    
    private OnOkButtonListener onOkListener = new OnOkButtonListener()
	{
		@Override
		public void OnOkButton_Listener()
		{
			// Normal is the old-style page, opened by the Normal branch of FavPage_abfragen.
			mFavPageTyp = FavPageTyp.Normal;

			Preference_speichern();

			// andere Page starten
			if(mFavPage_starten == true)
				ShowWeatherByFavourite.performClick();

		}
	};
	
	private OnCancelButtonListener onCancellistener = new OnCancelButtonListener()
	{
		@Override
		public void OnCancelButton_Listener()
		{
			// Advance is the new-style page with sortable items.
			mFavPageTyp = FavPageTyp.Advance;

			Preference_speichern();

			// andere Page starten
			if(mFavPage_starten == true)
				ShowWeatherByFavourite.performClick();

		}
	};
	
	private void Volmet_starten() 
    {
		String[] Items = new String[]{"Europe / North Africa Volmet", "HF Volmet"};
		new SelectionPicker(this, ItemTyp.NormalItem, Items, new OnSelectionSelected() 
		{
			@Override
			public void onSelectionSelected(String ItemName, int position) 
			{
				// Position 0 opens the regional Volmet screen and position 1 the HF Volmet screen;
				// other positions do nothing.
				if(position == 0)    // Europe / North Africa Volmet
					startActivity(new Intent(AviationWeather.this, VolmetMain.class));

				if(position == 1)    // HF Volmet
					startActivity(new Intent(AviationWeather.this, HFVolmet.class));
			}
		});
    }
    
    private void SnowtamDecoder_starten() 
    {
		// Passes Tools.Fremd_App_starten the action and package of a separate app together with a
		// message text for the user.
		Tools.Fremd_App_starten(this, "europe.de.ftdevelop.aviation.snowtamdecoder.ACTION_SNOWTAMDECODER", 
				"europe.de.ftdevelop.aviation.snowtamdecoder",
				"This function was moved for support reasons and a better user handling (own icon) to a stand-alone app.\n\n"
				+ "I'm sorry for the inconvenience.");
    }
    
    
    /**
     * Saves every setting at once, so all callers may change any field first and then call this
     * one method.
     */
    private void Preference_speichern() 
    {
    	
    	Editor einstellungen = getSharedPreferences(Dateiname_PreferenceMain, Context.MODE_PRIVATE).edit();
		
		einstellungen.putString("FavPage", mFavPageTyp.toString());
		einstellungen.putString("Background", mBackgroundTyp.toString());
		// These two keys are always written as constants, not from the fields, so any save marks
		// the widget notice as shown and the first start as done.
		einstellungen.putBoolean("WidgetUpdate", true);
		einstellungen.putBoolean("ErsterStart", false);
		
		einstellungen.putBoolean("ButtonPage", mUseButtonPage);

		// The theme lives in Theme.mThemeTyp, not in this class, but is stored in the same
		// preference file.
		einstellungen.putString("Theme", Theme.mThemeTyp.toString());
		
		einstellungen.putBoolean("MetarHightLight", Weather_HighLight.mMetar_HighLight);
		einstellungen.putBoolean("TAFHightLight", Weather_HighLight.mTAF_HighLight);
		einstellungen.putBoolean("NotamHightLight", Weather_HighLight.mNotam_HighLight);

		einstellungen.putBoolean("PermissionCheckLocation", mPermissionCheck_Location);
		
		// commit writes synchronously, so an activity restart directly after a save reads the new
		// values in Preference_lesen.
		einstellungen.commit();
    }
    
    private void Preference_lesen() 
    {
    	SharedPreferences einstellungen = getSharedPreferences(Dateiname_PreferenceMain, Context.MODE_PRIVATE);

    	// An unknown stored name makes Enum.valueOf throw; the exception is swallowed, the static
    	// fields keep their previous values, and a bad FavPage value also skips reading
    	// Background.
    	try
    	{
    		mFavPageTyp = Enum.valueOf(FavPageTyp.class, einstellungen.getString("FavPage", FavPageTyp.Advance.toString())); 
    		mBackgroundTyp = Enum.valueOf(BackgroundTyp.class, einstellungen.getString("Background", BackgroundTyp.Picture.toString())); 
    	}catch(Exception ex) { }
    	
    	// Defaults apply when a key has never been written, as on a fresh install: notice not
    	// shown, first start true, desktop layout, all highlighting on.
    	mWidgetUpdate_Shown = einstellungen.getBoolean("WidgetUpdate", false); 
    	mIstErsterStart = einstellungen.getBoolean("ErsterStart", true); 
    	
    	mUseButtonPage = einstellungen.getBoolean("ButtonPage", false); 

		mPermissionCheck_Location = einstellungen.getBoolean("PermissionCheckLocation", true);
		
		Weather_HighLight.mMetar_HighLight = einstellungen.getBoolean("MetarHightLight", true); 
		Weather_HighLight.mTAF_HighLight = einstellungen.getBoolean("TAFHightLight", true); 
		Weather_HighLight.mNotam_HighLight = einstellungen.getBoolean("NotamHightLight", true); 
		
		try
		{
			// A separate try, so a bad theme name leaves only the theme unchanged and does not
			// affect the settings read above.
			Theme.mThemeTyp = Enum.valueOf(ThemeTyp.class, einstellungen.getString("Theme", ThemeTyp.HoloLight.toString())); 
		}catch(Exception ex) { }
    }
    
    /**
     * Speichert, ob das alte Verzeichnis verwendet wird
     * 
     * @param context
     * @param flagNewDirectory
     */
    public static void SetOldDirectory(Context context, boolean flagNewDirectory) 
    {
    	// Stores the parameter as given under "OldDirectory"; the parameter name does not change
    	// what is written.
    	SharedPreferences.Editor einstellungen = context.getSharedPreferences(Dateiname_PreferenceMain, Context.MODE_PRIVATE).edit();
		einstellungen.putBoolean("OldDirectory", flagNewDirectory);
		einstellungen.commit();
    }
    
    public static boolean GetOldDirectory(Context context) 
    {
    	SharedPreferences einstellungen = context.getSharedPreferences(Dateiname_PreferenceMain, Context.MODE_PRIVATE);
    	// Returns false when the key has never been saved.
    	return einstellungen.getBoolean("OldDirectory", false); 
    }
    
    
    /**
     * Moves backups from /Aviation_Weather/Backup_Pref/ on external storage to
     * /AviationApps/AviationWeather/Backup_Pref/; it does nothing when the old folder is absent.
     */
    private void Update_pruefen() 
    {
    	// prüft ob ein oder mehrer Verzeichnissr vorhanden sind
		if(DiskTool.isDirectoryAvailable(Environment.getExternalStorageDirectory().getPath()+"/Aviation_Weather/Backup_Pref/", false) == true)
		{
			String od = Environment.getExternalStorageDirectory().getPath()+"/Aviation_Weather/Backup_Pref/";
			// erzeugt den neuen Ordner							AviationWeather
			DiskTool.isDirectoryAvailable(Environment.getExternalStorageDirectory().getPath()+"/AviationApps/AviationWeather/Backup_Pref/", true);
			
			String nd = Environment.getExternalStorageDirectory().getPath()+"/AviationApps/AviationWeather/Backup_Pref/";
			
			// Each entry of the old folder is treated as one backup folder; a null list
			// (unreadable folder) skips the whole move.
			String[] fExistingDirs = new File(od).list();
			
			if(fExistingDirs != null)
			{
				for(int i = 0; i < fExistingDirs.length; i++)
				{
					// The target subfolder is created before any file is copied into it.
					DiskTool.isDirectoryAvailable(nd+fExistingDirs[i], true);
					
					String[] fExistingPrefs = new File(od+fExistingDirs[i]).list();
					if(fExistingPrefs == null) continue;	// a plain file, not a backup folder: left where it is

					for(int u = 0; u < fExistingPrefs.length; u++)
					{
						File oldFile = new File(od+fExistingDirs[i]+"/"+fExistingPrefs[u]);
						
						// Each file is copied, then its old copy is deleted, so a completed run
						// empties the old subfolder and lets the folder delete below succeed.
						DiskTool.copyFile(oldFile, new File(nd+fExistingDirs[i]+"/"+fExistingPrefs[u]));
						oldFile.delete();
					}
					
					// Altne Ordner löschen
					new File(od+fExistingDirs[i]).delete();
				}
			}
			
			// vorsichtshalber sind die Ordner gelöscht
			new File(Environment.getExternalStorageDirectory().getPath()+"/Aviation_Weather/Backup_DB/").delete();
			// File.delete removes a directory only when it is empty, so old folders that still
			// hold files stay in place.
			new File(Environment.getExternalStorageDirectory().getPath()+"/Aviation_Weather/Backup_Pref/").delete();
			new File(Environment.getExternalStorageDirectory().getPath()+"/Aviation_Weather/").delete();
		}
    }
    
    /**
     * One input dialog serves both decoders; startTyp decides which one receives the entered text.
     */
    private void MetarInputBox(DecoderStartTyp startTyp)
    {
    	String title = "Enter or paste weather text";
    	new InputBox(this, title, new InputBox.OnInputBox_Input() 
    	{
			
			@Override
			public void onInputBox_Input(String metar) 
			{
				// The two checks cover both enum values, so any entered text goes to exactly one
				// decoder.
				if(startTyp == DecoderStartTyp.Metar)
					MetarDecoder_starten(metar);
				if(startTyp == DecoderStartTyp.TAF)
					TAFDecoder_starten(metar);
			}
		});
    }
    
    private void MetarDecoder_starten(String metar) 
    {
    	try 
    	{
    		Intent intent = new Intent(this, AviationWeather_MetarDecoderPage.class);

    		intent.setAction(AviationWeather_MetarDecoderPage.ACTION_DECODE_WEATHER);    
    		// The airport is left empty because the text is typed by the user and comes from no
    		// stored airport.
    		intent.putExtra("Airport", "");
    		intent.putExtra("Metar", metar);
    		
    		startActivity(intent);
		} catch(Exception ex) { }
    }
    
    private void TAFDecoder_starten(String taftstext)
    {
    	try
    	{
		// The TAF decoder takes the raw text under the "Weather" extra and needs no action.
		Intent intent = new Intent(this, TAFDecoder_IndicationPage.class);

		intent.putExtra("Weather", taftstext);
		
		startActivity(intent);
    	} 
    	catch(Exception ex) { }
    }
    
    /**
     * Shows the widget notice only when the airport database already exists; otherwise it returns
     * early and saves nothing.
     */
    private void WidgetUpdate_pruefen() 
    {
    	
    	// beim ersten start noch keine alten Geräte/Widets Infos zu add. Nachfragen da nicht vorhanden
    	if(DB_Tool.Database_available(DBCreator.DB_Path, DBCreator.DB_Name) == false)
			return ;
		else
		{
			String headline = "Update";
			String text = "If you use the a widget and you have a problem with a draining battery please try the 'Widget Fix' function at tzhe main menu (menu button).\n\n"
					+ "Please delete the widgets before!";

			new DialogBox(this, headline, text);
		}
    	
    	// Saving writes "WidgetUpdate" as true, so the notice is not shown again on later
    	// launches.
    	mWidgetUpdate_Shown = true;
    	Preference_speichern();
    }
    
    private void WidgetFix()
    {
    	String headline = "Widget Fix";
		String text = "Before you use this functionn please delete all Aviation Weather widgets!\n\n"
				+ "Do you want to continue?";
		
		OnOkButtonListener mOK = new OnOkButtonListener()
		{
			@Override
			public void OnOkButton_Listener() 
			{
				Widget_update();
			}
		};

		// Widget_update only runs after the user confirms with Yes.
		new DialogBox(this, ButtonTyp.YesNO, headline, text, mOK);
    }

    // Widjet beenden
    private void Widgte_loeschen(int widgetID) 
    {
    	// Package, action and data must match the intent used when the widget's alarm was set,
    	// because AlarmManager.cancel only removes alarms whose PendingIntent is equivalent;
    	// extras are not part of that comparison.
    	Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		// The widget id in the URI path gives each widget its own data, so only this widget's
		// alarm matches; for id 12 the path ends in "/widget/id/12".
		Uri data = Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(widgetID));
		intent.setData(data);
		
		// FLAG_IMMUTABLE is required for PendingIntents on newer Android versions;
		// FLAG_UPDATE_CURRENT reuses a matching existing one.
		PendingIntent operation = PendingIntent.getBroadcast( this, 0, intent,  PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(operation);

		//-------------------
		// löscht die Werte
		
    	SharedPreferences wetter_preferences = getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
		// Removes all per-widget keys, each of the form "<name>-<widgetID>", from
		// "ImagesWidgetPrefs".
		Editor einstellungen = wetter_preferences.edit();
		
		// For id 12 this removes "UpdateRate-12"; Widget_update finds widgets by exactly this key
		// pattern.
		einstellungen.remove(String.format("UpdateRate-%d", widgetID));
		einstellungen.remove(String.format("Time_1-%d", widgetID));
		einstellungen.remove(String.format("Time_2-%d", widgetID));
		einstellungen.remove(String.format("Aiport-%d", widgetID));
		einstellungen.remove(String.format("Wetter-%d", widgetID));
		einstellungen.remove(String.format("Textsize-%d", widgetID));
		einstellungen.remove(String.format("Textcolor-%d", widgetID));
	
		einstellungen.commit();
    }
    
    /**
     * Finds every widget that still has settings by its "UpdateRate-<id>" key, then cancels its
     * alarm and deletes its settings.
     */
    private void Widget_update()
    {
    	SharedPreferences einstellungen = getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
        // Reads every entry of the widget preference file, not only the update-rate keys.
        Map<String, ?> settings = einstellungen.getAll();
        String[] SettingsKey = settings.keySet().toArray(new String[]{});
        
        ArrayList<String> SettingsList = new ArrayList<String>(); 
        
        for(int i = 0; i < SettingsKey.length; i++)
        {
        	try
        	{
        		// Splits on "-"; "UpdateRate-12" gives ["UpdateRate", "12"]; a matching key
        		// without "-" throws at teile[1], and the exception skips that key.
        		String[] teile = SettingsKey[i].split("-");
            	
            	if(teile[0].contains("UpdateRate") == true)
            		SettingsList.add(teile[1]);
        	} 
        	catch(Exception ex) { }
    	}
        
        // wenn zurückkehrt wird nichts gefunden
        if(SettingsList.size() == 0)
    		return;
        
        // Sorting is on strings, so "12" comes before "3"; the order does not change the result,
        // because each id is handled on its own.
        Collections.sort(SettingsList);
        
        for(int i = 0; i < SettingsList.size(); i++)
        {
        	// Text that does not parse gives -1, and such entries are skipped.
        	int appWidgetId = Tools.ParseInt(SettingsList.get(i), -1);
        	if(appWidgetId > -1)
        		Widgte_loeschen(appWidgetId);
        }
    }
    
    /**
     * Positions 0 to 7 mean the same in both lists; only the desktop list has an item 8 (Logcat),
     * and item 6 is labelled for the layout it switches to.
     */
    private void Setting_Selektion() 
    {
    	String[] mMainSettingItems;
    	
    	if(mUseButtonPage == true)
    		mMainSettingItems = new String[]{"X-Wind Setting", "Set Theme", "Set Background", "Backup", "Set Favouritepage", "Highlighting", "Mainpage with icons","Open Option Menu"};
    	else 
    		mMainSettingItems = new String[]{"X-Wind Setting", "Set Theme", "Set Background", "Backup", "Set Favouritepage", "Highlighting", "Mainpage without icons","Open Option Menu", "Logcat"};

    	new SelectionPicker(this, ItemTyp.NormalItem, mMainSettingItems, new OnSelectionSelected() {
			
			@Override
			public void onSelectionSelected(String selection, int position) 
			{
				if(position == 0)   // CrossWind Setting
				{
					startActivity(new Intent(AviationWeather.this, CrossWindSettingPage.class));
				}
				
				if(position == 1)   // Themen
				{
					SetTheme();
				}
				
				if(position == 2)   // Hintergrund
				{
					SetBackground();
				}

				if(position == 3)   // Backup
				{
					BackupDialog();
				}

				if(position == 4)   // Funktionspage
				{
					// neuauswahl FavTyp
		        	mFavPageTyp = FavPageTyp.None;
		        	FavPage_abfragen(false);
				}
				
				if(position == 5)   // HighLighting
				{
					HightLighting_Selection();
				}	
				
				if(position == 6)   // Main_Page ändern
				{
					// Mainpapge (Menu oder Button)
		        	mUseButtonPage = !mUseButtonPage;
		        	Preference_speichern();
		    		// Same toggle, save and restart sequence as menu item 830.
		    		Tools.restartMainactivity(AviationWeather.this, AviationWeather.this, AviationWeather.class);
				}

				if(position == 7)   // Menu open
				{
				    openOptionsMenu();
				}

				// Reachable only from the desktop list, which has nine entries.
				if(position == 8)   // Logcat
				{

					startActivity(new Intent(AviationWeather.this, DBLogcatViewer.class));
				}
			}
		});
    }
    
    /**
     * Multi-selection preset with the current flags; the order Metar, TAF, Notam must match the
     * indexes read back in the listener.
     */
    private void HightLighting_Selection()
    {
    	final String[] mMsg = new String[]{"Metar", "TAF", "Notam"};
    	final boolean[] mSelect = new boolean[]{Weather_HighLight.mMetar_HighLight, Weather_HighLight.mTAF_HighLight, Weather_HighLight.mNotam_HighLight};
    	
    	String headline = "HighLighting";

    	new SelectionPicker(this, mMsg, mSelect, headline, new OnActualMultiSelectionSelected() {
			
    		
			@Override
			public void onActualMultiSelection(String[] ItemName, boolean[] SelectedItems) 
			{
				// Updates and saves only when at least three selections are returned; otherwise
				// the flags stay as they were.
				if(SelectedItems != null && SelectedItems.length >=3)
				{
					Weather_HighLight.mMetar_HighLight = SelectedItems[0];
					Weather_HighLight.mTAF_HighLight = SelectedItems[1]; 
					Weather_HighLight.mNotam_HighLight = SelectedItems[2]; 
					Preference_speichern();
				}
			}
		});
    }
    
    /**
     * Changing the theme needs a restart, since Theme.ShowTheme is only applied in onCreate before
     * the layout is set.
     */
    private void SetTheme() 
    {
    	String [] Themes = new String[]{"None", "Holo", "Holo Light", "Holo Light w/o Bar", "Holo Light dark bar"};
    	
		new SelectionPicker(this, ItemTyp.NormalItem, Themes, new OnSelectionSelected() {
			
			@Override
			public void onSelectionSelected(String ItemName, int position) 
			{
				// The positions follow the label order of Themes; a position outside 0 to 4 keeps
				// the current theme but still saves and restarts.
				if(position == 0)
					Theme.mThemeTyp = ThemeTyp.None;
				if(position == 1)
					Theme.mThemeTyp = ThemeTyp.Holo;
				if(position == 2)
					Theme.mThemeTyp = ThemeTyp.HoloLight;
				if(position == 3)
					Theme.mThemeTyp = ThemeTyp.HoloLightWithOutBar;
				if(position == 4)
					Theme.mThemeTyp = ThemeTyp.HoloLightDarkActionBar;
				
				Preference_speichern();
				
				// ActionBar und Themen setzen
				Tools.restartMainactivity(AviationWeather.this, AviationWeather.this, AviationWeather.class);
			}
		});
    }
    
    /**
     * The background is only chosen in onCreate, so a restart follows the save.
     */
    private void SetBackground() 
    {
    	String [] BackgroundItems = new String[]{"Picture", "Light gray"};
    	
		new SelectionPicker(this, BackgroundItems, new OnSelectionSelected() 
		{
			@Override
			public void onSelectionSelected(String ItemName, int position) 
			{
				if(position == 0)
				{
					mBackgroundTyp = BackgroundTyp.Picture;
				}

				if(position == 1)
				{
					mBackgroundTyp = BackgroundTyp.Color;
				}
				
				// Runs for any position; an unmatched one leaves mBackgroundTyp unchanged but
				// still saves and restarts.
				Preference_speichern();
				
				Tools.restartMainactivity(AviationWeather.this, AviationWeather.this, AviationWeather.class);
			}
		});
    }
}
