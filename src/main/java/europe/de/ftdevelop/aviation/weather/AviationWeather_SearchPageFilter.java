/*
 * Lets the user narrow the airport table to rows whose ICAO, IATA or name column contains the
 * typed text, tick rows, and open the airport selection screen with either the ticked rows or all
 * listed rows. Each edit runs Filter_update, which queries the database through
 * Datenbank_abfragen, refills mAirportListe via AirportDaten_laden and installs a fresh
 * MeinAdapter over that same list. The adapter's checkboxes write straight into the AirportDaten
 * entries, so ticks stay in mAirportListe until a query with hits replaces its contents. An extra
 * SQL condition and the sort choice come from the "SearchPageFilter" bundle in the starting
 * intent.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

/**
 * Handles clicks for its three buttons itself; onClick tells them apart by comparing the view with
 * each stored button.
 */
public class AviationWeather_SearchPageFilter extends Activity  implements View.OnClickListener
{
	public static int REQUEST_AIRPORT_VIEW = 400;
	public static int REQUEST_FILTERPAGE_CALL = 400;
	
	private Spinner SpaltenSelection_Spinner = null;
	private EditText Eingabe = null;	
	private Button Ok_Button = null;
	private Button ShowAll_Button = null;	 
	private Button ShowSelected_Button = null; 
        
	ListView Tabelle = null;

	/**
	 * Raw SQL condition added with AND to every GLOB query; when empty, no extra condition and no
	 * ORDER BY are added and the title is not changed.
	 */
	String Hauptsuch_String = "";
	boolean Auswahl = false;
	
	/**
	 * Any positive value switches the sort to runway descending; Bundle.getInt yields 0 when the
	 * key is absent.
	 */
	int mRWYLength = 0;
	
	/**
	 * Shared with every MeinAdapter created here; AirportDaten_laden changes it in place, so an
	 * existing adapter sees new rows after notifyDataSetChanged.
	 */
	private ArrayList<AirportDaten> mAirportListe = new ArrayList<AirportDaten>();
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


		Theme.ShowTheme(this);       
        setContentView(R.layout.aviationweather_searchpage_filter);

