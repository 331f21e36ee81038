/*
 * Keeps a small SQLite log table in the app's external files directory, with one row per message
 * holding a timestamp, an app name and the text. Each public method opens the database through
 * DB_Tool and passes it the create statement. Insert and Delete close the database again. Read
 * leaves it open for the cursor it returns, so whoever receives that cursor must close both.
 */
package europe.de.ftdevelop.aviation.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;

public class DBLogcat 
 {
 
  
  public static String App_Weather = "Aviation Weather";
  public static String App_Solar = "Solar Calc";
  public static String DB_NAME = "logcat.db";
  public static String mTable = "main"; 
  public static String ROW_ID = "_id";
  
  public static String APP = "App";
  public static String TIME = "qTime";
  public static String LogText = "Logtext";

 
 /**
  * Schema passed on every open; _id is the autoincrement key that a CursorAdapter over Read's
  * cursor needs.
  */
 private static String Table_create = "Create Table " + mTable + "(" + ROW_ID + " integer primary key autoincrement, "
   + TIME + " Datetime, " 
   + APP + " text, " 
   + LogText + " text"
   + ");"; 
  
  
/**
 * Returns all rows, filtered by app and/or log text when those are non-empty. The values go to
 * LIKE unchanged, so a partial match needs the caller's own % wildcards. Null comes back for a
 * null context, an unopened database or a failed query.
 */
public static Cursor Read(Context pContext,String pAPP, String pLogText)
 {
  SQLiteDatabase mDB = null;
  Cursor mCursor = null;
  
 if (pContext == null)
  {
   return null;
  }
			  
   mDB = DB_Tool.Datenbank_oeffnen_create(pContext.getExternalFilesDir("").toString()  + "/", DBLogcat.DB_NAME,  Table_create); 

  if (DB_Tool.DatabaseIsOpen(mDB) == false)
   {
    return null;
   }
			  
  try
   {
    String SQL = "Select * from "  +  DBLogcat.mTable;
    ArrayList<String> mArgs = new ArrayList<String>();
    if (Tools.isNotLengthOrNulll(pAPP) == true)
     {
      SQL = SQL + " where ("+DBLogcat.APP+" like ?)";
      mArgs.add(pAPP);
     }
    // With both filters set the query becomes "Select * from main where (App like ?) and (Logtext
    // like ?)", with the arguments in that same order.
    if (Tools.isNotLengthOrNulll(pLogText) == true)
     {
      if (Tools.isNotLengthOrNulll(pAPP) == true)
       {
        SQL = SQL + " and ("+DBLogcat.LogText+" like ?)";
       }
       else
       {
        SQL = SQL + " where ("+DBLogcat.LogText+" like ?)";
       }
      mArgs.add(pLogText);
     }
     
     
	  // The database is not closed here because the cursor still reads from it.
	  mCursor = mDB.rawQuery(SQL, mArgs.toArray(new String[0]));
   }
  catch (Exception e1) {};
			  
  return mCursor;  
 }			  	
  
/**
 * Logs only when pActive is set and also passes the text to Tools.a; the 0 returned when inactive
 * differs from the -1 failure value.
 */
public static long Insert (boolean pActive,Context pContext,String pAPP, String pCommand)
 {
  if (pActive == true)
   {
    Tools.a(pCommand);
    return Insert(pContext,pAPP,pCommand);
   }
   return 0;
 }

public static long Insert (Context pContext,String pAPP, String pCommand)
 {
  long mId = -1;
  SQLiteDatabase mDB = null;
  
  if (pContext == null)
   {
    return -1;
   }
			  
  mDB = DB_Tool.Datenbank_oeffnen_create(pContext.getExternalFilesDir("").toString()  + "/", DBLogcat.DB_NAME,  Table_create); 

  if (DB_Tool.DatabaseIsOpen(mDB) == false)
   {
    return -1;
   }
			  
  try
   {
    ContentValues mContentQuelle = null;
    mContentQuelle = new ContentValues();
			  
    // Stored as year-first text so that string order matches time order.
    String mFormatedDate = Tools.getDateAsString(pContext,Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
    mContentQuelle.put(DBLogcat.TIME, mFormatedDate);
    mContentQuelle.put(DBLogcat.APP, pAPP);
    mContentQuelle.put(DBLogcat.LogText, pCommand);
			  
    // insert yields the new row id, or -1 if SQLite rejects the row.
    mId = mDB.insert(DBLogcat.mTable, null, mContentQuelle);
   }
  catch (Exception e1){};
   
  DB_Tool.CloseDatabase(mDB);
  return mId;
 }
 
 /**
  * Returns how many rows had an App matching pAPP by LIKE, or -1 if the database could not be
  * opened or the delete threw.
  */
 public static long Delete(Context pContext,String pAPP)
  {
   long mCount_Datensaetze = -1;
   SQLiteDatabase mDB = null;
   
   if (pContext == null)
    {
     return -1;
    }
  
   	  
   mDB = DB_Tool.Datenbank_oeffnen_create(pContext.getExternalFilesDir("").toString()  + "/", DBLogcat.DB_NAME,  Table_create); 

   if (DB_Tool.DatabaseIsOpen(mDB) == false)
    {
     return -1;
    }
	
   try
    {
     mCount_Datensaetze = mDB.delete(mTable,APP + " like ?", new String[] {String.valueOf(pAPP)});
    }
   catch (Exception e1){};
    
   DB_Tool.CloseDatabase(mDB);
   return mCount_Datensaetze;  
  }
	
 }
