/*
 * Keeps saved METAR and TAF reports in one local SQLite table and reads them back for listing,
 * filtering and deleting. The constructor opens the database at the folder from GetDBPath,
 * creating the table if needed, and the instance keeps that connection until close is called.
 * insert skips a report whose exact text was already saved in the current month; otherwise it
 * stores the report with a time token parsed from its text and four forms of the save date. The
 * query and groupby methods read rows sorted by code and time, and the delete methods remove rows
 * by id, by code pattern or all at once.
 */
package europe.de.ftdevelop.aviation.weather.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import europe.de.ftdevelop.aviation.weather.AviationWeather;
import europe.de.ftdevelop.aviation.weather.AviationWeather_WeatherRecall_Page;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.Arrays;
import java.util.Calendar;

public class DBWeather
{
    /**
     * Returned only by GetDBPath_Alt; the constructor and the duplicate check open the database
     * from GetDBPath instead.
     */
    private static String           DB_PATH_ALT                = "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
    
    public static String            DB_DIRECTORY               = "/AviationApps/AviationWeather/";
    /**
     * Relative to the external storage root, e.g. root + "/AviationApps/AviationWeather/Weather/",
     * used when the old directory setting is on.
     */
    public static String            DB_PATH                    = DB_DIRECTORY+"Weather/";
    public static String            DB_NAME                    = "weather.db";
    
    public static String            TABLE_NAME                 = "main";
    
    public static String            TYP_METAR                  = "Metar";
    public static String            TYP_TAF                    = "TAF";
    
    private SQLiteDatabase          database                   = null;
    private Context                 mContext                   = null;
    
    public static String            KEY_CODE                   = "Code";
    public static String            KEY_CODE_IATA              = "CodeIATA";
    public static String            KEY_TYPE                   = "Type";
    public static String            KEY_TIME                   = "Time";
    public static String            KEY_WAETHER                = "Weather";
    /**
     * Save_Date1 holds the month as "MMMM yyyy" and is what the duplicate check compares;
     * Save_Date2 holds "yyyy.MM", which sorts by date even as text.
     */
    public static String            KEY_SAVE_DATE_STR_1        = "Save_Date1";
    public static String            KEY_SAVE_DATE_STR_2        = "Save_Date2";
    public static String            KEY_SAVE_DATE_INT          = "Save_Date3";
    public static String            KEY_SAVE_DATE_DATETIME     = "Save_Date4";
    public static String            KEY_ID                     = "_id";
    
    public static int               POS_ID                     = 0;
    public static int               POS_CODE                   = 1;
    public static int               POS_TYPE                   = 2;
    public static int               POS_TIME                   = 3;
    public static int               POS_WEATHER                = 4;
    
    /**
     * Column order is _id, Code, CodeIATA, Type, Time, Weather, then the four save dates, so a
     * "Select *" row has Code at index 1.
     */
    public static String            Table_create               = "Create Table " + TABLE_NAME + "(" + KEY_ID + " integer primary key autoincrement, " + KEY_CODE + " text, " + KEY_CODE_IATA + " text,"
                                                                       + KEY_TYPE + " text, " + KEY_TIME + " text, " + KEY_WAETHER + " text," + KEY_SAVE_DATE_STR_1 + " text, "
                                                                       + KEY_SAVE_DATE_STR_2 + " text," + KEY_SAVE_DATE_INT + " bigint," + KEY_SAVE_DATE_DATETIME + " text)";
    
    public DBWeather(Context mContext)
    {
        this.mContext = mContext;
        // Passing Table_create lets DB_Tool create the table when the file is new.
        database = DB_Tool.Datenbank_oeffnen_create(GetDBPath(mContext), DB_NAME, Table_create);
    }
    
    public void close()
    {
        // Errors while closing are swallowed, so close can be called even if opening failed.
        try
        {
            DB_Tool.CloseDatabase(database);
        }
        catch(Exception ex)
        {
        }
    }
    
    public static String GetDBPath_Alt()
    {
        return DB_PATH_ALT;
    }
    
    public static String GetDBPath(Context mContext)
    {
        if(AviationWeather.GetOldDirectory(mContext)) return Environment.getExternalStorageDirectory().toString() + DB_PATH;
        
        return GetDBPathNeuAb28(mContext);
    }
    
    private static String GetDBPathNeuAb28(Context mContext)
    {
        return mContext.getExternalFilesDir("Weather") + "/";
    }
    
