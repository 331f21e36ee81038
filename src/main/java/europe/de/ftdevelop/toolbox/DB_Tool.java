/*
 * Static SQLite helpers that turn failures into null, true or a default instead of exceptions.
 * Opening runs through Database_available, so a missing file is reported as null rather than
 * created, while Datenbank_oeffnen_create makes both the folder and the file. The column helpers
 * open and close their own connection on each call. The getters read one column of the cursor's
 * current row.
 */
package europe.de.ftdevelop.toolbox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** SQLite helpers; errors give null/defaults. path ends with "/". */
public class DB_Tool {

	/** Opens an existing database read-write; null if missing or not openable. */
	public static SQLiteDatabase Datenbank_oeffnen(String path, String name) {
		// Checked first because OPEN_READWRITE without a create flag cannot make a new file; a
		// missing database therefore gives null without an exception.
		if (!Database_available(path, name)) return null;
		try {
			return SQLiteDatabase.openDatabase(path + name, null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			Tools.a("Datenbank_oeffnen: " + e);
			return null;
		}
	}

	/** Opens or creates the database and runs createSql (an existing table makes it fail quietly). */
	public static SQLiteDatabase Datenbank_oeffnen_create(String path, String name, String createSql) {
		try {
			// openOrCreateDatabase needs the folder to exist; mkdirs does nothing when it already
			// does.
			new File(path).mkdirs();
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path + name, null);
			try {
				db.execSQL(createSql);
			} catch (Exception e) {
				// table exists
			}
			return db;
		} catch (Exception e) {
			Tools.a("Datenbank_oeffnen_create: " + e);
			return null;
		}
	}

	public static boolean Database_available(String path, String name) {
		return Database_available(path + name);
	}

	public static boolean Database_available(String fullPath) {
		return new File(fullPath).isFile();
	}

	/** Copies the asset of that name over path+name. */
	public static void DB_kopieren_Assest(Context context, String path, String name) {
		try {
			DiskTool.copy(context.getAssets().open(name), new File(path + name));
		} catch (Exception e) {
			Tools.a("DB_kopieren_Assest: " + e);
		}
	}

	/** True if the column exists, or if the database cannot be opened. */
	public static boolean isColumnInTabelleVorhanden(String path, String name, String table, String column) {
		SQLiteDatabase db = Datenbank_oeffnen(path, name);
		if (db == null) return true;
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ?", new String[] { table, column });
			return c.moveToFirst();
		} catch (Exception e) {
			return true;
		} finally {
			// Runs on every path, including the early returns, so each call leaves no cursor or
			// connection open.
			CloseCursor(c);
			CloseDatabase(db);
		}
	}

	public static void ColumnInsert(String path, String name, String table, String column, String type) {
		SQLiteDatabase db = Datenbank_oeffnen(path, name);
		try {
			// Table, column and type are pasted into the statement because SQL cannot bind
			// identifiers; any failure is only logged.
			db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
		} catch (Exception e) {
			Tools.a("ColumnInsert: " + e);
		}
		CloseDatabase(db);
	}

	/** Also moves the cursor to the first row. */
	public static boolean CursorIsNullOrEmpty(Cursor c) {
		// Because moveToFirst runs here, a caller that then loops with moveToNext starts at the
		// second row.
		return c == null || !c.moveToFirst();
	}

	public static String getString(Cursor c, String column) {
		return getString(c, column, "");
	}

	public static String getString(Cursor c, String column, String def) {
		try {
			String s = c.getString(c.getColumnIndexOrThrow(column));
			// A NULL cell and a missing column both give def, so getString(c, column) never
			// returns null.
			return s == null ? def : s;
		} catch (Exception e) {
			return def;
		}
	}

	public static int getInt(Cursor c, String column) {
		try {
			return c.getInt(c.getColumnIndexOrThrow(column));
		} catch (Exception e) {
			return 0;
		}
	}

	public static float getFloat(Cursor c, String column) {
		return getFloat(c, column, 0);
	}

	public static float getFloat(Cursor c, String column, float def) {
		try {
			int i = c.getColumnIndexOrThrow(column);
			// isNull is checked first so that a NULL cell gives def rather than a number read from
			// it.
			return c.isNull(i) ? def : c.getFloat(i);
		} catch (Exception e) {
			return def;
		}
	}

	/** 1/0 or "true"/"false". */
	public static boolean getbool(Cursor c, String column) {
		String s = getString(c, column);
		// Any other value gives false, including "" from a missing column; "TRUE" counts as true.
		return s.equals("1") || s.equalsIgnoreCase("true");
	}

	public static boolean DatabaseIsOpen(SQLiteDatabase db) {
		return db != null && db.isOpen();
	}

	public static boolean DatabaseIsNotOpen(SQLiteDatabase db) {
		return !DatabaseIsOpen(db);
	}

	public static void CloseCursor(Cursor c) {
		if (c != null) c.close();
	}

	public static void CloseDatabase(SQLiteDatabase db) {
		if (db != null) db.close();
	}
}
