/*
 * Reads the Volmet database, whose table main holds a sender, its frequency, an ICAO code and an
 * airport name per row. The getSender variants return one cursor row per sender, ordered by
 * sender. One variant can be limited to senders with an airport whose ICAO or name contains the
 * search. getAirports then lists the matching airports of one sender as underscore-joined strings.
 * The constructor opens the connection, and close releases it.
 */
package europe.de.ftdevelop.aviation.weather.Volmet;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.toolbox.DB_Tool;

public class DBVolmet 
{
	// Datenbank/Tablen
	public  static final String DB_PATH = "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
	public  static final String DB_NAME = "volmet.db";
	public  static final String TABLE_NAME     = "main";
	public  static final String TABLE_NAME_FREQ= "main2";

	// Mögliche Spalten
	public  static final String KEY_ID       = "_id";
	public static final String KEY_SENDER   = "Sender";
	public static final String KEY_FREQ     = "Freq";
	public static final String KEY_ICAO     = "ICAO";
	public static final String KEY_AIRPORTNAME = "Airportname";
	
	private SQLiteDatabase database = null;
	
	
	/**************************************************************************/
	public DBVolmet(Context context)
	{
		database = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);
	}
	
	/**************************************************************************/
	public void close()
	{
		database.close();
	}
	 
	/**************************************************************************/
    public String[] getAirports(String Columnname, String TableItem, String Search)
    {
    	// The search is uppercased to compare against upper() of the columns.
    	Search = Search.toUpperCase();
    	
    	// Columnname ist ein Spaltenname, die Werte werden gebunden
    	String sql = "select * from "+TABLE_NAME+" where ("+
    		          "upper("+Columnname+") like ?) and  "+
                      "((upper(ICAO) like ?) or (upper(Airportname) like ?))";

		// TableItem is bound without wildcards, so it must match the whole column value, ignoring
		// case. Columnname is pasted into the SQL, so it must be a real column such as KEY_SENDER.
		// Example: TableItem "s", Search "ed" gives the parameters "S", "%ED%", "%ED%".
		Cursor cursor	= database.rawQuery(sql, new String[] { TableItem.toUpperCase(), "%"+Search+"%", "%"+Search+"%" });
    	
    	// No rows returns an empty array rather than null, so callers can loop over it directly.
    	if (cursor.moveToFirst() == false) { return new String[0]; }

		String[] result = new String[cursor.getCount()];
		// Reads row by row from the first row set above, advancing at the end of each pass.
		for (int i=0; i < cursor.getCount(); i++)
		{
		   String sender = cursor.getString(cursor.getColumnIndex(KEY_SENDER));
		   String freq   = cursor.getString(cursor.getColumnIndex(KEY_FREQ));
		   String icao   = cursor.getString(cursor.getColumnIndex(KEY_ICAO));
		   String airportname = cursor.getString(cursor.getColumnIndex(KEY_AIRPORTNAME));
		   // Format is sender_freq_icao_airportname. VolmetMain splits on "_" and reads indexes 2
		   // and 3, so those positions hold only while the fields contain no underscore. A null
		   // field is concatenated as the text "null".
		   result[i] = sender + "_" + freq + "_" + icao + "_" + airportname;
		   cursor.moveToNext();
		}
		
	    return result;
    }

	/**************************************************************************/
    public Cursor getSender()
  	{
  		// Group by Sender collapses all rows of a sender into one. In SQLite, the other columns,
  		// such as Freq, come from one row of that group.
  		String sql = "Select * from "+TABLE_NAME+" group by "+KEY_SENDER+" order by "+KEY_SENDER;
  		
  		Cursor cursor	= database.rawQuery(sql, null);
  		
  		return cursor;
  	}
      
	/**************************************************************************/
    public Cursor getSender(String Search)
  	{
    	Search = Search.toUpperCase();
    	
    	String sql = "Select * from "+TABLE_NAME+" where "+
  		             "(upper(ICAO) like ?) or (upper(Airportname) like ?) "+
    			     "group by "+KEY_SENDER+" order by "+KEY_SENDER;
  		
  		// An empty search becomes "%%", which keeps every sender having a non-null ICAO or
  		// Airportname.
  		Cursor cursor	= database.rawQuery(sql, new String[] { "%"+Search+"%", "%"+Search+"%" });
  		
  		return cursor;
  	}
}
