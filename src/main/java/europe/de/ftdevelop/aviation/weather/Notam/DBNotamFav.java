/*
 * Stores favourite NOTAM lists in a SQLite table. Each row pairs a list name (Header) with one
 * airport code, plus the list's group number and request settings, so one list spans several rows.
 * The constructor opens or creates the database into the static database field, which all
 * instances share, and the instance methods use that field directly. The static helpers open their
 * own handle through DB_Tool, but they return their fallback value unless a constructor has
 * already set the shared field. Headers and codes are matched with LIKE and bound arguments, so %
 * and _ in a name act as wildcards and ASCII case is ignored.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import europe.de.ftdevelop.toolbox.DB_Tool;

public class DBNotamFav {

    public static final String KEY_ID = "_id";
    public static final String KEY_CODE = "Code";
    public static final String KEY_HEADER = "Header";
    public static final String KEY_FlightRules = "FR";
    public static final String KEY_GROUP = "Gruppe";
    public static final String KEY_NotamTyp = "NotamTyp";
    public static final String KEY_GPS = "GPS";
    public static final String KEY_WEBVIEW = "WebView";

    private Context context;

    public static String DB_PATH = "/data/data/europe.de.ftdevelop.aviation.weather/databases/";
    public static String DB_NAME = "notamfav.db";
    /**
     * This field is static, so opening a second instance replaces the handle used by every
     * instance, and close on any instance closes it for all of them.
     */
    public static SQLiteDatabase database;
    public static String TABLENAME = "Preference";

    /**
     * Gruppe is the only integer column; every setting is stored as text, matching the string
     * fields of NotamDaten.
     */
    private String TableCreate = "CREATE TABLE " + TABLENAME + " (" +
            KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_HEADER + " TEXT, " +
            KEY_CODE + " TEXT, " +
            KEY_NotamTyp + " TEXT," +
            KEY_GPS + " TEXT," +
            KEY_FlightRules + " TEXT," +
            KEY_WEBVIEW + " TEXT, " +
            KEY_GROUP + " INTEGER);";

    public DBNotamFav(Context context) {
        this.context = context;

        database = DB_Tool.Datenbank_oeffnen_create(DB_PATH, DB_NAME, TableCreate);


    }


    /**
     * Schliesst die Datenbankverbindung
     */
    public void close() {
        try {
            database.close();
        } catch (Exception e) {
        }
    }

    /**
     * Fügt eine Zeile mit den übergebenen Werten in die Datenbank ein
     */
    public long insertValue(ContentValues initialValues) {

        // Returns the new row id, -1 from a failed insert, or -1 when the insert throws.
        long returnleer = -1;

        try {
            return database.insert(TABLENAME, null, initialValues);
        } catch (Exception e) {
        }
        return returnleer;
    }

    /**
     * Saves a whole list. One new group number from GetMaxGroup is shared by every row, and one
     * row is written per non-empty airport. For example, if the highest group is 3 and the
     * airports are EDDF, "" and EDDM, two rows with group 4 are written and the second row's id is
     * returned. Rows written before an exception stay in the table, and -1 comes back when no
     * airport is non-empty.
     */
    public long insertValue(String Header, NotamDaten ND) {

        long returnleer = -1;
        long GroupID = GetMaxGroup(context);

        try {
            for (int i = 0; i < ND.Airports.size(); i++) {

                if (ND.Airports.get(i).length() > 0) {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(DBNotamFav.KEY_HEADER, Header);
                    initialValues.put(DBNotamFav.KEY_GROUP, GroupID);
                    initialValues.put(DBNotamFav.KEY_CODE, ND.Airports.get(i));
                    initialValues.put(DBNotamFav.KEY_WEBVIEW, ND.WebView);
                    initialValues.put(DBNotamFav.KEY_NotamTyp, ND.NotamType);
                    initialValues.put(KEY_GPS, ND.GPS);
                    initialValues.put(KEY_FlightRules, ND.FlightRules);
                    returnleer = database.insert(TABLENAME, null, initialValues);
                }

            }
        } catch (Exception e) {
        }
        return returnleer;
    }

    /**
     * Fügt eine neue Header Zeile in die DB ein
     *
     * @return immer -1
     */
    public long insertHeader(String Header, String NewCode) {


        // The group and settings are read from the existing rows of this header, so the new code
        // joins that list; WebView is not copied. An unknown header yields group -1 and the
        // NotamDaten defaults.
        int Gruppe = getGruppe(context, Header);
        NotamDaten ND = getNotamDaten(context, Header);

        ContentValues initialValues = new ContentValues();


        initialValues.put(KEY_HEADER, Header);
        initialValues.put(DBNotamFav.KEY_CODE, NewCode);
        initialValues.put(DBNotamFav.KEY_GROUP, Gruppe);
        initialValues.put(DBNotamFav.KEY_FlightRules, ND.FlightRules);
        initialValues.put(DBNotamFav.KEY_FlightRules, ND.FlightRules);
        initialValues.put(KEY_GPS, ND.GPS);
        initialValues.put(DBNotamFav.KEY_NotamTyp, ND.NotamType);

        database.insert(TABLENAME, null, initialValues);

        return -1;
    }


    /**
     * Löscht eine Zeile des Headers und alle dazugehörigen Codes
     */
    public long delete(String Header) {

        long ReturnLeer = -1;

        // Removes every row of the list in one statement and returns the number of deleted rows,
        // or -1 on an exception.
        String Bedingung = KEY_HEADER + " like ?";

        try {
            return database.delete(TABLENAME, Bedingung, new String[]{Header});
        } catch (Exception e) {
        }

        return ReturnLeer;
    }

    public long delete(String SearchHeader, String SearchCode) {

        long ReturnLeer = -1;

        // The code is compared upper-cased on both sides, so only this list's row for that code is
        // removed whatever its case.
        String Bedingung = "(" + KEY_HEADER + " like ?) and ( upper(" + KEY_CODE + ") like ?)";
        String[] Args = new String[]{SearchHeader, SearchCode.toUpperCase()};

        try {
            return database.delete(TABLENAME, Bedingung, Args);
        } catch (Exception e) {
        }

        return ReturnLeer;
    }


    /**
     * Fragt alle Header der Tabelle ab und liefert diese sortiert zurück
     *
     * @param ascending true = aufwärts sortiert; false = abwärts sortiert
     * @return Cursor
     */
    public Cursor getHeader(boolean ascending) {
        // Grouping by header yields one row per list. SQLite fills the other columns from one row
        // of each group, so the Code seen there is only one of the list's codes. Returns null if
        // the query throws.
        String SQL = "";
        if (ascending)
            SQL = "Select * from " + TABLENAME + " group by " + KEY_HEADER + " order by " + KEY_HEADER + " asc";
        else
            SQL = "Select * from " + TABLENAME + " group by " + KEY_HEADER + " order by " + KEY_HEADER + " desc";

        try {
            return database.rawQuery(SQL, null);
        } catch (Exception e) {
        }

        return null;
    }


    /**
     * Fragt die die Einträge der Tabelle mit dem übergebenen Header ab
     *
     * @return Cursor
     */
    public Cursor getEntries(String SearchHeader, boolean ascending) {

        String SQL = "";

        // Returns all rows of one list ordered by code; the cursor is left open for the caller.
        if (ascending)
            SQL = "Select * from " + TABLENAME + " where " + KEY_HEADER + " like ? order by " + KEY_CODE + " asc";
        else
            SQL = "Select * from " + TABLENAME + " where " + KEY_HEADER + " like ? order by " + KEY_CODE + " desc";

        try {
            return database.rawQuery(SQL, new String[]{SearchHeader});
        } catch (Exception e) {
        }

        return null;

    }

    /**
     * Löscht alle Codes eines Headers
     */
    public static int Delete(Context context, String Header) {

        // Performs the same deletion as delete(Header), but through a separately opened handle.
        // Returns 0 when the delete throws, and -1 when no instance has set the shared field.
        SQLiteDatabase database = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);

        if (DBNotamFav.database == null)
            return -1;

        int Anzahl = 0;

        String SQL = KEY_HEADER + " like ?";
        try {
            Anzahl = database.delete(TABLENAME, SQL, new String[]{Header});
        } catch (Exception e) {
        }
        return Anzahl;
    }

    /**
     * The next free group number is the current maximum plus one, so groups 0 to 3 lead to 4. An
     * aggregate query always returns one row, so moveToFirst succeeds on a readable table.
     */
    public static int GetMaxGroup(Context context) {

        SQLiteDatabase database = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);

        if (DBNotamFav.database == null)
            return -1;

        int NextGroup = 0;

        String SQL = "Select Max(Gruppe) from " + TABLENAME;

        try {
            Cursor cursor = database.rawQuery(SQL, null);

            if (cursor.moveToFirst())
                NextGroup = cursor.getInt(0) + 1;
            else return 0;
        } catch (Exception e) {
        }

        return NextGroup;
    }


    /**
     * Liefert die Daten (Preferences) über einen Header zurück
     */
    public static NotamDaten getNotamDaten(Context context, String Header) {


        // Starts from the NotamDaten defaults, so an unknown header or a failed query still
        // returns usable values.
        NotamDaten Daten = new NotamDaten();

        SQLiteDatabase database = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);

        if (DBNotamFav.database == null)
            return Daten;

        String SQL = "Select * from " + TABLENAME + " where upper(" + KEY_HEADER + ") like ?";
        String[] Args = new String[]{Header.toUpperCase()};

        try {

            Cursor cursor = database.rawQuery(SQL, Args);

            // Only the first matching row is read. insertValue writes the same settings on every
            // row of a list, and insertHeader copies them.
            if (cursor.moveToFirst()) {
                Daten.GPS = cursor.getString(cursor.getColumnIndex(KEY_GPS));
                Daten.NotamType = cursor.getString(cursor.getColumnIndex(KEY_NotamTyp));
                Daten.FlightRules = cursor.getString(cursor.getColumnIndex(KEY_FlightRules));
                database.close();
            }
        } catch (Exception e) {
        }

        return Daten;

    }


    /*
     * Gibt die Gruppenzugehörigkeit des übergebenen Headers zurück.
     * Gruppenzugehörigkeit wird bei gleichen
     * Preferences im Widget benötigt
     */
    public static int getGruppe(Context context, String Header) {

        // Returns the group of the list's first row, or -1 when the header has no rows or no
        // instance has set the shared field.
        int Gruppe = -1;

        SQLiteDatabase database = DB_Tool.Datenbank_oeffnen(DB_PATH, DB_NAME);

        if (DBNotamFav.database == null)
            return Gruppe;

        String SQL = "Select * from " + TABLENAME + " where upper(" + KEY_HEADER + ") like ?";
        String[] Args = new String[]{Header.toUpperCase()};

        try {

            Cursor cursor = database.rawQuery(SQL, Args);

            if (cursor.moveToFirst()) {
                Gruppe = cursor.getInt(cursor.getColumnIndex(KEY_GROUP));
                database.close();
            }
        } catch (Exception e) {
        }

        return Gruppe;


    }

}
