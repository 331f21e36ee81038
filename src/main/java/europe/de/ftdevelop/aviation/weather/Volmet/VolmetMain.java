/*
 * Lists Volmet senders with their frequency and, under each, the airports they serve that match
 * the filter. Each filter change loads one cursor row per sender through getSender. Binding a row
 * then runs getAirports for that sender with the same filter and fills a nested layout. Any
 * exception while building the list is treated as a missing database: it is copied from assets and
 * the list rebuilt after the dialog's OK.
 */
package europe.de.ftdevelop.aviation.weather.Volmet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;

public class VolmetMain extends Activity 
{
	private ListView mTabelle = null;
	private EditText mFilterEdit = null;
	private Button   mSearchButton = null;
	
	
	/**************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);
		
		setContentView(R.layout.volmet_layout);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			RelativeLayout root = findViewById(R.id.volmet_root);
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

			ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) ->{
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				return windowInsets;
			});
		}
		
		// Suchbutton
		mSearchButton = (Button)this.findViewById(R.id.Volmet_Search_Button);
		// The button is hidden because the list already refreshes on every text change. Its click
		// handler remains wired.
		mSearchButton.setVisibility(View.GONE);
		mSearchButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v)
			{
				Tabelle_updaten();
			}
		});
		
		// Eingabe
		mFilterEdit = (EditText)this.findViewById(R.id.Volmet_FilterEdit_EditText);
		mFilterEdit.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable s) 
			{
				Tabelle_updaten();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		
		// Tabelle
		mTabelle = (ListView)findViewById(R.id.Volmet_Tabelle_ListView);
		// Runs only after the list view is found, since Tabelle_updaten sets its adapter.
		Tabelle_updaten();
		
		
		
	}
	
	/**************************************************************************/
	private void Tabelle_updaten()
	{
		try
		{
			DBVolmet dbvolmet = new DBVolmet(this);
			// An empty filter becomes "%%", listing every sender with a non-null ICAO or
			// Airportname.
			Cursor cursor = dbvolmet.getSender(mFilterEdit.getText().toString());
			
			MeinAdapter mAdapter = new MeinAdapter(this, cursor, 0);
			mTabelle.setAdapter(mAdapter);
			dbvolmet.close();
		}
		catch (Exception ex)
		{
			// Any exception here, not only a missing file, triggers the copy and the dialog. For
			// example, a null database makes rawQuery throw a NullPointerException that ends up
			// here.
			Datenbank_neu_installieren();
		}
	}
	
	/**************************************************************************/
	private void Datenbank_neu_installieren()
	{
		DB_Tool.DB_kopieren_Assest(this, DBVolmet.DB_PATH, DBVolmet.DB_NAME);
		Datenbank_Dialog();
	}
	
	/**************************************************************************/
	private void Datenbank_Dialog()
	{
		new DialogBox(this, "Information", "First start.\nVolmet database will now be installed.", new DialogBox.OnOkButtonListener() 
		{
			@Override
			public void OnOkButton_Listener() 
			{
				// If the retry throws again, the copy and dialog repeat.
				Tabelle_updaten();
			}
		});
	}
	
	/**************************************************************************/
	public class MeinAdapter extends CursorAdapter 
	{
	    public MeinAdapter(Context context, Cursor cursor, int flags) 
	    {
	        // Flags 0 registers no observer or auto-requery.
	        super(context, cursor, flags);
	    }
	    
	    /**********************************************************************/
	    private LinearLayout GetAirports(Context context, View view,String Sender)
	    {
	    	DBVolmet dbvolmet = new DBVolmet(context);
	    	// Opens and closes a connection on every bind. It matches the sender exactly, ignoring
	    	// case, and reads the filter text at bind time, so the airports follow the same filter
	    	// as the sender list.
	    	String[] Airports = dbvolmet.getAirports(DBVolmet.KEY_SENDER, Sender, mFilterEdit.getText().toString());
	    	dbvolmet.close();
	    	LinearLayout LinearLayoutTable = (LinearLayout)view.findViewById(R.id.Volmet_Table_Freq_Layout);
	    	// Bound views are recycled, so clearing first stops airports of an earlier sender from
	    	// staying in the row.
	    	LinearLayoutTable.removeAllViews();
	    	
	    	for (int i=0; i < Airports.length; i++)
	    	{
	    		// Gives [sender, freq, icao, airportname], for example "S_F_EDDF_Name" gives
	    		// Row[2] "EDDF". Only indexes 2 and 3 are shown.
	    		String[] Row = Airports[i].split("_");
	    		
	    		LayoutInflater li;
				li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row view is inflated for each airport, with a null parent.
				LinearLayout Row_View = (LinearLayout)li.inflate(R.layout.volmet_table_apvalues_layout, null);
				
				TextView mTextview = (TextView)Row_View.findViewById(R.id.Volmet_Table_ICAO_Textview);
				mTextview.setText(Row[2]);
				mTextview = (TextView)Row_View.findViewById(R.id.Volmet_Table_Aiportname_Textview);
				mTextview.setText(Row[3]);
	    			    		
	    		LinearLayoutTable.addView(Row_View);
	    	}
	    	

	    	return LinearLayoutTable;
	    }
	 
	    
	    /**********************************************************************/
	    @Override
	    public void bindView(View view, Context context, Cursor cursor) 
	    {
	        // Sender
	        TextView tv = (TextView) view.findViewById(R.id.Volmat_Table_Header_Sender_Textview);
	        // Columns are looked up by name in the grouped sender row.
	        tv.setText(cursor.getString(cursor.getColumnIndex(DBVolmet.KEY_SENDER)));

	        // Freq
	        tv = (TextView) view.findViewById(R.id.Volmat_Table_Header_Freq_Textview);
	        tv.setText(cursor.getString(cursor.getColumnIndex(DBVolmet.KEY_FREQ)));

	        // Airports
	        GetAirports(context, view, cursor.getString(cursor.getColumnIndex(DBVolmet.KEY_SENDER)));
	    }

	    @Override
	    public View newView(Context context, Cursor cursor, ViewGroup parent) 
	    {
	    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// One table layout is inflated per sender row, and bindView then fills its header and
	    	// airport list.
	    	LinearLayout Table = (LinearLayout) inflater.inflate(R.layout.volmet_table_layout, null);
	        return Table;
	    }
	}
}