    /**
     * Returns null instead of throwing when the query fails, so callers must check the cursor.
     */
    public Cursor query()
    {
        Cursor cursor = null;
        try
        {
            String SQL_Select = "Select * from " + TABLE_NAME + " order by " + KEY_CODE + "," + KEY_TIME;
            cursor = database.rawQuery(SQL_Select, null);
        }
        catch(Exception ex)
        {
        }
        return cursor;
    }
    
    /**
     * Code is used as a LIKE pattern on both the ICAO and IATA columns, so callers can include %
     * wildcards; any WeatherTyp other than Metar or TAF adds no type filter.
     */
    public Cursor query(String Code, AviationWeather_WeatherRecall_Page.WeatherTyp Typ)
    {
        String SQL_Select = "Select * from " + TABLE_NAME;
        String[] selectionArgs = null;
        
        if(!Tools.isLengthOrNulll(Code))
        {
            // The same value fills both placeholders, one for each code column.
            selectionArgs = new String[] { Code, Code };
            if(Typ == AviationWeather_WeatherRecall_Page.WeatherTyp.Metar || Typ == AviationWeather_WeatherRecall_Page.WeatherTyp.TAF)
            {
                // The type is written into the SQL as a literal taken from the enum's toString.
                SQL_Select += " where ((" + KEY_CODE + " like ?)or(" + KEY_CODE_IATA + " like ?)) and (" + KEY_TYPE + " like '" + Typ.toString() + "')  order by "
                        + KEY_SAVE_DATE_STR_2 + "," + KEY_CODE + "," + KEY_TIME;
            }
            else
            {
                // With no type filter, rows sort by month, then code ascending, then newest time
                // first.
                SQL_Select += " where ((" + KEY_CODE + " like ?)or(" + KEY_CODE_IATA + " like ?)) order by " + KEY_SAVE_DATE_STR_2 + "," + KEY_CODE + " asc," + KEY_TIME
                        + " desc";
            }
        }
        else
        {
            // With no code and no Metar/TAF type, the SQL stays a plain select of every row with
            // no order.
            if(Typ == AviationWeather_WeatherRecall_Page.WeatherTyp.Metar || Typ == AviationWeather_WeatherRecall_Page.WeatherTyp.TAF)
            {
                SQL_Select += " where (" + KEY_TYPE + " like '" + Typ.toString() + "')  order by " + KEY_SAVE_DATE_STR_2 + "," + KEY_CODE + "," + KEY_TIME;
            }
        }
        
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(SQL_Select, selectionArgs);
        }
        catch(Exception ex)
        {
        }
        
