/*
 * Backs up and restores one kind of app data, chosen by the launching intent's action. It handles
 * the weather, NOTAM or favourites database file named by the "DBName" extra, or the
 * shared-preference files. onCreate picks the type, sets the two backup folders on external
 * storage and lists the backups whose names match. The button copies the current data into a
 * timestamped backup. A tap restores the chosen entry after confirmation and restarts the main
 * activity, and a long press offers delete or rename. The timestamp format is chosen from the
 * options menu and kept in the "Backup" preferences file.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.Notam.NotamDB;
import europe.de.ftdevelop.aviation.weather.database.DBPref;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DiskTool;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

public class AviationWeather_Backup extends Activity implements View.OnClickListener {

	/**
	 * Intent actions that select which data this screen backs up. The three DB actions also need
	 * the "DBName" extra.
	 */
	public static String ACTION_BACKUP_DB_WEATHER = "europe.de.ftdevelop.aviation.weather.ACTION_BACKUP_DB_WEATHER";
	public static String ACTION_BACKUP_DB_NOTAM = "europe.de.ftdevelop.aviation.weather.ACTION_BACKUP_DB_NOTAM";
	public static String ACTION_BACKUP_DB_FAV = "europe.de.ftdevelop.aviation.weather.ACTION_BACKUP_DB_FAV";
	public static String ACTION_BACKUP_PREF = "europe.de.ftdevelop.aviation.weather.ACTION_BACKUP_PREF";
	/**
	 * Folder paths set in onCreate from external storage. Each ends with "/", because file names
	 * are appended to them directly.
	 */
	public static String BACKUP_DIR_DB = "";
	public static String BACKUP_DIR_PREF = "";

	/**
	 * Replaced by LoadPreference in onCreate before any backup name is built.
	 */
	private FilenameTyp mFilenameTyp = FilenameTyp.YYYYMMDD;

	public enum BackupTyp {
		DB_Weather, DB_Notam, DB_FAV, Pref;
	}

	private enum FilenameTyp {
		YYYYMMDD, DDMMYY;
	};

	/**
	 * Stays DB_Weather when the intent's action matches none of the four constants.
	 */
	private BackupTyp mBackupTyp = BackupTyp.DB_Weather;
	private String mDBName = "";

	private ListView Tabelle = null;
	private Button BackUp_Button = null;
	private TextView Header_Textview = null;

	/**
	 * Plain lexical order. With yyyy-MM-dd names this sorts backups chronologically, while
	 * dd.MM.yy names sort by day of month first.
	 */
	private Comparator<String> StringComparator = new Comparator<String>() {

		@Override
		public int compare(String object1, String object2) {
			return object1.compareTo(object2);
		}
	};

	private String Dateiname_Backup = "Backup";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Theme.ShowTheme(this);
		setContentView(R.layout.aviationweather_backup);

		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.LogBook_Backup_root);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				return windowInsets;
			});
		}
		// Loaded before anything builds a file name from mFilenameTyp.
		LoadPreference();

		Tabelle = (ListView) findViewById(R.id.Logbook_Backup_Tabelle_ListView);
		Tabelle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
				// The row is the TextView from simple_list_item_1, so its text is the backup's
				// file or folder name.
				final String Dateiname = ((TextView) v).getText().toString();
				Backup_restore_Frage(Dateiname);

			}
		});
		Tabelle.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long id) {
				final String aItem = ((TextView) v).getText().toString();
				AuswahlBox(aItem);
				return true;
			}
		});

		BackUp_Button = (Button) findViewById(R.id.LogBook_Backup_Backup_Button);
		BackUp_Button.setOnClickListener(this);
		Header_Textview = (TextView) findViewById(R.id.LogBook_Backup_Header_TextView);
		Header_Textview.setText("Select an item to restore it or long click to delete it.");

		if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_BACKUP_DB_WEATHER)) {
			mBackupTyp = BackupTyp.DB_Weather;
			mDBName = getIntent().getStringExtra("DBName");
		}

		if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_BACKUP_DB_FAV)) {
			mBackupTyp = BackupTyp.DB_FAV;
			mDBName = getIntent().getStringExtra("DBName");
		}

		if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_BACKUP_DB_NOTAM)) {
			mBackupTyp = BackupTyp.DB_Notam;
			mDBName = getIntent().getStringExtra("DBName");
		}

		if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_BACKUP_PREF)) {
			mBackupTyp = BackupTyp.Pref;
		}

		// Set on every onCreate, before Tabelle_anzeigen reads them.
		BACKUP_DIR_DB = Environment.getExternalStorageDirectory().toString() + "/AviationApps/AviationWeather/Backup_DB/";
		BACKUP_DIR_PREF = Environment.getExternalStorageDirectory().toString() + "/AviationApps/AviationWeather/Backup_Pref/";
		DiskTool.isDirectoryAvailable(BACKUP_DIR_DB, true);
		DiskTool.isDirectoryAvailable(BACKUP_DIR_PREF, true);
		Tabelle_anzeigen();

	}

	@Override
	public void onClick(View v) {
		if (v == BackUp_Button) {
			Backup_erstellen();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);

		// The item id 200 is what onOptionsItemSelected checks.
		menu.add(0, 200, Menu.NONE, "Set Backup-Filename");
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);

		if (item.getItemId() == 200) {
			SetFilename();
		}
		return ret;
	}

	// ###### Preferences #####################################

	private void Backup_erstellen_Pref(String Quellpfad, String Zielpfad, String Prefix) {
		try {
			// Verzeichnis erstellen:
			File file = new File(BACKUP_DIR_PREF + Zielpfad);
			if (!file.exists())
				file.mkdir();

			String[] fileList = new File(Quellpfad).list();
			for (int i = 0; i < fileList.length; i++) {
				File quelle = new File(Quellpfad + fileList[i]);
				// Each file gets the Prefix in front, so settings.xml becomes Pref_settings.xml,
				// which restore strips again.
				File ziel = new File(BACKUP_DIR_PREF + Zielpfad + Prefix + fileList[i]);
				DiskTool.copyFile(quelle, ziel);
			}

		}

		catch (Exception e) {
		}
	}

	private void Backup_DB(String Quelle, String Ziel) {
		DiskTool.copyFile(new File(Quelle), new File(Ziel));
	}

	private void Backup_erstellen() {

		if (mBackupTyp == BackupTyp.DB_Weather) {
			// The target name is "<timestamp>_<DBName>", which the filter in Tabelle_anzeigen
			// matches by mDBName.
			Backup_DB(DBWeather.GetDBPath(this) + mDBName, BACKUP_DIR_DB + getDateAndTimeAsString(mFilenameTyp) + "_" + mDBName);
		}

		if (mBackupTyp == BackupTyp.DB_Notam) {
			Backup_DB(NotamDB.GetDBPath(this) + mDBName, BACKUP_DIR_DB + getDateAndTimeAsString(mFilenameTyp) + "_" + mDBName);
		}

		if (mBackupTyp == BackupTyp.DB_FAV) {
			Backup_DB(DBPref.DB_PATH + mDBName, BACKUP_DIR_DB + getDateAndTimeAsString(mFilenameTyp) + "_" + mDBName);
		}

		if (mBackupTyp == BackupTyp.Pref) {
			// SharedPref
			Backup_erstellen_Pref("/data/data/europe.de.ftdevelop.aviation.weather/shared_prefs/", "/" + getDateAndTimeAsString(mFilenameTyp) + "/", "Pref_");
		}

		Toast.makeText(this, "Data are stored", Toast.LENGTH_SHORT).show();
		Tabelle_anzeigen();
	}

	private void Backup_restore_Pref(String Quellpfad, String Zielpfad, String Prefix) {
		String[] fileList = new File(Quellpfad).list();
		if (fileList == null)
			return;
		for (int i = 0; i < fileList.length; i++) {
			// indexOf == 0 means the name starts with Prefix. The replace then removes every
			// occurrence of Prefix, so "Pref_a.xml" becomes "a.xml".
			if (fileList[i].indexOf(Prefix) == 0) {
				File quelle = new File(Quellpfad + fileList[i]);
				File ziel = new File(Zielpfad + fileList[i].replace(Prefix, ""));
				DiskTool.copyFile(quelle, ziel);
				// Reloads the cached preferences of that name, so the restored values are read and
				// a later commit does not write the old ones back.
				getSharedPreferences(ziel.getName().replace(".xml", ""), MODE_MULTI_PROCESS);
			}
		}
	}

	private void Backup_restore(String Quelle) {

		if (mBackupTyp == BackupTyp.DB_Weather) {
			Backup_DB(BACKUP_DIR_DB + Quelle, DBWeather.GetDBPath(this) + mDBName);
		}

		if (mBackupTyp == BackupTyp.DB_Notam) {
			Backup_DB(BACKUP_DIR_DB + Quelle, NotamDB.GetDBPath(this) + mDBName);
		}

		if (mBackupTyp == BackupTyp.DB_FAV) {
			Backup_DB(BACKUP_DIR_DB + Quelle, DBPref.DB_PATH + mDBName);
		}

		if (mBackupTyp == BackupTyp.Pref) {
			// SharedPref
			Backup_restore_Pref(BACKUP_DIR_PREF + "/" + Quelle + "/", "/data/data/europe.de.ftdevelop.aviation.weather/shared_prefs/", "Pref_");
			// A second pass restores "File_" entries into the files folder. Entries carrying
			// neither prefix are skipped.
			Backup_restore_Pref(BACKUP_DIR_PREF + "/" + Quelle + "/", "/data/data/europe.de.ftdevelop.aviation.weather/files/", "File_");
		}
		Toast.makeText(this, "Data are restored", Toast.LENGTH_SHORT).show();

		// Restarting makes the app reopen the restored databases and preferences.
		Tools.restartMainactivity(this, this, AviationWeather.class);
	}

	private void Backup_restore_Frage(final String Dateiname) {
		new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Restore", "Do you want to restore this file", new DialogBox.OnOkButtonListener() {

			@Override
			public void OnOkButton_Listener() {
				Backup_restore(Dateiname);
			}
		});
	}

	private void Tabelle_anzeigen() {
		String[] Backups = null;
		if (mBackupTyp == BackupTyp.DB_Weather || mBackupTyp == BackupTyp.DB_Notam || mBackupTyp == BackupTyp.DB_FAV) {
			// Liste der DB Dateien erstellen:
			Backups = new File(BACKUP_DIR_DB).list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					if (filename.contains(mDBName)) {
						return true;
					} else {
						return false;
					}
				}
			});
			// With no readable folder, the list keeps its previous adapter.
			if (Backups == null)
				return;
		}

		if (mBackupTyp == BackupTyp.Pref) {
			// Liste erstellen:
			Backups = new File(BACKUP_DIR_PREF).list();
			if (Backups == null)
				return;
		}

		Arrays.sort(Backups, StringComparator);
		if (Backups != null) {
			Tabelle.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Backups));
		}
	}

	public String getDateString() {
		return Tools.getDateAsString(this, "dd.MM.yy_HH.mm");
	}

	private void Delete_Item(String aItem) {
		boolean Success = false;

		if (mBackupTyp == BackupTyp.Pref) {
			// Preference backups are folders and DB backups are files. Success stays false if no
			// branch applies, and the list is refreshed in either case.
			Success = DiskTool.deleteFileOrDirectory(BACKUP_DIR_PREF + aItem);
		}

		if (mBackupTyp == BackupTyp.DB_Weather || mBackupTyp == BackupTyp.DB_Notam || mBackupTyp == BackupTyp.DB_FAV) {
			Success = DiskTool.deleteFileOrDirectory(BACKUP_DIR_DB + aItem);
		}

		if (Success) {
			Toast.makeText(this, aItem + " deleted", Toast.LENGTH_SHORT).show();
		}
		Tabelle_anzeigen();
	}

	private void Delete_Item_DialogBox(final String aItem) {
		new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Delete", "Do you want to to delete this backup?" + "\n\n" + aItem, new DialogBox.OnOkButtonListener() {

			@Override
			public void OnOkButton_Listener() {
				Delete_Item(aItem);
			}
		});
	}

	private void RenameBackup(final String aItem) {
		new InputBox(AviationWeather_Backup.this, "Rename", aItem, new InputBox.OnInputBox_Input() {

			@Override
			public void onInputBox_Input(String aInput) {
				// The rename stays inside the folder of the current backup type.
				String Ordner = mBackupTyp == BackupTyp.Pref ? BACKUP_DIR_PREF : BACKUP_DIR_DB;
				File DBFile = new File(Ordner + aItem);
				// Renaming keeps the backup in its folder. A DB backup renamed without mDBName is
				// no longer listed.
				if (DBFile.renameTo(new File(Ordner + aInput))) {
					Tools.ExcepToast(AviationWeather_Backup.this, "File was renamed");
				}
				Tabelle_anzeigen();
			}
		});
	}

	private void AuswahlBox(final String aItem) {
		String[] Optionen;
		Optionen = new String[2];
		Optionen[0] = "Delete backup";
		Optionen[1] = "Rename backup";

		new SelectionPicker(AviationWeather_Backup.this, SelectionPicker.ItemTyp.NormalItem, Optionen, new SelectionPicker.OnSelectionSelected() {

			@Override
			public void onSelectionSelected(String aOption, int pos) {
				// pos is the index into Optionen: 0 deletes and 1 renames.
				if (pos == 0) {
					Delete_Item_DialogBox(aItem);
				}
				if (pos == 1) {
					RenameBackup(aItem);
				}
			}
		});

	}

	private void SetFilename() {
		String[] FilenameArray;
		FilenameArray = new String[2];
		FilenameArray[0] = "YYYY-MM-DD";
		FilenameArray[1] = "DD-MM-YY";

		new SelectionPicker(AviationWeather_Backup.this, SelectionPicker.ItemTyp.NormalItem, "Select date format", FilenameArray,
				new SelectionPicker.OnSelectionSelected() {

					@Override
					public void onSelectionSelected(String aItem, int pos) {
						// pos indexes FilenameArray, and the choice is stored at once so it
						// survives a restart.
						if (pos == 0) {
							mFilenameTyp = FilenameTyp.YYYYMMDD;
						}
						if (pos == 1) {
							mFilenameTyp = FilenameTyp.DDMMYY;
						}
						SavePreference();
					}
				});

	}

	private String getDateAndTimeAsString(FilenameTyp aFilenameTyp) {

		String Formatstring = "";
		// The two formats produce names such as "yyyy-MM-dd_HHmm" and "dd.MM.yy_HHmm" patterns,
		// both minute-precise, so two backups in the same minute get the same name.
		if (aFilenameTyp == FilenameTyp.YYYYMMDD) {
			Formatstring = "yyyy-MM-dd_HHmm";
		}
		if (aFilenameTyp == FilenameTyp.DDMMYY) {
			Formatstring = "dd.MM.yy_HHmm";
		}
		return Tools.getDateAsString(this, Formatstring);

	}

	// ######## Store/Load Preference #######################
	private void SavePreference() {
		SharedPreferences pref = getSharedPreferences(Dateiname_Backup, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Stored as the enum constant's name so LoadPreference can read it back with Enum.valueOf.
		editor.putString("FileTyp", mFilenameTyp.toString());
		editor.commit();
	}

	private void LoadPreference() {
		SharedPreferences pref = getSharedPreferences(Dateiname_Backup, MODE_PRIVATE);
		try {
			// A missing key gives YYYYMMDD. An unknown name throws, is reported by a toast, and
			// leaves the current value.
			mFilenameTyp = Enum.valueOf(FilenameTyp.class, pref.getString("FileTyp", FilenameTyp.YYYYMMDD.toString()));
		} catch (Exception e) {
			Tools.ExcepToast(this, "Filetyp colud not be loaded");
		}
	}

}
