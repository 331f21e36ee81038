/*
 * Lists the saved favourite groups (headers) from DBPrefAdvance and lets the user open, view,
 * rename, delete or back them up. A tap on a group loads its airport codes into Flughaefen, shows
 * a progress dialog and starts a worker thread that runs AviationWeather_WeatherGetterNew. When
 * that download completes, the indication page starts directly, or, if the NOTAM checkbox is
 * ticked, NOTAMs for the same airports are fetched through the shared WebView and the tab host
 * page starts. The static mProgressHandler lets the worker's callback retitle or close the static
 * mProgressDialog. Sort order and checkbox state persist in a private preferences file.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.Notam.NotamResultListe;
import europe.de.ftdevelop.aviation.weather.Notam.NotamWebViewPage;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.aviation.weather.database.DBPrefAdvance;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class AviationWeather_FavouritePage_Adv extends Activity
{
	
	private ListView mTabelle =	null;					// Tabelle, welches die Inhalte anzeigt
	private TextView mLabelView = null;
	private CheckBox mNotamCheckBox = null;
	
	/**
	 * Airports of the group being queried; Selektion_laden clears and refills it, and the same
	 * list is handed to the weather getter and later passed to the result pages.
	 */
	private ArrayList<WeatherData> Flughaefen = new ArrayList<WeatherData>();
	
	/**
	 * Sort direction for the header list; it is read from and written to preferences and toggled
	 * by menu item 200.
	 */
	private boolean mSortingIsAsc = true;
	/**
	 * Set by the back key while the progress dialog is shown; the download callback checks it to
	 * decide between showing results and an abort toast.
	 */
	private boolean mAbortQuery = false;							// Abfrage abbrechen Flag
	
	/**
	 * Created on the worker thread for each query; it receives Flughaefen and mWebView and reports
	 * back through DownloadCompleteListener.
	 */
	private AviationWeather_WeatherGetterNew mWeatherGetter = null;						// Instanz der Wetterklasse
	
	/**
	 * Webview fuer Notams
	 */
	private WebView mWebView = null;
	
	// Aktualisiert den Progress Dialog: arg1 >= 0 Nachricht, -2 Titel, -1 schliessen
	private static Handler mProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg == null) return;
			
			String nachricht = "";
			try{nachricht =(String) msg.obj;}catch(Exception ex){}	// Ignorieren
	        
	        // The message branch and the title branch both need a non-null obj, while close (-1)
	        // ignores obj.
	        if(msg.arg1 >= 0 && msg.obj != null)
	        	if(mProgressDialog != null)
	        		mProgressDialog.setMessage(nachricht);
	        
	        if(msg.arg1 == -2 && msg.obj != null)
	        	if(mProgressDialog != null)
	        		mProgressDialog.setTitle(nachricht);
	        
	        if(msg.arg1 == -1)
	        	if(mProgressDialog != null)
	        		mProgressDialog.dismiss();
		}
	};
	
	/**
	 * Static so the static handlers can reach it; each query replaces it with a new dialog.
	 */
	private static ProgressDialog		mProgressDialog = null;					// Progressdialog
	
	private static Handler progressHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            if(msg == null)
                return;
            String nachricht = "";
            try{
            	if(msg.obj != null)
            		nachricht = (String)msg.obj;
            }catch(Exception ex){}	// Ignorieren
            
            if(msg.arg1 >= 0 && msg.obj != null)
	        	if(mProgressDialog != null)
	        		mProgressDialog.setMessage(nachricht);
	        
	        if(msg.arg1 == -2 && msg.obj != null)
	        	if(mProgressDialog != null)
	        		mProgressDialog.setTitle(nachricht);
	        
	        if(msg.arg1 == -1)
	        	if(mProgressDialog != null)
	        		mProgressDialog.dismiss();
        }
	};
	
	private AdapterView.OnItemClickListener TabelleItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	        // Uses the row's first child, which holds the header text bound from the "Header"
	        // column, as the group key instead of the list position.
	        TextView textview = (TextView)((LinearLayout)view).getChildAt(0);                    
	        String Gruppenname = textview.getText().toString();
	        
	        Selektion_laden(Gruppenname);
		}
	};
	
	private AdapterView.OnItemLongClickListener TabelleLongClick_Listener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView textview = (TextView)((LinearLayout)view).getChildAt(0);                    
	        String Gruppenname = textview.getText().toString();
	        
	        LongClick_SelectionPicker(Gruppenname);
			return true;
		}
	};
	
	private String Dateiname_Pref = "Pref_FavPageAdv";
	    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 
        Theme.ShowTheme(this);
        setContentView(R.layout.aviationweather_favourite_page_adv);
                
        // Only above API 34 is the window drawn edge to edge; the root layout is then padded by
        // the system bar insets so the list is not hidden under the status and navigation bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.FavAdvance_roor_Layout);
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
		
		// The empty click listener leaves the checkbox state to be read only when a download
		// finishes and when preferences are saved.
		setTitle("Long Click or selection; menu for options");
		
		mLabelView = (TextView)findViewById(R.id.FavAdvance_Count_Textview);
		mTabelle = (ListView)findViewById(R.id.FavAdvance_Tablle_Listview);
		mTabelle.setOnItemClickListener(TabelleItemClick);
		mTabelle.setOnItemLongClickListener(TabelleLongClick_Listener);
		
		mNotamCheckBox = (CheckBox)findViewById(R.id.FavAdvance_NotamW_WebView_Checkbox);
		mNotamCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


			}
		});
		mNotamCheckBox.setText("Get Notams");
		
		// Must run after mNotamCheckBox is assigned, because it sets the checkbox state; the table
		// then loads in the restored sort order.
		Preference_lesen();
		Tabelle_laden();
    }
    
    @Override
	public void onStop() {
		super.onStop();
		
		// Saves the sort flag and the checkbox state each time the page leaves the screen.
		Preference_speichern();
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		
		// The menu is rebuilt on every open so that item 200's label matches the current sort
		// direction.
		menu.clear();
		
		if(mSortingIsAsc)
			menu.add(0, 200, 0, "Sorting: Asc");
		else
			menu.add(0, 200, 0, "Sorting: Desc");
		
		menu.add(0, 300, 0, "Backup");
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		
		int id = item.getItemId();
		switch (id) {
		case 200:
			// Flipping the flag and reloading resorts the headers at once; saving right away keeps
			// the choice even if onStop is not reached.
			mSortingIsAsc = !mSortingIsAsc;
			Tabelle_laden();
			Preference_speichern();
			break;
		case 300:
			Backup_starten();
			break;
		}
		
		return result;
	}
    
    private void Backup_starten()
    {
    	// Any failure to start the backup page is swallowed, so the menu item then has no visible
    	// effect.
    	try
    	{
    		Intent intent = new Intent(this, AviationWeather_Backup.class);
			intent.setAction(AviationWeather_Backup.ACTION_BACKUP_DB_FAV);
			intent.putExtra("DBName", DBPrefAdvance.DB_NAME);
			startActivity(intent);
    	}
    	catch(Exception ex)
    	{}
    }
    
    private void Tabelle_laden()
    {
    	DBPrefAdvance db = new DBPrefAdvance();
    	// getHeader returns the group names ordered by mSortingIsAsc.
    	Cursor cursor = db.getHeader(mSortingIsAsc);
    	
    	if(!DB_Tool.CursorIsNullOrEmpty(cursor))
	    {
	    	mLabelView.setText("Count: " + String.valueOf(cursor.getCount()));
	    	
	    	// SimpleCursorAdapter reads the rows straight from the cursor, so the cursor is not
	    	// closed here.
	    	SimpleCursorAdapter adapter = new SimpleCursorAdapter(	this, 
					R.layout.aviationweather_favourite_page_adv_line,
					cursor, 
					new String[] { "Header" }, 
					new int[] { R.id.FavPageAdv_Tabelle_Line1 });
	
			mTabelle.setAdapter(adapter);
	    }
	    else
	    {
	    	mLabelView.setText("Count: 0");	// Keine Favoriten vorhanden
	    	// An empty or null cursor clears the list rather than leaving the previous groups
	    	// visible.
	    	mTabelle.setAdapter(null);
	    }
    	
    	db.close();
    }
    
    private void LongClick_SelectionPicker(final String aHeader)
    {
    	String[] inhalt = new String[] {"View entries", "Delete Favourite", "Rename Favourite"};
    	
    	@SuppressWarnings("unused")
		SelectionPicker picker = new SelectionPicker(this, SelectionPicker.ItemTyp.NormalItem, inhalt, new SelectionPicker.OnSelectionSelected() {
			
			@Override
			public void onSelectionSelected(String Selection, int position) {
				// Positions 0, 1 and 2 match the order of the entries in inhalt.
				if(position == 0)
					View_FavEntries(aHeader);
				if(position == 1)
					Fav_Loeschen_Dialog(aHeader);
				if(position == 2)
					FavHeader_umbennen(aHeader);
			}
		});
    }
    
    private void Fav_Loeschen_Dialog(final String aHeader)
    {
    	@SuppressWarnings("unused")
		DialogBox box = new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Attention", "Do you want to delete this Favourite?\n\n" + aHeader, new DialogBox.OnOkButtonListener() {
			
			@Override
			public void OnOkButton_Listener() {
				FavHeader_loeschen(aHeader);
			}
		});
    }
    
    private void FavHeader_umbennen(final String aHeader)
    {
    	new InputBox(this, "New header name", aHeader, new InputBox.OnInputBox_Input() {
			
			@Override
			public void onInputBox_Input(String input) {
				// Empty input or a cancel with null does nothing; a result of 0 from RenameHeader
				// is treated as failure, and the list reloads in either case.
				if(input != null && input.length() > 0)
				{
					long res = DBPrefAdvance.RenameHeader(AviationWeather_FavouritePage_Adv.this, aHeader, input);
					if(res == 0)
						Tools.ExcepToast(AviationWeather_FavouritePage_Adv.this, "Header could not be renamed");
					Tabelle_laden();
				}
			}
		});
    }
    
    private void FavHeader_loeschen(final String aHeader)
    {
    	int anzahl = DBPrefAdvance.Delete(this, aHeader);
    	// The list reloads only when at least one row was removed; with a count of 0 no message is
    	// shown.
    	if(anzahl > 0)
    	{
    		Tools.ExcepToast(this, "Favourite was deleted");
    		Tabelle_laden();
    	}
    }
    
    private void View_FavEntries(String aHeader)
    {
    	Intent intent;
		intent = new Intent(this, AviationWeather_FavouritePage_Adv_Entries.class);
		intent.putExtra("Header", aHeader);
		startActivity(intent);
    }
    
    /**
     * Eintraege des Favoriten aus der Datenbank in die Liste übernehmen
     * 
     * @param aFlughaefen Zielliste
     * @param aHeader Name des Favoriten
     */
	private void Eingaben_holen(ArrayList<WeatherData> aFlughaefen, String aHeader)
	{
		DBPrefAdvance db = new DBPrefAdvance();
		Tools.a("Eingabe holen");
		// Entries come back in the same direction as the header list, so the result pages show the
		// airports in that order.
		Cursor cursor = db.getEntries(aHeader, mSortingIsAsc);
	    
	    if(DB_Tool.CursorIsNullOrEmpty(cursor))
	    {
	    	// Keine Eintraege vorhanden
	    	db.close();
	    	return;
	    }
	    
	    for (int i = 0; i < cursor.getCount(); i++) 
    	{
			try
			{
				String code = DB_Tool.getString(cursor, "Code");
				// Each stored code is turned into a WeatherData through the airport selection
				// lookup before it joins the list.
				WeatherData data = AviationWeather_AirportSelection.Get_Data(this, code);
				
				aFlughaefen.add(data);
				
				cursor.moveToNext();
			}
			catch(Exception ex)
			{}
		}
	    
	    DB_Tool.CloseCursor(cursor);
	    
	    db.close();
	}
	
	private void Selektion_laden(String aHeader)
	{
		// Without a network connection nothing is queued and no dialog is shown.
		if(!DFUE_Tool.DFUE_verfuegbar(this))
		{
			Toast toast = Toast.makeText(this, "No internet connection available", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		
		// Clearing first keeps airports of a previously opened group out of this query.
		Flughaefen.clear();
		Eingaben_holen(Flughaefen, aHeader);
		
		// A new WebView per query, built on the UI thread before the worker starts, since both the
		// weather getter and Notam_holen use it.
		mWebView = new WebView(this);
		
		mProgressDialog = new ProgressDialog(this);
	    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    mProgressDialog.setTitle(getResources().getString(R.string.ProgressPage_Title));
	    mProgressDialog.setIcon(getResources().getDrawable(R.drawable.acces));
	    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					mAbortQuery = true;
				}
				// Returning false lets the dialog handle back as well, so the dialog closes while
				// the flag marks the query as aborted.
				return false;
			}
		});
	    mProgressDialog.show();
		
		final Thread GetWetter = new Thread() 
        { 
			@Override 
            public void run() 
            {	
				CrossWindDetector.Init(AviationWeather_FavouritePage_Adv.this);
				
				// Prepares a Looper on the worker thread so that Handlers can be created on it
				// during the download.
				Looper.prepare();
				
				// The flag is cleared on the worker, after the dialog is shown, so an abort from
				// an earlier query does not carry over.
				mAbortQuery = false;
				
				mWeatherGetter = new AviationWeather_WeatherGetterNew(AviationWeather_FavouritePage_Adv.this, mWebView, Flughaefen, AviationWeather_AirportSelection.Get_PastHour(AviationWeather_FavouritePage_Adv.this), new AviationWeather_WeatherGetterNew.DownloadCompleteListener() {
					
					@Override
					public void DownloadCompleted(boolean aSuccess, final ArrayList<WeatherData> arrayList) {
						if(!mAbortQuery)
		        		{
							// The checkbox is read only when the download finishes, so ticking it
							// during the download still takes effect.
							if(mNotamCheckBox.isChecked())
							{	// Mit Notams
								mProgressHandler.sendMessage(Tools.GetMsg(-2, "Downloading Notams"));
								// Notam_holen uses the WebView and the dialog, so it is posted to
								// the UI thread instead of running in this callback.
								AviationWeather_FavouritePage_Adv.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Notam_holen(arrayList);
									}
								});
								
							}
							else
							{	// Ohne Notams
								mProgressHandler.sendMessage(Tools.GetMsg(-1));
								Intent intent = new Intent(AviationWeather_IndicationPage.ACTION_WEATHER_INDICATION);
				        		// Passes Flughaefen as a Serializable extra, which requires
				        		// WeatherData to be serializable.
				        		intent.putExtra("Inhalt", Flughaefen);
				        		intent.putExtra("AutoSave", AviationWeather_AirportSelection.GetAutoSave(AviationWeather_FavouritePage_Adv.this));
				        		startActivity(intent);
							}
		        		}
						else
						{
							AviationWeather_FavouritePage_Adv.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast toast = Toast.makeText(AviationWeather_FavouritePage_Adv.this, "Quwery aborted", Toast.LENGTH_SHORT);
									toast.show();
								}
							});
						}
					}
				});
            } 
        }; 

        GetWetter.start(); 
	}
	
	private void Notam_holen(final ArrayList<WeatherData> aData)
	{
		// The dialog is closed before the NOTAM page takes over; the close message sent later has
		// no further effect on it.
		mProgressDialog.dismiss();
    	
    	String Aiports = "";
    	// Builds a comma-led list and strips the first comma: for EDDF and EDDM it builds
    	// ",EDDF,EDDM" and sends "EDDF,EDDM". substring(1) requires at least one airport.
    	for(int i=0; i<aData.size(); i++)
    	{
    		Aiports += "," + aData.get(i).Get_ICAO();
    	}
		
		NotamWebViewPage.NotamsHolenNew(this, this, Aiports.substring(1), mWebView, new NotamWebViewPage.OnNotamRecieved() {
			
			@Override
			public void NotamRecieved(ArrayList<NotamResultListe> aNotamResults, boolean success) {
				
				// The tab host starts whatever the success flag says, with whatever results came
				// back.
				Tabhost_starten(aNotamResults);
				
				mProgressHandler.sendMessage(Tools.GetMsg(-1));
			}
		});
	}
	
	private void Tabhost_starten(ArrayList<NotamResultListe> aNotamResults)
	{
		Intent intent = new Intent(AviationWeather_FavouritePage_Adv.this, WeatherNotamTabHostNew.class);
		// Passes the full Flughaefen list, not only the airports that returned NOTAMs.
		intent.putExtra("Inhalt", Flughaefen);							// Airportliste
		intent.putExtra("AutoSave", AviationWeather_AirportSelection.GetAutoSave(AviationWeather_FavouritePage_Adv.this));

		Bundle b = new Bundle();										// Notam-Ergebnisse und Anzeigeart
		b.putSerializable("NotamResults", aNotamResults);
		b.putBoolean("WebView", true);									// aktuell immer unterstützung für Webview austatt native Anzeige
		intent.putExtra("NotamIndication", b);
		
		startActivity(intent);
	}
    
    private void Preference_speichern()
	{
		SharedPreferences.Editor editor = getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE).edit();
		
		editor.putBoolean("Sorting", mSortingIsAsc);
		editor.putBoolean("NotamCB", mNotamCheckBox.isChecked());
		// commit writes synchronously, so the values are stored before onStop returns.
		editor.commit();
	}
    
	private void Preference_lesen()
	{
		SharedPreferences sharedPreferences = getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE);

		mSortingIsAsc = sharedPreferences.getBoolean("Sorting", true);
		// The checkbox defaults to ticked when no value has been saved yet.
		mNotamCheckBox.setChecked(sharedPreferences.getBoolean("NotamCB", true));
	}
}
