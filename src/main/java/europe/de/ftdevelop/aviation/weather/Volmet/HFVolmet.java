/*
 * Lets the user search the HF Volmet list by city and open a page for one station. On create, it
 * copies the database in if it cannot be opened, then wires the input field and list. Each text
 * change runs the city query through a fresh DBHFVolmet and replaces the list adapter. Tapping a
 * row passes that row's station text as the "Station" extra to HFVolmet_StationPage.
 */
package europe.de.ftdevelop.aviation.weather.Volmet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;

public class HFVolmet extends Activity 
{
	private EditText mEingabeEdit = null; 
	private ListView mTabelle = null;

	/**************************************************************************/
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);
		setContentView(R.layout.volmet_hf_layout);

		// Only above API 34 does the layout draw edge to edge. There the root is padded by the
		// system bar insets, so content stays clear of the status and navigation bars.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			LinearLayout root = findViewById(R.id.hf_volmet_root);
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

			ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) ->{
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				// Returning the insets unconsumed lets child views still receive them.
				return windowInsets;
			});
		}

		setTitle("Click on item for station view");
		
		// Datenbank installiert?
		if (DBHFVolmet.DBExits(this)==false)
		{
			// The copy is followed by a dialog whose OK refreshes the list.
			Datenbank_neu_installieren();
		}
		
		// Eingabefeld
		mEingabeEdit = (EditText)findViewById(R.id.HFVolmet_Eingabe_Edit);
		mEingabeEdit.addTextChangedListener(textwatcher);
		
		
		//Tabelle
		mTabelle = (ListView)findViewById(R.id.HFVolmet_Liste_ListView);
		mTabelle.setOnItemClickListener(TabelleListener);
		// This must run after both views are looked up, because Tabelle_updaten reads the input
		// field and fills the list.
		Tabelle_updaten();
	}
	
	/**************************************************************************/
	private void Datenbank_neu_installieren()
	{
		// Passes the same path and name that DBHFVolmet opens, so later queries find the copied
		// file.
		DB_Tool.DB_kopieren_Assest(this, DBHFVolmet.DB_PATH, DBHFVolmet.DB_NAME);
		Datenbank_Dialog();
	}
	
	/**************************************************************************/
	private void Datenbank_Dialog()
	{
		new DialogBox(this, "Information", "First start.\nHF Volmet database will now be installed.", new DialogBox.OnOkButtonListener() 
		{
			@Override
			public void OnOkButton_Listener() 
			{
				// Refreshing on OK makes the list reflect the newly installed database.
				Tabelle_updaten();
			}
		});
	}
	
	
	/**************************************************************************/
	public void Tabelle_updaten()
	{
		DBHFVolmet dbvolmet = new DBHFVolmet(this);
		// The query runs even for empty input, but its cursor is then not used.
		Cursor cursor = dbvolmet.QueryCity(mEingabeEdit.getText().toString());

		// Empty input shows an empty list through a null cursor, instead of every row that "%%"
		// would match.
		if (mEingabeEdit.getText().length() == 0)
		{
			MeinCursorAdapter mAdapter = new MeinCursorAdapter(this, null, 0);
			mTabelle.setAdapter(mAdapter);
		}
		else
		{
			MeinCursorAdapter mAdapter = new MeinCursorAdapter(this, cursor, 0);
			mTabelle.setAdapter(mAdapter);
		}
		
		dbvolmet.close();
	}
	
	/**************************************************************************/
	private TextWatcher textwatcher = new TextWatcher() 
	{
		public void afterTextChanged(Editable s) 
		{
			// Every edit reruns the query and swaps in a new adapter.
			Tabelle_updaten();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
	};
	
	/**************************************************************************/
	private AdapterView.OnItemClickListener TabelleListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) 
		{
			// Row views come from newView, which inflates volmet_hf_zeile, and the cast expects
			// that layout's root to be a LinearLayout.
			LinearLayout Zeile = (LinearLayout) v;
			
			TextView mView = (TextView)Zeile.findViewById(R.id.HFVolmet_Zeile_Station);
			// The station text is what bindView filled from the Station column. Any exception is
			// ignored, and then no page opens.
			try { String Station = mView.getText().toString(); InfoPage_starten(Station); }
			catch(Exception ex) {}

		}
	};
	
	
	/**************************************************************************/
	private class MeinCursorAdapter extends CursorAdapter
	{
		/**********************************************************************/
		public MeinCursorAdapter(Context context, Cursor cursor, int flags)
		{
			// Flags 0 registers no content observer and no auto-requery, so the list changes only
			// when a new adapter is set.
			super(context, cursor, flags);
		} 

		/**********************************************************************/
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{

			LinearLayout ZeilenView = (LinearLayout)view;
			TextView mValueTextView = null;
			
			mValueTextView = (TextView)ZeilenView.findViewById(R.id.HFVolmet_Zeile_City);
			// Each column sits in its own try, so a failure leaves only that TextView unchanged
			// while the others are still filled.
			try { mValueTextView.setText(DB_Tool.getString(cursor, DBHFVolmet.KEY_CITY)); }
			catch(Exception ex) {}
			
			mValueTextView = (TextView)ZeilenView.findViewById(R.id.HFVolmet_Zeile_Station);
			try { mValueTextView.setText(DB_Tool.getString(cursor, DBHFVolmet.KEY_STATION)); }
			catch(Exception ex) {}

			mValueTextView = (TextView)ZeilenView.findViewById(R.id.HFVolmet_Zeile_Time);
			try { mValueTextView.setText(DB_Tool.getString(cursor, DBHFVolmet.KEY_TIME)); }
			catch(Exception ex) {}

			mValueTextView = (TextView)ZeilenView.findViewById(R.id.HFVolmet_Zeile_Volmet);
			try { mValueTextView.setText(DB_Tool.getString(cursor, DBHFVolmet.KEY_VOLMET)); }
			catch(Exception ex) {}

		}

		/**********************************************************************/
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater li;
			li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent ignores the layout params of the row root.
			View ZeilenView = li.inflate(R.layout.volmet_hf_zeile, null);

			return ZeilenView;
		}

	}
	
	/**************************************************************************/
	private void InfoPage_starten(String Station)
	{
		Intent intent = new Intent(this, HFVolmet_StationPage.class);
		// The key "Station" must match what HFVolmet_StationPage reads.
		intent.putExtra("Station", Station);
		startActivity(intent);
	}
	
}
