/*
 * Keeps saved airport entries (code, airport name and a group number) in the Preference table of
 * preference.db. The constructor opens the file, creating the table from mCreateTable, and stores
 * the handle in the static mDatabase, which groupby and query use. close releases that same shared
 * handle for every instance. The static methods instead open and close their own handle on each
 * call.
 */
package europe.de.ftdevelop.aviation.weather.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.toolbox.DB_Tool;

public class DBPref 
{
	
	 public static final String KEY_ID 				= "_id";
	 public static final String KEY_GROUP 			= "Gruppe";
	 public static final String KEY_CODE 			= "Code";
	 public static final String KEY_AIRPORT_NAME 	= "Airportname";
	 public static String		TABLENAME 			= "Preference";  
	 public static String		DB_NAME 			= "preference.db";  
	 public static String 		DB_PATH				= "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
	 
	 /**
	  * Static, so all DBPref instances share one handle, and each constructor call replaces it.
	  */
	 public static SQLiteDatabase mDatabase 		= null;

	 private String mCreateTable = "CREATE TABLE " + TABLENAME +  " " +
	  "(" +
	  "_id INTEGER PRIMARY KEY," +
	  "Code TEXT, " +
	  "Airportname TEXT," +
	  "Gruppe INTEGER" +
	  	  ");";
	
	
	public DBPref()
	{
	mDatabase = DB_Tool.Datenbank_oeffnen_create(DB_PATH,DB_NAME, mCreateTable);
	}
 
	public void close()
	{
		DB_Tool.CloseDatabase(mDatabase);
	}

	/**
	 * Returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 if the database cannot be
	 * opened.
	 */
	public static long insert(Context mContext, String a_Code,String a_Name,int mGruppe)
	{
		long mInsert = 0;
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		if (DB_Tool.DatabaseIsNotOpen(aDatabase) ){ return 0; }
		   
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_CODE, a_Code);
		initialValues.put(KEY_AIRPORT_NAME, a_Name);
		initialValues.put(KEY_GROUP, mGruppe);
		mInsert = aDatabase.insert(TABLENAME, null, initialValues);
		DB_Tool.CloseDatabase(aDatabase);
		   
		return mInsert;
	}
	
	/**
	 * aGroup is used as the GROUP BY clause, so the cursor holds one row per distinct value. The
	 * result is null when mDatabase is null or the query fails.
	 */
	public Cursor groupby(String aGroup)
	{
		Cursor mCursor = null;
		try
		{
		   mCursor = mDatabase.query(TABLENAME, null, null, null, aGroup,null, null);
		}
		catch (Exception e) {}
		return mCursor;
	}
	
	public static int Getmax()
	{
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		if (DB_Tool.DatabaseIsNotOpen(aDatabase) ) { return 0;}
		
		// The alias Anzahl names the single result column read below.
		String aMax = "Select Max(Gruppe) as Anzahl FROM " + TABLENAME;
		Cursor mCursor = null;
		int aInt = 0;
		try
		{
			mCursor = aDatabase.rawQuery(aMax, null);
			if (! DB_Tool.CursorIsNullOrEmpty(mCursor) )
			{
				aInt = DB_Tool.getInt(mCursor, "Anzahl");
			}
		}
		catch (Exception e) {}
		
		DB_Tool.CloseCursor(mCursor);
		DB_Tool.CloseDatabase(aDatabase);
	   
		return aInt;
	}

	/**
	 * Counts distinct Gruppe values by grouping on them; rows with groups 1, 1 and 2 give 2. The
	 * result is 0 when the database is closed or the query fails.
	 */
	public static int get_Group_Anzahl()
	{
		int aInt = 0;
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		if (DB_Tool.DatabaseIsNotOpen(aDatabase)){return 0;}

		Cursor mCursor = null;
		try
		{
			mCursor = aDatabase.query(TABLENAME, null, null, null, KEY_GROUP,null, null);
			aInt = mCursor.getCount();
		}
		catch (Exception e) {}

		return aInt;
	}
   
	public Cursor query(String aWhere)
	{
	   Cursor mCursor = null;
	   try
	   {
	   // aWhere is used verbatim as the WHERE clause. A null value returns every row.
	   mCursor = mDatabase.query(TABLENAME, null, aWhere, null, null,null, null);
	   }
	   catch (Exception e) {}
	   return mCursor;
	}

	 public static long delete(int mGruppe)
	 {
		long mInt = 0;
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		if (DB_Tool.DatabaseIsNotOpen(aDatabase)  ){ return 0; }
	    
		try
		{
	    	// The group number is written as a quoted text literal, and SQLite's integer affinity
	    	// on Gruppe turns '3' back into 3 for the comparison. Every row of that group is
	    	// removed, and the count of removed rows is returned.
	    	mInt = aDatabase.delete(TABLENAME, KEY_GROUP + " = '" + mGruppe + "'", null);
		}
		catch (Exception e) {}
		
		return mInt;
	 }
	

}