        return cursor;
    }
    
    public String[] groupby()
    {
        // "Filter" becomes the first entry; groupBy_OnlyAirports passes "" so that leading entry
        // is removed.
        return groupby("Filter");
    }
    
    public String[] groupBy_OnlyAirports()
    {
        return groupby("");
    }
    
    public String[] groupby(String txtFilter)
    {
        Cursor cursor = null;
        try
        {
            // Grouping by Code returns one row per distinct code, sorted by code.
            cursor = database.query(TABLE_NAME, new String[] { KEY_ID, KEY_CODE }, null, null, KEY_CODE, null, KEY_CODE);
        }
        catch(Exception ex)
        {
        }
        
        String[] entries;
        
        if(cursor != null && cursor.moveToFirst())
        {
            // One extra slot for txtFilter, e.g. codes EDDF and EDDS give
            // ["Filter","EDDF","EDDS"], or ["EDDF","EDDS"] after the copy when txtFilter is empty.
            int AnzeigeSize = cursor.getCount() + 1;
            int DatenSize = cursor.getCount();
            entries = new String[AnzeigeSize];
            entries[0] = txtFilter;
            
            for(int x = 0; x < DatenSize; x++)
            {
                // Index 1 matches the projection {KEY_ID, KEY_CODE}.
                entries[x + 1] = cursor.getString(POS_CODE);
                cursor.moveToNext();
            }
            
            try
            {
                // without a filter entry only the airport codes are returned
                if(Tools.isLengthOrNulll(txtFilter)) entries = Arrays.copyOfRange(entries, 1, AnzeigeSize);
            }
            catch(Exception ex)
            {
            }
        }
        else
        {
            // No rows or a failed query gives an empty array even when txtFilter is not empty.
            entries = new String[0];
        }
        return entries;
    }
    
    public long delete(int id)
    {
        int toDelete = 0;
        try
        {
            // Returns the number of deleted rows, or 0 if the delete throws.
            toDelete = database.delete(TABLE_NAME, KEY_ID + " = " + String.valueOf(id), null);
        }
        catch(Exception ex)
        {
        }
        return toDelete;
    }
    
    public long delete(String Code)
    {
        int toDelete = 0;
        try
        {
            // Matches ICAO or IATA code like query(String, WeatherTyp), so a "%text%" filter deletes
            // the rows it lists.
            toDelete = database.delete(TABLE_NAME, "(" + KEY_CODE + " like ?) or (" + KEY_CODE_IATA + " like ?)", new String[] { Code, Code });
        }
        catch(Exception ex)
        {
        }
        
        return toDelete;
    }
    
    public long deleteAll()
    {
        int toDelete = 0;
        try
        {
            // A null where clause removes every row.
            toDelete = database.delete(TABLE_NAME, null, null);
        }
        catch(Exception ex)
        {
        }
        return toDelete;
    }
    
    public long insert(String code, String codeIata, String type, String weather)
    {
        // A report counts as present only if the same weather text was saved in the same "MMMM
        // yyyy" month; in that case nothing is written and -1 is returned.
        if(!Zeit_schon_vorhanden(weather, Tools.getDateAsString(mContext, "MMMM yyyy")))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_CODE, code);
            contentValues.put(KEY_CODE_IATA, codeIata);
            contentValues.put(KEY_TYPE, type);
            contentValues.put(KEY_WAETHER, weather);
            // Stores the token after the station code, e.g. "091900Z", or "" when the report does
            // not have that shape.
            contentValues.put(KEY_TIME, InsertZuluTime(weather));
            contentValues.put(KEY_SAVE_DATE_STR_1, Tools.getDateAsString(mContext, "MMMM yyyy"));
            contentValues.put(KEY_SAVE_DATE_STR_2, Tools.getDateAsString(mContext, "yyyy.MM"));
            // Epoch milliseconds, the only save date kept as a number.
            contentValues.put(KEY_SAVE_DATE_INT, Calendar.getInstance().getTimeInMillis());
            contentValues.put(KEY_SAVE_DATE_DATETIME, Tools.getDateAsString(mContext, "dd.MM.yyyy HH:mm"));
            
            return database.insert(TABLE_NAME, null, contentValues);
        }
        else
            return -1;
    }
    
    private String InsertZuluTime(String weather)
    {
        String Ret = "";
//      EDDS 091900Z 0919/1018 27010KT 
        
       String[] Arr = weather.replace("TAF", "").trim().replaceFirst("^(SPECI |AMD |COR )+", "").split(" ");
       // Reports with fewer than two tokens give an empty time, which avoids reading Arr[1] out of
       // range.
       if (Tools.isNotLengthOrNullSmaller(Arr, 2)) return "";
       // Example: "TAF AMD EDDS 091900Z 0919/1018" loses "TAF" and the "AMD " prefix, leaving
       // "EDDS" (four characters) and "091900Z" (contains Z), so "091900Z" is returned.
       if (Arr[0].length() == 4)
           if (Arr[1].contains("Z")) Ret = Arr[1]; 
            
        return Ret;
    }
    
    private boolean Zeit_schon_vorhanden(String weather, String datum)
    {
        // Opens a second, local connection instead of the field, and closes it before returning.
        SQLiteDatabase database = DB_Tool.Datenbank_oeffnen_create(GetDBPath(mContext), DB_NAME, Table_create);
        // Both values are LIKE patterns, so % or _ inside a report act as wildcards, and LIKE
        // ignores ASCII case.
        String SQL_Select = "Select * from " + TABLE_NAME + " where (" + KEY_WAETHER + " like ?)  and (" + KEY_SAVE_DATE_STR_1 + " like ?)";
        
        Cursor c = null;
        boolean Schon_vorhanden = false;
        try
        {
            c = database.rawQuery(SQL_Select, new String[] { weather, datum });
            // Any matching row means the report is present; if the query throws, the result stays
            // false and insert goes ahead.
            Schon_vorhanden = !DB_Tool.CursorIsNullOrEmpty(c);
        }
        catch(Exception ex)
        {
        }
        
        DB_Tool.CloseCursor(c);
        DB_Tool.CloseDatabase(database);
        
        return Schon_vorhanden;
    }
}
