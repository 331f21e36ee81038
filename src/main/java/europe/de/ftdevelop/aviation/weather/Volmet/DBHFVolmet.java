/*
 * Gives read access to the HF Volmet SQLite database at a fixed path in the app's databases
 * folder. Each instance opens its own connection in the constructor, and callers close it when
 * done. The query methods return raw cursors over table main, or null when the connection is
 * missing or the query throws. The static existence check opens a separate connection only to test
 * whether opening succeeds, then closes it again.
 */
package europe.de.ftdevelop.aviation.weather.Volmet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.toolbox.DB_Tool;

public class DBHFVolmet 
{

	public static final String DB_PATH = "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
	public static final String  DB_NAME = "hfvolmet.db";
	
	public static final String KEY_IDSTATION = "ID";
	public static final String KEY_ID = "_id";
	public static final String KEY_STATION = "Station";
	public static final String KEY_CITY = "City";
	public static final String KEY_TIME = "Time";
	public static final String KEY_VOLMET = "Volmet";
	
	public static final String TABLE_NAME   = "main";
	public static final String TABLE_NAME_FREQ = "main2";
	
	private SQLiteDatabase database = null;

	
	public DBHFVolmet(Context context)
	{
		// database stays null if the helper cannot open the file, and both query methods then
		// return null.
		database = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);
	}
	
	public void close()
	{
		// The guard lets close run on an instance whose open failed, or on one that is already
		// closed.
		if ((database != null)&&(database.isOpen()))
		{
			database.close();
		}
	}
	
	public Cursor QueryCity(String Search)
	{
		if (database == null) { return null; }
		Cursor cursor = null;
		
		try
		{
			// Wrapping in % matches the text anywhere in City, so "ber" becomes "%BER%". An empty
			// search gives "%%", which matches every row with a non-null City.
			Search = ("%"+Search+"%").toUpperCase();
			
			String query = "Select * from "+TABLE_NAME+" where City like ?";
			// Any exception is swallowed, and the cursor returned stays null.
			cursor = database.rawQuery(query, new String[] { Search });
		}
		catch (Exception e)
		{
			
		}
		
		return cursor;
	}
	
	/**************************************************************************/
	public Cursor query(String sql)
	{
		Cursor cursor = null;
		
		if (database == null) { return null; }
		try
		{
			cursor = database.rawQuery(sql, null);
			// Positions the cursor on the first row so callers can read it without moving it. On
			// any exception, null is returned instead.
			cursor.moveToFirst();
		}
		catch(Exception e)
		{
			cursor = null;
		}
		return cursor;
	}

	/**************************************************************************/
	public static boolean DBExits(Context context)
	{
		// Returns true only when opening succeeds.
		SQLiteDatabase dtb = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);
		
		if (dtb != null)
		{
			dtb.close();
			return true;
		}
		else
		{
			return false;
		}
		
		
	}
	
}
