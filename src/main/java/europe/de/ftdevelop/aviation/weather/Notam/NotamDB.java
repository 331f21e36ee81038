/*
 * Keeps downloaded NOTAM texts in a SQLite table, one row per NOTAM with its airport code, name,
 * validity strings and an isAktuell flag marking it as current. The database location follows
 * AviationWeather.GetOldDirectory: either a folder under the external storage root or the app's
 * external files directory for "Notam". The constructor first adds the isAktuell column to a table
 * that lacks it, then opens or creates the database this instance holds. The instance methods use
 * that handle, and close releases it. Codes and texts are matched with LIKE and bound arguments,
 * so % and _ in them act as wildcards.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import europe.de.ftdevelop.aviation.weather.AviationWeather;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class NotamDB {

    private SQLiteDatabase mDatabase = null;
    private Context mContext = null;
    public static String DB_PATH = "/AviationApps/AviationWeather/Notams/";
    private static String DB_PATH_ALT = "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
    public static String DB_NAME = "Notam.db";
    public static String mTablename = "Main";
    public static String ROWID = "_id";
    public static String DATUM_BEGIN = "DatumBegin";
    public static String DATUM_END = "DatumEnd";
    public static String ISAKTUELL = "isAktuell";
    public static String NAME = "Name";
    public static String CODE = "Code";
    public static String NOTAM_TEXT = "Text";


    /**
     * ContentValues writes the Boolean flag as 1 or 0, which matches the "=1" set by the update in
     * insert.
     */
    private String Table_Create = "Create Table " + mTablename + " (" +
            ROWID + " integer primary key autoincrement, " +
            DATUM_BEGIN + " text, " +
            DATUM_END + " text, " +
            CODE + " text, " +
            NAME + " text, " +
            NOTAM_TEXT + " text," +
            ISAKTUELL + " boolean)";

    public NotamDB(Context conetxt) {
        mContext = conetxt;
        // Adds isAktuell to a table created without it before the handle is opened.
        if (!DB_Tool.isColumnInTabelleVorhanden(GetDBPath(conetxt), DB_NAME, mTablename, ISAKTUELL))
            DB_Tool.ColumnInsert(GetDBPath(conetxt), DB_NAME, mTablename, ISAKTUELL, "boolean");
        mDatabase = DB_Tool.Datenbank_oeffnen_create(GetDBPath(conetxt), DB_NAME, Table_Create);
    }

    public static String GetDBPath_Alt() {
        return DB_PATH_ALT;
    }


    /**
     * Gibt den vollen DatenbankPfad zurück
     */
    public static String GetDBPath(Context context) {

        // The same path is computed by getCodes, so instances and the static reader always use the
        // same file.
        if (AviationWeather.GetOldDirectory(context)) {
            Tools.a("NotamDB", "Altes Verzeichnis");
            return Environment.getExternalStorageDirectory().toString() + DB_PATH;
        } else {
            Tools.a("NotamDB", "Neues Verzeichnis");
            return GetDBPathNeuAb28(context);
        }

    }


    private static String GetDBPathNeuAb28(Context context) {

        return context.getExternalFilesDir("Notam") + "/";

    }


    /**
     * Returns true when any row's text LIKE-matches the given text; a failed query counts as not
     * stored.
     */
    public boolean NotamAlreadyStored(String NotamText) {

        boolean AlreadyStored = true;

        Cursor cursor = null;
        String SQL = "";

        try {
            SQL = "Select * from " + mTablename + " where (" + NOTAM_TEXT + " like ?)";
            cursor = mDatabase.rawQuery(SQL, new String[]{NotamText});
        } catch (Exception e) {
        }

        if (cursor == null || cursor.getCount() <= 0)
            AlreadyStored = false;
        DB_Tool.CloseCursor(cursor);

        return AlreadyStored;
    }


    /**
     * Marks every NOTAM of a code as not current and returns the number of updated rows, or 0 on
     * an exception. If inserts with the duplicate check follow, the flag ends up set only on texts
     * that came in again or are new.
     */
    public long AktuellFlagLoeschen(String Code) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(ISAKTUELL, false);
        String where = CODE + " like ?";
        try {
            return mDatabase.update(mTablename, initialValues, where, new String[]{Code});
        } catch (Exception e) {
        }

        return 0;
    }


    /**
     * Stores empty strings for both validity dates.
     */
    public long insert(String Code, String Name, String Text, boolean MitDuplicateAbfrage) {
        return insert("", "", Code, Name, Text, MitDuplicateAbfrage);
    }

    /**
     * Insert a Notam into the Database
     *
     * @param DatumBegin          Begin of validity
     * @param DatumEnd            End of validity
     * @param MitDuplicateAbfrage true = Do not enter if Notam is already in the database
     */
    public long insert(String DatumBegin,
                       String DatumEnd,
                       String Code,
                       String Name,
                       String NotamText, boolean MitDuplicateAbfrage) {

        // Returns the new row id, -1 from a failed insert, or 0 when the insert throws.
        long l = 0;

        // A duplicate is flagged current again and returns 1 without inserting. That number can
        // also be a real row id.
        if (MitDuplicateAbfrage)
            if (NotamAlreadyStored(NotamText)) {
                // The update matches on text alone, so an equal text stored under another code is
                // flagged current as well.
                mDatabase.execSQL("UPDATE " + mTablename + " SET " + ISAKTUELL + "=1 WHERE " + NOTAM_TEXT + " like ?", new Object[]{NotamText});
                return 1;
            }

        ContentValues initialValues = new ContentValues();
        initialValues.put(DATUM_BEGIN, DatumBegin);
        initialValues.put(DATUM_END, DatumEnd);
        initialValues.put(ISAKTUELL, true);
        initialValues.put(CODE, Code);
        initialValues.put(NAME, Name);
        initialValues.put(NOTAM_TEXT, NotamText);

        try {
            l = mDatabase.insert(mTablename, null, initialValues);
        } catch (Exception e) {

        }
        return l;
    }

    /**
     * Get Notams matching the given selection
     *
     * @return Cursor
     */
    public Cursor query(String where) {

        // The where string is used as a selection without arguments, and null selects every row.
        // Returns null on an exception.
        Cursor Cur = null;

        try {
            Cur = mDatabase.query(mTablename, null, where, null, null, null, null);
        } catch (Exception e) {
        }

        return Cur;
    }


    // Builds a selection with one placeholder per code; the codes are passed as selection arguments
    private String Code_Selection_erstellen(String[] code) {

        String Bedingung = "";

        if (code == null || code.length == 0)
            return Bedingung;

        for (int i = 0; i < code.length; i++) {
            Bedingung = Bedingung + "(" + CODE + " like ?) or ";
        }

        try {
            // Cutting the last three characters drops the final "or ". For example, EDDF and EDDM
            // give "(Code like ?) or (Code like ?) " with a harmless trailing space.
            Bedingung = Bedingung.substring(0, Bedingung.length() - 3);
        } catch (Exception e) {
        }

        return Bedingung;
    }


    /**
     * Get Notams
     *
     * @param code Tablerows with these Codes should be returned
     * @return Cursor
     */
    public Cursor queryCode(String[] code, boolean sorted) {

        String Bedingung = "";
        Bedingung = Code_Selection_erstellen(code);

        Cursor Cur = null;

        // A null or empty array gives an empty selection, so null is returned instead of every
        // row.
        if (Bedingung == null || Bedingung.length() <= 0)
            return null;

        try {
            // Each code binds to its own placeholder in order, and the rows come back sorted by
            // code.
            Cur = mDatabase.query(mTablename, null, Bedingung, code, null, null, CODE + " asc");
        } catch (Exception e) {
        }

        return Cur;
    }

    /**
     * Get Notams
     *
     * @param Code Tablerows with this Code should be returned
     * @return Cursor
     */
    public Cursor queryCode(String Code) {

        Cursor Cur = null;

        try {
            // Returns all NOTAMs of one code, or null on an exception.
            Cur = mDatabase.query(mTablename, null, CODE + " like ?", new String[]{Code}, null, null, null);
        } catch (Exception e) {
        }
        return Cur;
    }

    /**
     * Gets all Codes without any doublets sorted by their codes
     *
     * @return ArrayList (String-Array)
     */
    public static ArrayList<String> getCodes(Context context) {

        ArrayList<String> List = new ArrayList<String>();

        // Reads the same path as the instances, following GetOldDirectory. It opens its own
        // handle and closes it before returning.
        SQLiteDatabase DB = DB_Tool.Datenbank_oeffnen(GetDBPath(context), DB_NAME);

        if (DB_Tool.DatabaseIsNotOpen(DB))
            return List;

        // Counts the rows per code, so each list entry reads like "EDDF (3)". Null or empty codes
        // are skipped.
        String SQL = "Select " + CODE + ", count(*) as Anzahl from " + mTablename + " group by " + CODE + " order by " + CODE;

        try {
            Cursor cursor = DB.rawQuery(SQL, null);

            if (!DB_Tool.CursorIsNullOrEmpty(cursor)) {

                while (!cursor.isAfterLast()) {

                    String Code_Airport = DB_Tool.getString(cursor, CODE);
                    int Anzahl = DB_Tool.getInt(cursor, "Anzahl");

                    if (Code_Airport != null && Code_Airport.length() > 0)
                        List.add(Code_Airport + " (" + String.valueOf(Anzahl) + ")");

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
        }

        DB_Tool.CloseDatabase(DB);

        return List;
    }


    /**
     * Get Notams with a specific Code and a specific searchtext
     */
    public Cursor query(String Code, String searchtext) {

        Cursor Cur = null;

        String where = "(" + CODE + " like ?)"
                + " and ( upper(" + NOTAM_TEXT + ") glob ?)";
        // The search text is upper-cased with the app locale and wrapped in stars, so "rwy"
        // becomes "*RWY*" and matches anywhere in the upper-cased text. Glob characters such as ?
        // or [ in the search act as patterns.
        String[] Args = new String[]{Code, "*" + searchtext.toUpperCase(Tools.GetLocale(mContext)) + "*"};

        try {
            Cur = mDatabase.query(mTablename, null, where, Args, null, null, null);
        } catch (Exception e) {
        }

        return Cur;
    }


    /**
     * Deletes by NOTAM text and returns the count of deleted rows, or -1 on an exception.
     */
    public int delete(String NotamText) {

        int Anzahl = -1;
        String SQL = NOTAM_TEXT + " like ?";

        try {
            Anzahl = mDatabase.delete(mTablename, SQL, new String[]{NotamText});
        } catch (Exception e) {
        }

        return Anzahl;
    }

    /**
     * Removes every NOTAM of one code; returns the deleted count, or -1 on an exception.
     */
    public int deleteByCode(String Code) {

        int Anzahl = -1;
        String SQL = CODE + " like ?";

        try {
            Anzahl = mDatabase.delete(mTablename, SQL, new String[]{Code});
        } catch (Exception e) {
        }

        return Anzahl;
    }


    public int delete(String[] Code) {

        int Anzahl = -1;

        String Bedingung = "";
        Bedingung = Code_Selection_erstellen(Code);

        // A null or empty array gives an empty selection, which would delete every row, so
        // nothing is deleted.
        if (Bedingung.length() <= 0)
            return 0;

        try {
            Anzahl = mDatabase.delete(mTablename, Bedingung, Code);
        } catch (Exception e) {
        }

        return Anzahl;
    }

    public void close() {
        try {
            DB_Tool.CloseDatabase(mDatabase);
        } catch (Exception e) {
        }

    }


}
