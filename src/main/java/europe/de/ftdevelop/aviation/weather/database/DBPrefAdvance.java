/*
 * Stores airport entries under named headers in preferenceadv.db, where each header maps to a
 * Gruppe number. The constructor opens or creates the table and keeps the handle in the static
 * mDatabase, which the instance methods use. The static methods open their own handle on each
 * call. insertHeader asks getGruppe for the group a header already uses, and GetMaxGroup gives the
 * number after the highest stored one. Headers are matched with LIKE, so % and _ in a header act
 * as wildcards.
 */
package europe.de.ftdevelop.aviation.weather.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.toolbox.DB_Tool;

public class DBPrefAdvance 
{
	
	
	public static final String 	KEY_ID 				= "_id";
	public static final String 	KEY_GROUP 			= "Gruppe";
	public static final String 	KEY_CODE 			= "Code";
	public static final String 	KEY_AIRPORT_NAME 	= "Airportname";
	public static final String 	KEY_HEADER 			= "Header";
  
	public static String		TABLENAME 			= "Preference";  
	public static String		DB_NAME 			= "preferenceadv.db";  
	public static String 		DB_PATH				= "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
    
	/**
	 * Shared by all instances. Calling an instance method before the constructor leaves mDatabase
	 * null, and the resulting exception is caught, giving -1 or a null cursor.
	 */
	public static SQLiteDatabase mDatabase 			= null;
	
	private String TableCreate = "CREATE TABLE "  + TABLENAME +  " " +
	  "(" +
	  "_id INTEGER PRIMARY KEY," +
	  "Header TEXT, " +
	  "Code TEXT, " +
	  "Airportname TEXT," +
	  "Gruppe INTEGER" +
	  	  ");";
		
  
	
	public DBPrefAdvance()
	{
	mDatabase = DB_Tool.Datenbank_oeffnen_create(DB_PATH,DB_NAME, TableCreate);
	}
   
	public void close()
	{
		DB_Tool.CloseDatabase(mDatabase);
	}

	public long insertValue(ContentValues values)
	{
		try 
		{	
			  return mDatabase.insert(TABLENAME, null, values);
		} 
		catch (Exception e) 
		{
			return -1;
		} 
	}
	
	/**
	 * The group is taken from rows already stored under aHeader; a header not yet stored gets -1
	 * from getGruppe, and the row is saved with that value.
	 */
	public long insertHeader(String aHeader,String aCode,String aAirportname)
	{
		int mGruppe = getGruppe(aHeader);
		ContentValues values = new ContentValues();
		values.put(KEY_HEADER, aHeader);
		values.put(KEY_CODE, aCode);
		values.put(KEY_AIRPORT_NAME, aAirportname);
		values.put(KEY_GROUP, mGruppe); 
		try 
		{
			  return mDatabase.insert(TABLENAME, null, values);
		} 
		catch (Exception e) 
		{
			return -1;
		} 
	}
	
	 /**
	  * Removes every row of the header and returns their count, or -1 when the delete throws.
	  */
	 public long delete(String a_header) 
	 {
		 String aWhere = KEY_HEADER  + " like ?";
		 try
		 {
			    return mDatabase.delete(TABLENAME, aWhere, new String[] { a_header });
		 }
		 catch (Exception e) {}
	    return -1; 
	 }
	 
	 public long delete(String a_header,String a_Code) 
	 {
	     // The code is upper-cased on both sides. The header is compared by LIKE alone, which
	     // SQLite treats as case-insensitive for ASCII letters.
	     String aWhere = "(" +KEY_HEADER  + " like ?) and ( upper(" + KEY_CODE +") like ?)";
	     String [] aArgs = new String[] { a_header, a_Code.toUpperCase() };
	     try
	     {
	    	  return mDatabase.delete(TABLENAME, aWhere, aArgs);
	     }
		 catch (Exception e) {}
	    return -1;
	 }
	 
