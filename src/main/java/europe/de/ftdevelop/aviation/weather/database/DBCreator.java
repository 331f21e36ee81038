/*
 * Static lookups into the airport database. Each method opens airportinfo.db at the fixed path,
 * runs one query and closes the handle, so no connection is shared between calls. Lookups on the
 * Main table pass the code through Code2.code before binding it, and decode some text columns with
 * Code2.decode. The Runway table names serve the runway editor, and ExecuteRAW runs whatever SQL
 * it is given. Failures are swallowed, and callers get defaults such as "", "0", 0 or false
 * instead of exceptions.
 */
package europe.de.ftdevelop.aviation.weather.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.aviation.weather.Code2;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.Calendar;

public class DBCreator 
{
	
	
	public static String		DB_Name								= "airportinfo.db";
	public static String		DB_Path								= "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
	
	
	//Tabellenname der Datenbank
	public static String		mTablename_Main 					= "Main";
	
	
	/**
	 * This table is read and updated by RWYEditorPage; its rows carry CODE, ORIENT, EXCLUDED and
	 * the _id key below.
	 */
	public static String		mTablename_RWY						= "Runway";
	
    public static String		KEY_ICAO 							= "ICAO";
    public static String		KEY_IATA 							= "IATA";
    public static String		KEY_AIRPORTNAME 					= "Airportname";
    public static String		KEY_CITY							= "City";
    public static String		KEY_COUNTRY 						= "Country";
    public static String		KEY_LATITUDE_DEC 					= "Latitude_dec";
    public static String		KEY_LONGITUDE_DEC 					= "Longitude_dec";
    public static String		KEY_UTC 							= "UTC";
    public static String		KEY_BEGIN_SOM 						= "BeginSom";
    public static String		KEY_END_SOM 						= "EndSom";
    public static String		KEY_RUNWAY 							= "Runway";
    
    
    public static String		CODE 								= "Code";
    /**
     * Named _id, the key column name that Android's CursorAdapter requires.
     */
    public static String		ID 									= "_id";
    public static String		EXCLUDED 							= "Excluded";
    public static String		ORIENT 								= "Orientation";
    

    
    
 
    
    /**
     * Returns {IATA, latitude, longitude} for an ICAO code. The defaults "", "0" and "0" come back
     * untouched when the database is closed, nothing matches or the query fails.
     */
    public static String [] getAirportInfo(Context context,String a_ICAO_Code)
    {
    	String [] aCode = new String[3];

    	//0 IATA Code 1 Latitude 2 Longitude
    	aCode[0] 	= "";
    	aCode[1]	= "0";
    	aCode[2]	= "0";

    	
    	
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_Path, DB_Name);
		if (aDatabase == null){ return aCode;}

		String aLike = "Select * from " + mTablename_Main + " where (upper(" + KEY_ICAO  + ") like ?)";
		// The code is upper-cased with the app's locale before encoding, and the column is
		// compared through upper(), so the match does not depend on the case typed.
		String [] aArgs = new String[] { Code2.code( a_ICAO_Code.toUpperCase(Tools.GetLocale(context)) ) };
		Cursor aCursor = null;
		try
		{
			aCursor = aDatabase.rawQuery(aLike, aArgs);
			if (! DB_Tool.CursorIsNullOrEmpty(aCursor ) )
			{
				// Only the IATA value is decoded. Latitude and longitude are returned as stored
				// strings, with "0" as the fallback passed to DB_Tool.getString.
				aCode[0] 	= Code2.decode(DB_Tool.getString(aCursor ,KEY_IATA,"0" ) );
				aCode[1]	= DB_Tool.getString(aCursor ,KEY_LATITUDE_DEC,"0" );
				aCode[2]	= DB_Tool.getString(aCursor ,KEY_LONGITUDE_DEC,"0");
			}
		}
		catch (Exception e) {}
		DB_Tool.CloseCursor(aCursor);
		DB_Tool.CloseDatabase(aDatabase);
		 
