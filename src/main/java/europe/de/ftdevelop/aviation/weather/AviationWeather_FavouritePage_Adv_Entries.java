/*
 * Shows the airports stored under one favourite header, received in the "Header" extra, as "Code
 * Airportname" rows. The user can add an airport by ICAO or IATA code or delete one with a long
 * click. Every change goes through DBPrefAdvance and then reloads the list with Tabelle_laden,
 * which also updates the count label. The sort direction is kept in a separate preferences file
 * from the favourites page and applies to each reload.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBPrefAdvance;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class AviationWeather_FavouritePage_Adv_Entries extends Activity
{
	private ListView mTabelle =	null;					// Tabelle, welches die Inhalte anzeigt
	
	private CheckBox mNotamCheckBox = null;
	private Button mAddAirportButton = null;
	private TextView mLabelView = null;
	
	/**
	 * Set once from the intent; every add, delete and reload uses it as the group key.
	 */
	private String mAktuellerHeader = "";								// Bezeichung der Gruppe, die gerade angezeigt wird
	private boolean mSortingIsAsc = true;
	
	private String Dateiname_Pref = "Pref_FavPageAdv_Entries";
	
	private AdapterView.OnItemLongClickListener ItemLongClick_Listener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			TextView textview = (TextView)((LinearLayout)view).getChildAt(0);                    
	        String Zeichenkette = textview.getText().toString();
	        
	        // Rows are "Code Airportname", so the first space-separated token is the code: "EDDF
	        // Frankfurt" gives "EDDF".
	        if(Tools.isLengthOrNulll(Zeichenkette))
	        	return false;
	        
	        String[] split = Zeichenkette.split(" ");
	        
	        if(Tools.isNotLengthOrNulll(split))
	        	Delete_Entry_Dialog(split[0]);
			
			return false;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
	    super.onCreate(savedInstanceState); 
	    Theme.ShowTheme(this);
	    // Reuses the favourites page layout; the NOTAM checkbox is hidden and the add-airport
	    // button is shown below.
	    setContentView(R.layout.aviationweather_favourite_page_adv);
		
		setTitle("Long Click or selection; menu for options");
		
		// Reads only the sort flag, so it can run before any view is found.
		Preference_lesen();
		
		mNotamCheckBox = (CheckBox)findViewById(R.id.FavAdvance_NotamW_WebView_Checkbox);
		mNotamCheckBox.setVisibility(View.INVISIBLE);
		
		mAddAirportButton = (Button)findViewById(R.id.FavAdvance_AddAirport_Button);
		mAddAirportButton.setVisibility(View.VISIBLE);
		mAddAirportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Airport_hinzufuegen_Dialog();
			}
		});
		
		mLabelView = (TextView)findViewById(R.id.FavAdvance_Count_Textview);
		mTabelle = (ListView)findViewById(R.id.FavAdvance_Tablle_Listview);
		
		try
		{mAktuellerHeader = getIntent().getStringExtra("Header");}
		catch(Exception ex)
		{}
		
		// A missing or empty header skips loading and leaves the list empty with a toast.
		if(mAktuellerHeader != null && mAktuellerHeader.length() > 0)
		{
			Tabelle_laden(mAktuellerHeader);
		}
		else
		{
			Tools.ExcepToast(this, "Entries colud not be read");
		}
		
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		
		menu.add(0, 300, 0, "Add new airport");
				
		return result;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		
		
		// Item 300 is added once in onCreateOptionsMenu, while item 200 is removed and re-added on
		// each open so its label tracks the sort direction without duplicating.
		menu.removeItem(200);
		if(mSortingIsAsc)
			menu.add(0, 200, 0, "Sorting: Asc");
		else
			menu.add(0, 200, 0, "Sorting: Desc");
		
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = super.onOptionsItemSelected(item);
		
		int id = item.getItemId();
		switch (id) {
		case 200:
			mSortingIsAsc = !mSortingIsAsc;
			Tabelle_laden(mAktuellerHeader);
			Preference_speichern();
			break;
		case 300:
			Airport_hinzufuegen_Dialog();
			break;
		}
		
		return result;
	}
    
    private void Tabelle_laden(String aHeader)
    {
    	DBPrefAdvance db = new DBPrefAdvance();
    	Cursor cursor = db.getEntries(aHeader, mSortingIsAsc);
    	
    	if(DB_Tool.CursorIsNullOrEmpty(cursor))
    	{
    		mLabelView.setText("Count: 0");
    		mTabelle.setAdapter(null);
    		db.close();
    		return;
    	}
    	
    	// Shows the count from the cursor before the rows are copied out.
    	mLabelView.setText("Count: " + String.valueOf(cursor.getCount()));
    	
        ArrayList<String> elementList = new ArrayList<String>();

        for (int i = 0; i < cursor.getCount(); i++) 
    	{
    		// Each row joins code and name with a single space; the long-click handler relies on
    		// this to recover the code.
    		String Zeile = DB_Tool.getString(cursor, "Code") + " " + DB_Tool.getString(cursor, "Airportname");
    		elementList.add(Zeile);

    		cursor.moveToNext();
    	}
        
        // The rows were copied into strings, so the cursor and database can close before the
        // ArrayAdapter is attached.
        DB_Tool.CloseCursor(cursor);
        db.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.aviationweather_favourite_page_adv_line, R.id.FavPageAdv_Tabelle_Line1, elementList);
        mTabelle.setAdapter(adapter);
        mTabelle.setOnItemLongClickListener(ItemLongClick_Listener);
    }
    
    private void Airport_hinzufuegen_Dialog()
    {
    	@SuppressWarnings("unused")
		InputBox box = new InputBox(this, "Enter new ICAO or IATA code", InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, new InputBox.OnInputBox_Input() {
			
			@Override
			public void onInputBox_Input(String input) {
				// The list reloads after every input, whether or not the insert succeeded.
				Airport_hinzufuegen(mAktuellerHeader, input);
				Tabelle_laden(mAktuellerHeader);
			}
		});
    }
    
    private void Airport_hinzufuegen(String aHeader, String aAirport)
    {
    	// Only 3-letter (IATA, such as "FRA") or 4-letter (ICAO, such as "EDDF") input is
    	// accepted, and "EDDFX" is rejected. The code is not checked against known airports.
    	if(aAirport.length() < 3 || aAirport.length() > 4)
    	{
    		Tools.ExcepToast(this, "Input was not an ICAO or IATA code! Please check.");
    		return;
    	}
    	
    	// The airport name is looked up from the code and stored next to it, so the list can show
    	// it without another lookup.
    	String airportname = DBCreator.getAirportname(this, aAirport);
    	
    	DBPrefAdvance db = new DBPrefAdvance();
    	
    	long res = db.insertHeader(aHeader, aAirport, airportname);
    	// A result above 0 counts as inserted; any other result gives no message.
    	if(res > 0)
    		Tools.ExcepToast(this, "Airport inserted");
    	
    	db.close();
    }
    
    private void Delete_Entry_Dialog(final String aEntry)
    {
    	@SuppressWarnings("unused")
		DialogBox box = new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Delete", "Do ypu want to delete this entry:\n\n" + aEntry, new DialogBox.OnOkButtonListener() {
			
			@Override
			public void OnOkButton_Listener() {
				Delete_Entry(mAktuellerHeader, aEntry);
			}
		});
    }
    
    private void Delete_Entry(String aHeader, String aEtry)
    {
    	DBPrefAdvance db = new DBPrefAdvance();
    	// Deletes by header and code; a count of 0 shows no message, and the list reloads either
    	// way.
    	long res = db.delete(aHeader, aEtry);
    	
    	if(res > 0)
    		Tools.ExcepToast(this, "Entry deleted");
    	
    	db.close();
    	
    	Tabelle_laden(mAktuellerHeader);
    }
    
    private void Preference_speichern()
	{
		SharedPreferences.Editor editor = getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE).edit();
		
		editor.putBoolean("Sorting", mSortingIsAsc);
		editor.commit();
	}
    
	private void Preference_lesen()
	{
		SharedPreferences sharedPreferences = getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE);

		mSortingIsAsc = sharedPreferences.getBoolean("Sorting", true);
	}
}