		LinearLayout ROOT = findViewById(R.id.aviationweather_searchfilterpage_root);		
		// Only above UPSIDE_DOWN_CAKE the window draws edge to edge, and the root is padded by the
		// system bar insets so content stays clear of the status and navigation bars.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(ROOT, (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				return insets;
			});
		}
				
        // The starting intent must carry this bundle; without it totalextras is null and the
        // getString call throws.
        Bundle totalextras = getIntent().getBundleExtra("SearchPageFilter");
        Hauptsuch_String = totalextras.getString("Hauptsuch_String");
        
        try
        {
        	mRWYLength = totalextras.getInt("RWYLength");
        }
        catch (Exception e)
        {
        	
        }
        
        Tabelle = findViewById(R.id.SearchPageFilter_Tabelle_Listview);
        
        SpaltenSelection_Spinner = findViewById(R.id.SearchPageFilter_Spinner_Spinner);
        
        // The selected label is inserted verbatim as the column in the WHERE clause by
        // Datenbank_abfragen, so each entry must name a column of the main table.
        String [] Spaltennamen = new String [3];
        Spaltennamen[0] = "ICAO";
		Spaltennamen[1] = "IATA";    
		Spaltennamen[2] = "Airportname";		       
        
       	ArrayAdapter <String> Auswahlmoeglichkeiten = new ArrayAdapter <String> (this, android.R.layout.simple_spinner_item, Spaltennamen);
     	Auswahlmoeglichkeiten.setDropDownViewResource(R.layout.spinner_dropdown_item);
    	SpaltenSelection_Spinner.setAdapter(Auswahlmoeglichkeiten);     	
     	

        Ok_Button = findViewById(R.id.SearchPageFilter_Ok_Button);	
		Ok_Button.setOnClickListener(this);	

		ShowAll_Button = findViewById(R.id.AviationWeather_SearchPageFilter_ShowAll_Button);	
		ShowAll_Button.setOnClickListener(this);
        
                // With a theme type set, both show buttons shrink by 3 pixels from their current
                // text size.
                if (Theme.mThemeTyp!=null)
        {
            ShowAll_Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShowAll_Button.getTextSize() -3);
        }             
        
       	ShowSelected_Button = findViewById(R.id.AviationWeather_SearchPageFilter_ShowSelected_Button);	
		ShowSelected_Button.setOnClickListener(this);
                
        if (Theme.mThemeTyp!=null)
        {
            ShowSelected_Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ShowSelected_Button.getTextSize() -3);
        }           
        
		Eingabe = findViewById(R.id.SearchPageFilter_Eingabe_Textview);
		Eingabe.addTextChangedListener(Eingabe_Textwatcher);
		
		// First fill of the list before any typing; it must run after the spinner has its adapter,
		// because Filter_update reads the selected column.
		Filter_update("");
	}

	@Override
	public void onClick(View v)
	{		

		// Re-queries with the current column and text; since mAirportListe is refilled in place,
		// notifying the current adapter is enough. Changing only the spinner has no effect until
		// Ok or the next edit.
		if (v == Ok_Button)
		{			
			Datenbank_abfragen(SpaltenSelection_Spinner.getSelectedItem().toString(), Eingabe.getText().toString());
			((BaseAdapter) Tabelle.getAdapter()).notifyDataSetChanged();
		}
		
		if (v == ShowAll_Button)
		{
			Show_Airports_Filter(true);
		}
		
		if (v == ShowSelected_Button)
		{
			Show_Airports_Filter(false);
		}		
	}	
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    }	
    
	/**
	 * Collects ICAO codes with a trailing comma each, e.g. ticked EDDF and EDDM give "EDDF,EDDM,",
	 * and starts the selection screen in list mode with them as the Eingabe extra; pALL takes
	 * every listed row regardless of ticks, and nothing ticked gives an empty string.
	 */
	private void Show_Airports_Filter(boolean pALL)
	{		
		String Eingabe="";
		
		for (int i=0;i<mAirportListe.size();i++)
		{		
			if (mAirportListe.get(i).isChecked || pALL)
			{
				Eingabe += mAirportListe.get(i).ICAO + ",";
			}
		}
		
		Intent i = new Intent(this, AviationWeather_AirportSelection.class);
		i.setAction(AviationWeather_AirportSelection.ACTION_AIRPORTSELECTION_LISTSTART);
		i.putExtra("Eingabe", Eingabe);
		startActivity(i);
	}	
    
    /**
     * Every edit re-queries and also installs a new adapter, which rebuilds the visible rows from
     * mAirportListe.
     */
    private TextWatcher Eingabe_Textwatcher = new TextWatcher()
    {
	@Override
	public void afterTextChanged(Editable s)
	{		
		Filter_update(s.toString());
	}	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count){}
    };    
    
    /**
     * Replaces the list only when the cursor has at least one row; a null or empty cursor leaves
     * the previous entries and their ticks untouched. New entries start unticked, and each column
     * value passes through Code2.decode.
     */
    private void AirportDaten_laden(Cursor pCursor)
    {
		if (pCursor != null && pCursor.moveToFirst())
		{
			mAirportListe.clear();
			
		    while(pCursor.isAfterLast() == false)
		    {				
		    	AirportDaten Eintrag = new AirportDaten();

		    	Eintrag.IATA = Code2.decode(DB_Tool.getString(pCursor, DBCreator.KEY_IATA));
		    	Eintrag.ICAO = Code2.decode(DB_Tool.getString(pCursor, DBCreator.KEY_ICAO));
		    	Eintrag.Airporttname = Code2.decode(DB_Tool.getString(pCursor, DBCreator.KEY_AIRPORTNAME));
				
				mAirportListe.add(Eintrag);
		    	
			    pCursor.moveToNext();
		    }
		}     	
    }    
    
	private void Filter_update(String pSuchtext)
	{		
		Datenbank_abfragen(SpaltenSelection_Spinner.getSelectedItem().toString(), pSuchtext);
		
	   	MeinAdapter Adapter = new MeinAdapter(this, mAirportListe);	    	        	
    	Tabelle.setAdapter(Adapter);		
	}   
	
	/**
	 * Keeps a reference to the list it is given rather than a copy, so ticks and reloads are
	 * shared with mAirportListe.
	 */
	private class MeinAdapter extends BaseAdapter
	{
		
		private Context context=null;
		private ArrayList <AirportDaten> AirportListe=new ArrayList <AirportDaten>();
		
		public MeinAdapter (Context aContext, ArrayList <AirportDaten> pAirportListe)
		{
			context=aContext;
			AirportListe=pAirportListe;
		}		
		
		@Override
		public int getCount()
		{
			return (AirportListe.size());
		}

		@Override
		public Object getItem(int arg0)
		{
			return(AirportListe.get(arg0));				
		}

		@Override
		public long getItemId(int arg0)
		{
			return(0);
		}

		@Override
		public View getView(final int Position, View arg1, ViewGroup arg2)
		{			
			// A new row layout is inflated on every call and arg1 is not reused, so each row gets
			// fresh views and its own checkbox listener.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    RelativeLayout layout = (RelativeLayout)inflater.inflate(R.layout.aviationweather_searchpage_listviewitem, null);				    
		    		    
		    TextView Eigenschaften=layout.findViewById(R.id.SearchPageFilter_Listitem_ICAO);
		    Eigenschaften.setText(AirportListe.get(Position).ICAO);
		    
		    Eigenschaften=layout.findViewById(R.id.SearchPageFilter_Listitem_IATA);
		    Eigenschaften.setText(AirportListe.get(Position).IATA);		    

		    Eigenschaften=layout.findViewById(R.id.SearchPageFilter_Listitem_Name);
		    Eigenschaften.setText(AirportListe.get(Position).Airporttname);
		    
		    // The stored state is applied before the listener is attached, so restoring it does
		    // not write back into the list.
		    CheckBox CB = layout.findViewById(R.id.SearchPageFilter_Listitem_Checkbox);
		    
		    if (AirportListe.get(Position).isChecked)
		    {
		    	CB.setChecked(true);
		    }
		    else
		    {
		    	CB.setChecked(false);
		    }
		    
		    CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		    	{					
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The captured final Position ties the tick to the entry this row was built
					// for.
					AirportListe.get(Position).isChecked = isChecked;	
				}
			});	
		    
		    return(layout);
		}		
	}    

	/**
	 * One result row; isChecked is the only field the UI changes, and it is read by
	 * Show_Airports_Filter.
	 */
	public class AirportDaten
	{
		String ICAO = "";
		String IATA = "";
		String Airporttname = "";
		boolean isChecked = false;
	}
	
	/**
	 * Builds "<column> GLOB ?" with the text upper-cased in the app's locale, passed through
	 * Code2.code and wrapped in * so it matches anywhere in the value; e.g. column IATA and text
	 * "fra" give the argument "*" + Code2.code("FRA") + "*".
	 */
	private void Datenbank_abfragen(String pSpalte, String pSuchtext)
	{
		// A null text leaves the list and title as they are.
		if (pSuchtext == null)
		{
			return;
		}
				
		//GLOB ist case sensitive und hat als Sonderzeichen * ? 
		//oder
		//LIKE 'Hi _at' - Zeichen '_' ist 1 beliebiges Zeichen
		//% ist mehrere beliebige
		String Abfragestring = pSpalte + " GLOB ?"; 
		String [] Abfrageparameter = new String [] { "*" + Code2.code(pSuchtext.toUpperCase(Tools.GetLocale(this))) + "*" };
		
		Cursor cursor =  null;
		SQLiteDatabase db = null;
		
		try
		{
        	db = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);		
		}
		catch(Exception e)
		{
			
		}
        	
       	// If opening fails, the list keeps its previous rows.
       	if (db == null)
       	{
       		return;
       	}		
        	

   		// ORDER BY is only added together with Hauptsuch_String, so with an empty condition the
   		// database's own row order is used and the title stays unchanged.
   		if (Hauptsuch_String.length() != 0)
       	{
        	if (mRWYLength > 0)
        	{
        		Abfragestring += " AND " + Hauptsuch_String + " order by " + DBCreator.KEY_RUNWAY + " desc";	
        		setTitle("Sorted by RWY length");
        	}
        	else
        	{
        		Abfragestring += " AND " + Hauptsuch_String + " order by " + DBCreator.KEY_ICAO + " asc";	
        		setTitle("Sorted by ICAO Code");
        	}        		
       	}        			       	
		
		try
		{
			// Only the selection and its single argument are passed; null columns selects all, and
			// the ordering rides inside the selection string.
			cursor = db.query(DBCreator.mTablename_Main, null, Abfragestring, Abfrageparameter, null, null, null);		
			
			// With no hits AirportDaten_laden is skipped, so the previous rows remain on screen.
			if (DB_Tool.CursorIsNullOrEmpty(cursor))
			{
				return;
			}						
				
			AirportDaten_laden(cursor);
			
			// The database may already be closed by this point, which is why the finally block
			// checks isOpen again.
			if (db.isOpen())
			{
				db.close();
			}				
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			// Closed on every path, also after a search without hits or a failed query.
			DB_Tool.CloseCursor(cursor);
			if (db.isOpen())
			{
				db.close();
			}
		}
	}	
}
