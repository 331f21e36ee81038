/*
 * Shows every entry of one HF Volmet station. A header holds the station name and volmet value,
 * followed by the cities grouped under each time. The station comes from the "Station" intent
 * extra. The query sorts by Time and then City, so rows with equal times are adjacent for the
 * grouping loop.
 */
package europe.de.ftdevelop.aviation.weather.Volmet;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.DB_Tool;

public class HFVolmet_StationPage extends Activity 
{

	private TextView mStationView = null;
	private TextView mStadtView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);
		
		setContentView(R.layout.volmet_hf_stationpage);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			LinearLayout root = findViewById(R.id.hf_root);
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

			ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) ->{
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				return windowInsets;
			});
		}
		
		mStationView = (TextView)findViewById(R.id.HFVolmet_StationPage_StationsName_TextView);
		mStadtView = (TextView)findViewById(R.id.HFVolmet_StationPage_Staedte_TextView);
		
		// Any exception while loading, including a null cursor, leaves the text views as laid out.
		try { Tabelle_schreiben(this.getIntent().getStringExtra("Station")); }
		catch (Exception ex) {}	
	}
	
	/**************************************************************************/
	private void Tabelle_schreiben(String Station)
	{
		DBHFVolmet dbvolmet = new DBHFVolmet(this);
		// The station is placed in quotes with LIKE and no wildcards, so it must match the whole
		// name. query returns the cursor already on its first row, or null.
		Cursor cursor = dbvolmet.query("select * from "+DBHFVolmet.TABLE_NAME+" where "+DBHFVolmet.KEY_STATION+" like '"+Station+"' order by "+DBHFVolmet.KEY_TIME+", "+DBHFVolmet.KEY_CITY);
		
		Inhalt_schreiben(cursor);
		dbvolmet.close();
	}
	
	/**************************************************************************/
	private void Inhalt_schreiben(Cursor cursor)
	{
		String ZeilenText = "";
		
		// Header
		ZeilenText = DB_Tool.getString(cursor, DBHFVolmet.KEY_STATION)+"\n";
		// The header reads from the first row, where query left the cursor.
		ZeilenText = ZeilenText.concat(DB_Tool.getString(cursor, DBHFVolmet.KEY_VOLMET));
		mStationView.setText(ZeilenText);
		
		// Cursor durchsuchen
		String Time = DB_Tool.getString(cursor, DBHFVolmet.KEY_TIME);
		// The first row's time is captured as the first group heading, and moveToFirst keeps the
		// cursor on that row.
		cursor.moveToFirst();
		
		ZeilenText = Time+"\n";
		// Appends each city, then starts a new heading when the next row's time differs. Example:
		// rows (T1,A), (T1,B), (T2,C) give "T1\nA\nB\n\nT2\nC\n".
		for (int i=0; i < cursor.getCount(); i++)
		{
			ZeilenText = ZeilenText.concat(DB_Tool.getString(cursor, DBHFVolmet.KEY_CITY)+"\n");
			
			// Stops at the last row, before any read past the end.
			if (cursor.moveToNext() == false) { break; }
			String Tmp_Time = DB_Tool.getString(cursor, DBHFVolmet.KEY_TIME);
			if (Time.equals(Tmp_Time) == false)
			{
				Time = Tmp_Time;
				ZeilenText = ZeilenText.concat("\n"+Time+"\n");
			}
		}
		
		mStadtView.setText(ZeilenText);
	}

}