		return aCode;
    }
    
    
    public static String getAirportname(Context context,String a_ICAO_Code)
    {
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_Path, DB_Name);
		if (aDatabase == null){ return "";}

		String aLike = "Select * from " + mTablename_Main + " where " + KEY_ICAO  + " like ?";
		// Three characters are taken as an IATA code and any other length as ICAO; for example
		// "FRA" searches the IATA column and "EDDF" the ICAO column.
		if (a_ICAO_Code.length() == 3 )
		{
			 aLike = "Select * from " + mTablename_Main + " where " + KEY_IATA  + " like ?";
		
		}
		String [] aArgs = new String[] { Code2.code( a_ICAO_Code.toUpperCase(Tools.GetLocale(context)) ) };
		
		
		
		Cursor aCursor = null;
		String aName = "";
		try
		{
			 aCursor = aDatabase.rawQuery(aLike, aArgs);
			if ( DB_Tool.CursorIsNullOrEmpty(aCursor ) )
			{
				// No match gives an empty string, and so does a null decoded name below.
				return "";
			}

			aName = Code2.decode(DB_Tool.getString(aCursor ,KEY_AIRPORTNAME ) );
			if (aName == null){aName = "";}
			DB_Tool.CloseDatabase(aDatabase);
		}
		catch (Exception e) {}

 
		return aName;
    }
    
    public static float GetTimeZoneAsFloat(String a_ICAO_Code)
    {
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_Path, DB_Name);
		if (DB_Tool.DatabaseIsNotOpen(aDatabase) ){ return 0;}

		Cursor mCursor = null;
		float a_Zone = 0;
		try
		{
			String aLike = "Select " + KEY_UTC + " from " + mTablename_Main + " where (" + KEY_ICAO + " like ?)";
			 // The code is encoded as given, without the upper-casing that getAirportInfo applies.
			 mCursor = aDatabase.rawQuery(aLike, new String[] { Code2.code( a_ICAO_Code ) });
			if (  !DB_Tool.CursorIsNullOrEmpty(mCursor ) )
			{
				// The UTC column is read as a float, so fractional offsets such as 5.5 survive;
				// the result is 0 when there is no row or the query fails.
				a_Zone = DB_Tool.getFloat(mCursor ,KEY_UTC);
			}
		}
		catch (Exception e) {}
		
		DB_Tool.CloseDatabase(aDatabase);
		
		return a_Zone;
    }
    
    
    /**
     * Decides whether a_time falls strictly between the airport's summer-time start and end. Both
     * rules are stored as month#week#weekday strings. The result is false when either rule has
     * other than three parts or a negative or unparsable part, and also when the row is missing or
     * the query fails.
     */
    public static boolean isSommerTime(Calendar a_time,String a_ICAO_Code)
    {
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_Path, DB_Name);
		if (DB_Tool.DatabaseIsNotOpen (aDatabase) ){ return false;}
		
		Cursor mCursor = null;
		try
		{
			 mCursor = aDatabase.rawQuery("Select " + KEY_LATITUDE_DEC + "," + KEY_BEGIN_SOM + "," + KEY_END_SOM + " from " + mTablename_Main + " where (" + KEY_ICAO + " like ?)", new String[] { Code2.code( a_ICAO_Code ) });
			if (! DB_Tool.CursorIsNullOrEmpty(mCursor ) )
			{
				String a_Begin 			= DB_Tool.getString(mCursor ,KEY_BEGIN_SOM);
				String a_End 			= DB_Tool.getString(mCursor ,KEY_END_SOM);
				float a_Breite			= DB_Tool.getFloat(mCursor ,KEY_LATITUDE_DEC);
				
				String [] aSplit1 = a_Begin.split("#");
				String [] aSplit2 = a_End.split("#");

				if ( (Tools.isNotLengthOrNulll(aSplit1)) && (Tools.isNotLengthOrNulll(aSplit2)) && (aSplit1.length == 3) && (aSplit2.length == 3) )
				{
					//0 month
					//1 Woche
					//2 Wochentag
					int aWoche 			= Tools.ParseInt(aSplit1[1], -1);
					int aDay			= Tools.ParseInt(aSplit1[2], -1);
					int aMonth			= Tools.ParseInt(aSplit1[0], -1);
					
					int b_aWoche 		= Tools.ParseInt(aSplit2[1], -1);
					int b_aDay			= Tools.ParseInt(aSplit2[2], -1);
					int b_aMonth		= Tools.ParseInt(aSplit2[0], -1);

					// Both calendars start from the current time in the year of a_time before
					// getDayInMonth adjusts them.
					Calendar a_KalenderA = Calendar.getInstance();
					Calendar a_KalenderB = Calendar.getInstance();
					a_KalenderA.set(Calendar.YEAR, a_time.get(Calendar.YEAR));
					a_KalenderB.set(Calendar.YEAR, a_time.get(Calendar.YEAR));
					
					if ( (aMonth >= 0) && (aWoche >= 0) && (aDay >= 0) && (b_aMonth >= 0) && (b_aWoche >= 0) && (b_aDay >= 0) )
					{
						// The true/false flag passed to getDayInMonth for both dates depends on
						// the start month alone: it is true when that month is 3 or below.
						if (aMonth<=3){a_KalenderA = Tools.getDayInMonth(a_KalenderA, aWoche, aMonth, aDay, true);} else {a_KalenderA = Tools.getDayInMonth(a_KalenderA, aWoche, aMonth, aDay, false);}
						if (aMonth<=3){a_KalenderB = Tools.getDayInMonth(a_KalenderB, b_aWoche, b_aMonth, b_aDay, true);} else {a_KalenderB = Tools.getDayInMonth(a_KalenderB, b_aWoche, b_aMonth, b_aDay, false);}
						
						
						//Auf der Südhalbkugel ist das Jahresende zu berücksichtigen
						if (a_Breite <= 0)
						{
							// At latitude 0 or south the period spans new year, so the start is
							// moved back a year or the end forward. Example: start October, end
							// April. A February time is before April, so the start becomes last
							// October and the result is true. A July time is not before April, so
							// the end becomes next April; July is before October, so the result is
							// false.
							if (a_time.before(a_KalenderB)) {a_KalenderA.add(Calendar.YEAR, -1);} else {a_KalenderB.set(Calendar.YEAR, a_KalenderB.get(Calendar.YEAR) + 1);}
						}
						
						// Both bounds are exclusive: a time equal to the start or the end counts
						// as outside.
						if ( (a_time.getTimeInMillis() > a_KalenderA.getTimeInMillis()) && (a_time.getTimeInMillis() < a_KalenderB.getTimeInMillis())  )
						{
							return true;
						}
					}
				}
			}
			
		}
		catch (Exception e) {}
		
		
		DB_Tool.CloseCursor(mCursor);
		DB_Tool.CloseDatabase(aDatabase);
		return false;
    }
    
    /**
     * Formats the offset as hours and minutes. For example, 1.0 gives "+1:00", 0 gives "+0:00",
     * 5.5 gives "+5:30" and -5.0 gives "-5:00".
     */
    public static String GetTimeZoneAsString(String a_ICAO_Code)
    {
		float aTimeZone = DBCreator.GetTimeZoneAsFloat(a_ICAO_Code);
		// Minutes come from the absolute value, so negative zones still give positive minutes.
		// Example: -5.5 gives 330 % 60 = 30, and the cast truncates -5.5 to -5, so the text is
		// "-5:30"; 5.75 gives "+5:45".
		int aMinutes = Math.round(Math.abs(aTimeZone) * 60) % 60;
		String aTimeString = (int) aTimeZone + ":" + (aMinutes < 10 ? "0" : "") + aMinutes;
		if (aTimeZone >= 0) {aTimeString = "+" + aTimeString;}
		return aTimeString;
    }
    
    public static String [] getAirportLocation(Context a_Context,String a_ICAO_Code)
    {
		// Returns {latitude, longitude} as stored strings, or "0","0" when the database is closed,
		// the code is unknown or the query fails. The match uses the same upper-cased, encoded
		// code as getAirportInfo.
		String [] aLocation = {"0", "0"};
	
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_Path, DB_Name);
		if (aDatabase == null){ return aLocation;}
		
		String aLike = "Select * from " + mTablename_Main + " where (upper(" + KEY_ICAO + ") like ?)";
		String [] aArgs = new String[] { Code2.code( a_ICAO_Code.toUpperCase(Tools.GetLocale(a_Context)) ) };
		Cursor mCursor = null;
		try
		{
			 mCursor = aDatabase.rawQuery(aLike, aArgs);
			if (! DB_Tool.CursorIsNullOrEmpty(mCursor ))
			{
				aLocation[0] = DB_Tool.getString(mCursor ,KEY_LATITUDE_DEC,"0");
				aLocation[1] = DB_Tool.getString(mCursor ,KEY_LONGITUDE_DEC,"0");
			}
		}
		catch (Exception e) {}

		if ( (aDatabase != null) && (aDatabase.isOpen()) )
		{
			aDatabase.close();
		}
 
		return aLocation;
    }
 
    
/**
 * Runs aRAW as one statement on a freshly opened handle; a closed database or an SQL error leaves
 * no trace, so the caller cannot tell whether anything changed.
 */
public static void ExecuteRAW( int ID , String aRAW)
{
	SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_Path, DB_Name);
	if (DB_Tool.DatabaseIsNotOpen(aDatabase)  ){ return; }
	
	try
	{
		aDatabase.execSQL(aRAW);
	}
	catch (Exception e) {}
	
	DB_Tool.CloseDatabase(aDatabase);
    }
}