	 /**
	  * GROUP BY Header yields one row per distinct header, and the other columns of each row come
	  * from one of that header's rows. asc picks the sort direction.
	  */
	 public  Cursor getHeader(boolean asc)
	 {
		 String aData = "Select * from " + TABLENAME+ " group by " + KEY_HEADER + " order by " + KEY_HEADER + " asc";
		 if(asc==false){aData = "Select * from " + TABLENAME+ " group by " + KEY_HEADER + " order by " + KEY_HEADER + " desc";	} 
	
	     Cursor mCursor = null;
	     try
	     {
	    	 mCursor = mDatabase.rawQuery(aData, null);
	     }
	     catch (Exception e) {}
	    
	     return mCursor;
	 }
	 
	 
	 /**
	  * Lists the rows of one header sorted by Code, ascending when a_asc is true.
	  */
	 public Cursor getEntries(String a_header,boolean a_asc)
	 {
		 String aData = "Select * from " + TABLENAME+ " where " + KEY_HEADER +" like ? order by " + KEY_CODE + " asc";
		 if(a_asc == false) {aData = "Select * from " + TABLENAME + " where " + KEY_HEADER +" like ? order by " + KEY_CODE + " desc";}

		 Cursor mCursor = null; 
		 try
		  {
			  mCursor = mDatabase.rawQuery(aData, new String[] { a_header });
		  }
		  catch (Exception e) {}
		  
		 
	     return mCursor;
	 }
	 
	 
	 /**
	  * Changes the header on every matching row and returns the count. The early -1 needs both the
	  * static handle unset and the fresh handle closed; in any other case the update runs on the
	  * freshly opened handle.
	  */
	 public static int RenameHeader(Context mContext,String a_old,String a_new)
	 {
		 int aInt = 0; 
		 SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		 if ( ( mDatabase == null ) && (aDatabase.isOpen()==false)){return -1;}
		  
		 try
		 {
			 ContentValues values = new ContentValues();
			 values.put(KEY_HEADER, a_new);
	        aInt = aDatabase.update(TABLENAME, values, KEY_HEADER + " like ?", new String[] { a_old });
		 }
		 catch (Exception e) {}
		 
		 DB_Tool.CloseDatabase(aDatabase);
		 return aInt;

	 }
	 
	 public static int Delete(Context mContext,String a_Header)
	 {
	     int mInt = 0; 
		 SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		 if ( (mDatabase == null) && (aDatabase.isOpen() == false)){return -1;}
		  
		 try
		 {
	         mInt =  aDatabase.delete(TABLENAME, KEY_HEADER + " like ?", new String[] { a_Header });
		 }
		 catch (Exception e) {}
		 
		 DB_Tool.CloseDatabase(aDatabase);
		 return mInt;
	 }
	 
	 /**
	  * Returns the highest Gruppe plus one, so stored groups 0 to 3 give 4. The result is 0 when
	  * the query returns no row or throws.
	  */
	 public static int GetMaxGroup()
	 {
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		if ((mDatabase == null) && (aDatabase.isOpen()==false)){return -1;}
	
		int mInt = 0;
		String aData = "Select Max(Gruppe) as Anzahl from " + TABLENAME;
		
		Cursor mCursor = null;
		try
		{
			 mCursor = aDatabase.rawQuery(aData, null);
			 
			 if (DB_Tool.CursorIsNullOrEmpty(mCursor) )
			 {
				 return mInt;
			 }
			 
			 mInt = DB_Tool.getInt(mCursor, "Anzahl") + 1;
			 aDatabase.close();
		 }
		 catch (Exception e) {}
		 
		 return mInt;
	 }
	 
	 public static int getGruppe(String a_Header)
	 {
		SQLiteDatabase aDatabase = DB_Tool.Datenbank_oeffnen(DB_PATH,DB_NAME);
		if (aDatabase==null){return -1;}
		
		// Both sides are upper-cased, and the Gruppe of the first matching row is returned; -1
		// means no row, a null handle or a failure.
		String aData = "Select * from " + TABLENAME + " where upper(" + KEY_HEADER + ") like ?";
		String [] aArgs = new String[] { a_Header.toUpperCase() };

		Cursor mCursor = null;
		int aInt = -1;
		try
		{
		 mCursor = aDatabase.rawQuery(aData, aArgs);
		 if ( DB_Tool.CursorIsNullOrEmpty(mCursor) )
		 {
			 return -1;
		 }

		 aInt = DB_Tool.getInt(mCursor, KEY_GROUP);

		  DB_Tool.CloseCursor(mCursor);
	      DB_Tool.CloseDatabase(aDatabase);
		} catch (Exception e) {}
 
	 return aInt;
	 }
	 
}
