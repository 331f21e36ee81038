/*
 * Shows the saved METAR and TAF reports from the weather database in a list, filtered by the text
 * box and the type spinner. Each change to either control calls Tabelle_laden, which runs a fresh
 * query and sets a new cursor adapter that highlights each report. Tapping a row offers decoding,
 * a map, the clipboard, email, or any runway state groups found in the report. At start the
 * activity loads its preferences and may purge old reports on a worker thread. That thread reports
 * its progress to the UI through a handler and then reloads the list.
 */
package europe.de.ftdevelop.aviation.weather;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder_IndicationPage;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AviationWeather_WeatherRecall_Page extends Activity {

	private final int mPermissionRequest_Storage = 800;

	/**
	 * How old reports are handled at start: not at all, after a yes/no dialog, or right away.
	 */
	private enum AutoLoeschTyp {
		OFF, AskBefore, Auto
	}

	/**
	 * The constant names match the spinner labels "All", "Metar" and "TAF", so Enum.valueOf can
	 * turn a label straight into a constant.
	 */
	public enum WeatherTyp {
		Metar, TAF, All
	}

	/**
	 * Read in onCreate after Preference_laden, so the stored mode decides whether the dialog, the
	 * purge or neither runs.
	 */
	private AutoLoeschTyp mAutoLoeschTyp = AutoLoeschTyp.AskBefore;
	private WeatherTyp mWeatherTyp = WeatherTyp.All;
	private LinearLayout mMainLayout = null;
	private ListView Tabelle = null;
	private Spinner mType_Spinner = null;
	private EditText mFilterEdit = null;
	/**
	 * Appended after the row count in the activity title, e.g. "Count: 12; (menu for options)".
	 */
	private String mDefaultTitle = "; (menu for options)";
	/**
	 * Day of the month in UTC, set by getDatumInUTC; getTimeinLong compares report days against
	 * it, so it must be set before any report time is converted.
	 */
	private int mUTCDay = 0;
	/**
	 * Age limit in hours for the purge; Preference_laden replaces it with the stored value, or 48
	 * if none is stored.
	 */
	private long mHours = 480;

	private boolean mShowDate = false;
	// Permission
	private String mPermisson = android.Manifest.permission.ACCESS_FINE_LOCATION;
	// Shared Preference
	private String mDateiname_Pref = "WeatherRceallPage";

	private AdapterView.OnItemSelectedListener typespinner_selectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {
				TextView tv = (TextView) view;
				String Text = tv.getText().toString();
				try {
					// A label that matches no constant falls back to All.
					mWeatherTyp = Enum.valueOf(WeatherTyp.class, Text);
				} catch (Exception e) {
					mWeatherTyp = WeatherTyp.All;
				}
				// A filter of "^" is treated like an empty box, and the whole table is loaded.
				if (mFilterEdit.getText().toString() != null && !mFilterEdit.getText().toString().equals("^")) {
					Tabelle_laden("%" + mFilterEdit.getText().toString() + "%", mWeatherTyp);
				} else {
					Tabelle_laden("", mWeatherTyp);
				}
			} catch (Exception e) {

			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	private AdapterView.OnItemClickListener Tabelle_OnClickItem_Listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			LinearLayout ll = (LinearLayout) view;
			// The child indices depend on the order of views in the list item layout: child 1
			// holds the airport code and child 2 the report text.
			TextView Code_tv = (TextView) ll.getChildAt(1);
			TextView Metar_tv = (TextView) ll.getChildAt(2);
			String Code = Code_tv.getText().toString();
			String Metar = Metar_tv.getText().toString();
			Tabellenauswahl(Code, Metar);
		}
	};
	// Loeschen
	private ProgressDialog mProgressDialog = null;
	/**
	 * Count of rows the purge has handled; -1 means idle and is also the value that tells the
	 * handler to close the dialog.
	 */
	private int mProgressZaehler = -1;
	/**
	 * Set from the back key to stop the purge loop at its next check; the rows already deleted
	 * stay deleted.
	 */
	private boolean mLoeschenAbbrechen = false;
	/**
	 * Created on the UI thread, so the purge thread's messages are handled here on that thread.
	 * arg1 of -1 closes the dialog, and any other value becomes the progress bar position.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == -1) {
				mProgressDialog.dismiss();
			} else {
				mProgressDialog.setProgress(msg.arg1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);

		setContentView(R.layout.weatherrecall_page);

		mMainLayout = findViewById(R.id.WeatherRecall_Main_Layout);
		mMainLayout.setBackgroundColor(getResources().getColor(R.color.black));

		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// Set a listener to handle insets when they are applied
		ViewCompat.setOnApplyWindowInsetsListener(mMainLayout, (v, windowInsets) -> {
			// Retrieve the system bars (status bar, navigation bar) insets
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

			// Apply the insets as padding to the view so content does not overlap the system bars
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

			// Pass the insets on unchanged
			return windowInsets;
		});

		Tabelle = findViewById(R.id.WeatherRecall_Tabelle_ListView);
		Tabelle.setOnItemClickListener(Tabelle_OnClickItem_Listener);
		mType_Spinner = findViewById(R.id.WeatherRecall_Type_Spinner);
		mType_Spinner.setOnItemSelectedListener(typespinner_selectedListener);
		TypeSpinner_setzen();
		mFilterEdit = findViewById(R.id.WeatherRecall_Filter_Edit);
		mFilterEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (Tools.isNotLengthOrNulll(s.toString())) {
					String filter = "%" + s.toString() + "%";
					Tabelle_laden(filter, mWeatherTyp);
				} else {
					Tabelle_laden("", mWeatherTyp);
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
		});

		// Preferences must be loaded before the auto-delete mode is checked below, and before the
		// first table load reads mShowDate.
		Preference_laden();

		// Intenting
		// The airport goes into the filter box, whose text watcher loads the table; the type
		// spinner and the reload after deleting read the box as well.
		String Airport = Tools.getIntentString(getIntent(), "Airport", "");
		mFilterEdit.setText(Airport);

		if (mAutoLoeschTyp == AutoLoeschTyp.AskBefore) {
			Loeschen_Dialog();
		}
		if (mAutoLoeschTyp == AutoLoeschTyp.Auto) {
			Loeschen_Thread();
		}
	}

	public void onStop() {
		super.onStop();
		Preference_speichern();
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean Result = super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt each time it opens, so the "Show Date" check mark and the optional
		// delete item follow the current state.
		menu.clear();

		SubMenu subMenu = menu.addSubMenu("Delete");
		subMenu.add(0, 310, Menu.NONE, "Delete all");
		subMenu.add(0, 320, Menu.NONE, "Delete by airport");
		// The "Delete indicated airports" entry is left out when the filter text is "Airports",
		// which Tabelle_laden treats as showing everything.
		if (!Tools.isNotNulllAndEqual(mFilterEdit.getText().toString(), "Airports")) {
			subMenu.add(0, 330, Menu.NONE, "Delete indicated airports");
		}
		SubMenu asub_menu = menu.addSubMenu("Auto - Delete");
		asub_menu.add(0, 410, Menu.NONE, "Hours");
		asub_menu.add(0, 420, Menu.NONE, "Mode");
		menu.add(0, 200, Menu.NONE, "Backup");
		menu.add(0, 500, Menu.NONE, "Show Date").setCheckable(true).setChecked(mShowDate);

		return Result;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean Result = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 310:
			Delete_DialogBox("Do you want to delete ALL saved weather reports?", "");
			break;

		case 200:
			Backup();
			break;

		case 320:
			Delete_AirportPicker();
			break;

		case 330:
			// The filter text is wrapped in % wildcards and passed as the code, so only entries
			// matching the current filter are deleted.
			Delete_DialogBox("Do you want to delete the indicated weather reports"//
					, "%" + mFilterEdit.getText().toString() + "%");
			break;

		case 410:
			Loeschen_Hour_Input();
			break;

		case 420:
			Loeschen_Mode_Selektion();
			break;
		case 500:
			// Reloads with an empty filter, so all rows of the current type are listed again with
			// or without the date line.
			mShowDate = !mShowDate;
			Tabelle_laden("", mWeatherTyp);
			break;

		}
		return Result;
	}

	// ---------------- Preference ---------------- \\
	private void Preference_speichern() {
		SharedPreferences Shared = getSharedPreferences(mDateiname_Pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor Edit = Shared.edit();
		Edit.putLong("Hours", mHours);
		Edit.putString("LoeschTyp", mAutoLoeschTyp.toString());
		Edit.putBoolean("ShowDate", mShowDate);
		Edit.commit();
	}

	private void Preference_laden() {
		SharedPreferences Shared = getSharedPreferences(mDateiname_Pref, Context.MODE_PRIVATE);
		// With nothing stored, the limit is 48 hours and dates are hidden.
		mHours = Shared.getLong("Hours", 48);
		mShowDate = Shared.getBoolean("ShowDate", false);
		try {
			String LoeschTypStr = Shared.getString("LoeschTyp", AutoLoeschTyp.AskBefore.toString());
			// A stored name that is not a constant throws, and the mode then keeps its current
			// value.
			mAutoLoeschTyp = Enum.valueOf(AutoLoeschTyp.class, LoeschTypStr);
		} catch (Exception e) {

		}
	}

	// ---------------- Inhalt ---------------- \\
	private void TypeSpinner_setzen() {
		String[] Str = new String[] { "All", "Metar", "TAF" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Str);

		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mType_Spinner.setAdapter(adapter);
	}

	// ---------------- Loeschen ---------------- \\
	private void Delete_all_entries(String Code) {
		DBWeather dbw = new DBWeather(this);
		long Deleted = -1;

		// An empty code deletes every entry. Any other code, whether an airport from the picker or
		// a %pattern% from the filter, goes to dbw.delete.
		if (Tools.isLengthOrNulll(Code)) {
			Deleted = dbw.deleteAll();
		} else {
			Deleted = dbw.delete(Code);
		}
		dbw.close();
		// Clearing the box makes its text watcher load the full list; the list is then loaded once
		// more right after.
		mFilterEdit.setText("");
		Tabelle_laden("", mWeatherTyp);
		// The toast depends on the count returned by the delete call; 0 or less counts as a
		// failure.
		if (Deleted > 0) {
			Toast.makeText(this, "Weather deleted", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Could not delete any weather", Toast.LENGTH_SHORT).show();
		}
	}

	private void Delete_DialogBox(String Mes, final String Code) {
		try {
			new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Delete", Mes, new DialogBox.OnOkButtonListener() {
				@Override
				public void OnOkButton_Listener() {
					Delete_all_entries(Code);
				}
			});
		} catch (Exception e) {
			Tools.FailureDialog(this, e, "DialogBox", Code);
		}
	}

	private void Delete_AirportPicker() {
		DBWeather dbw = new DBWeather(this);
		// The picker lists only airports that have saved reports; the chosen name becomes the code
		// passed to Delete_all_entries.
		String[] Liste = dbw.groupBy_OnlyAirports();
		dbw.close();

		new SelectionPicker(this, SelectionPicker.ItemTyp.NormalItem, Liste, new SelectionPicker.OnSelectionSelected() {
			@Override
			public void onSelectionSelected(String Selection, int pos) {
				String Mes = "Do you want to delete the weather reports of:\n" + Selection;
				Delete_DialogBox(Mes, Selection);
			}
		});
	}

	// ---------------- Tabelle ---------------- \\
	private class MTabelle extends CursorAdapter {
		public MTabelle(Context context, Cursor cursor, int flags) {
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.weatherrecall_listview_item, null);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String Weather = DB_Tool.getString(cursor, DBWeather.KEY_WAETHER);
			TextView tv = view.findViewById(R.id.WeatherRecall_Listview_Item_Date);
			// With dates switched off, the date view is hidden so that it takes no space in the
			// row.
			if (mShowDate) {
				String datum = DB_Tool.getString(cursor, DBWeather.KEY_SAVE_DATE_DATETIME);
				tv.setText(datum);
			} else {
				tv.setVisibility(TextView.GONE);
			}

			SpannableString Metar_String = null;
			String Typ = DB_Tool.getString(cursor, DBWeather.KEY_TYPE);

			// Reports typed neither METAR nor TAF keep a null string, and their text view stays
			// empty.
			if (Typ.equals(DBWeather.TYP_METAR)) {
				Metar_String = Weather_HighLight.ParseMetar(Weather, Weather_HighLight.WeatherFormat.Metar);
			}
			if (Typ.equals(DBWeather.TYP_TAF)) {
				Metar_String = Weather_HighLight.ParseMetar(Weather, Weather_HighLight.WeatherFormat.TAF);
			}

			String Code = DB_Tool.getString(cursor, DBWeather.KEY_CODE);
			TextView Code_tv = view.findViewById(R.id.WeatherRecall_Listview_Airport);
			Code_tv.setText(Code);

			TextView Weather_tv = view.findViewById(R.id.WeatherRecall_Listview_Item_Weather);
			Weather_tv.setTextColor(getResources().getColor(R.color.white));
			Weather_tv.setText(Metar_String);
		}
	}

	private void Tabelle_laden(String Filter, WeatherTyp Typ) {
		DBWeather dbw = new DBWeather(this);
		Cursor cursor = null;
		// An empty filter or the word "Airports" becomes "%%", which matches every code.
		if (Tools.isLengthOrNulll(Filter) || Filter.equals("Airports")) {
			Filter = "%%";
		}
		// The type is read from the field mWeatherTyp, which the spinner listener sets before it
		// calls this method.
		cursor = dbw.query(Filter, mWeatherTyp);

		if (!DB_Tool.CursorIsNullOrEmpty(cursor)) {
			setTitle("Count: " + cursor.getCount() + mDefaultTitle);
		} else {
			setTitle("Count: 0" + mDefaultTitle);
		}

		MTabelle ta = new MTabelle(this, cursor, 0);
		Tabelle.setAdapter(ta);

		// Only the old folder outside the app's own storage needs the permission.
		if (AviationWeather.GetOldDirectory(this) && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// This title replaces the count title when the old folder is in use but read access
			// has not been granted.
			setTitle("Permission is missing");
		}

		dbw.close();
	}

	private void Tabellenauswahl(final String Code, final String Wetter) {
		String[] Liste = new String[] { "Decode Weather" //
				, "Show airport at google map" //
				, "Copy weather to clipboard" //
				, "Send weather as email" };

		ArrayList<String> Liste_Snowtams = new ArrayList<>(Arrays.asList(Liste));
		Liste_Snowtams.addAll(FindSnowtams(Wetter));

		new SelectionPicker(this, SelectionPicker.ItemTyp.NormalItem, Liste_Snowtams,
				new SelectionPicker.OnSelectionSelected() {
					@Override
					public void onSelectionSelected(String Selection, int pos) {
						if (pos == 0) {
							// The check for a TAF validity period such as "1706/1812" (four
							// digits, a slash, four digits) picks the decoder. Reports without it
							// go to the METAR decoder, and those with it go to the TAF decoder.
							if (Tools.isLengthOrNulll(Tools.ScannPattern("([\\d]{4}/[\\d]{4})", Wetter))) {
								Metar_Decoder_starten(Code, Wetter);
							} else {
								TAF_Decoder_starten(Code, Wetter);
							}
						}
						if (pos == 1) {
							GoogleMap_starten(Code);
						}
						if (pos == 2) {
							Tools.Clipboard_Function(AviationWeather_WeatherRecall_Page.this, Wetter);
						}
						if (pos == 3) {
							Tools.SendMail(AviationWeather_WeatherRecall_Page.this, "", "Weather report of " + Code,
									Wetter);
						}
						// Entries from position 4 on are the runway state groups that FindSnowtams
						// added after the four fixed actions.
						if (pos >= 4) {
							if (!Tools.isLengthOrNulll(Selection)) {
								Decode_Snowtam(Selection);
							}
						}
					}
				});
	}

	private ArrayList<String> FindSnowtams(String Weather) {
		ArrayList<String> Liste = new ArrayList<>();
		// Finds runway state groups in the report, either a runway code and slash followed by six
		// digits or slashes (e.g. "R27/290155"), or a runway code followed by "/CLRD//" (e.g.
		// "R09L/CLRD//"). Each match is returned in the order it appears.
		Pattern Pat = Pattern.compile("((R)([0-9A-Z]{2,3})(/)([0-9/]{6}))|((R)([0-9A-Z]{2,3})(/CLRD//))");
		Matcher m = Pat.matcher(Weather);
		while (m.find()) {
			String Result = Weather.substring(m.start(), m.end());
			Liste.add(Result);
		}
		return Liste;
	}

	// ---------------- Intent Starts ---------------- \\
	private void Decode_Snowtam(String Selection) {
		Intent i = new Intent("europe.de.ftdevelop.aviation.snowtamdecoder.SnowtamDecoder_DecodedPage.ACTION_SNOWTAM_DECODE");
		i.putExtra("Code", Selection);
		// Opens the separate snowtam decoder app with the group as "Code". If that app is not
		// installed, the user sees the install message.
		Tools.Fremd_App_starten(this, i, "europe.de.ftdevelop.aviation.snowtamdecoder",
				"The snowtam decoder is not installed.\n\nClick the right button to download it from the market.");
	}

	private void Metar_Decoder_starten(String Airport, String Weather) {
		Intent MetarDecoder = new Intent(this, AviationWeather_MetarDecoderPage.class);
		MetarDecoder.setAction(AviationWeather_MetarDecoderPage.ACTION_DECODE_WEATHER);
		MetarDecoder.putExtra("Metar", Weather);
		MetarDecoder.putExtra("Airport", Airport);
		startActivity(MetarDecoder);
	}

	private void TAF_Decoder_starten(String Airport, String Weather) {
		Intent TAFDecoder = new Intent(this, TAFDecoder_IndicationPage.class);
		TAFDecoder.putExtra("Weather", Weather);
		TAFDecoder.putExtra("Airport", Airport);
		startActivity(TAFDecoder);
	}

	private void GoogleMap_starten(final String Code) {
		String[] Data = DBCreator.getAirportInfo(AviationWeather_WeatherRecall_Page.this, Code);
		// Data[1] is the latitude text; a value of "0" is taken as missing coordinates, and no map
		// is opened. Data[0] is sent as IATA and Data[2] as the longitude.
		if (Data[1].equals("0")) {
			Toast.makeText(this, "No latitude and longitude values found for this airport", Toast.LENGTH_SHORT).show();
		} else {
			String Airport = DBCreator.getAirportname(this, Code);
			Intent AirportOnMap = new Intent(AviationWeather_MapView.ACTION_GOOGLEMAP_AIRPORTINDICATION);
			AirportOnMap.putExtra("ICAO", Code);
			AirportOnMap.putExtra("IATA", Data[0]);
			// Text that cannot be parsed becomes 0.
			float Lat = Tools.ParseFloat(Data[1], 0);
			float Lon = Tools.ParseFloat(Data[2], 0);
			AirportOnMap.putExtra("Latitude_float", Lat);
			AirportOnMap.putExtra("Longitude_float", Lon);
			AirportOnMap.putExtra("Airportname", Airport);
			startActivity(AirportOnMap);
		}
	}

	// ---------------- New Intent ---------------- \\
	private void Backup() {
		try {
			Intent Backup = new Intent(this, AviationWeather_Backup.class);
			Backup.setAction(AviationWeather_Backup.ACTION_BACKUP_DB_WEATHER);
			Backup.putExtra("DBName", DBWeather.DB_NAME);
			startActivity(Backup);
		} catch (Exception e) {
		}
	}

	// ---------------- Loeschen ---------------- \\
	private void Loeschen_Dialog() {
		// The message shows the current limit from mHours, e.g. "older than 48 hours".
		String Mes = "Shall the app delete weather reports which are older than " + mHours
				+ " hours?\n\n\nThis option is adjustable at the option menu of this page.";
		new DialogBox(AviationWeather_WeatherRecall_Page.this, DialogBox.ButtonTyp.YesNO, "Auto - Delete", Mes
				, new DialogBox.OnOkButtonListener() {
					@Override
					public void OnOkButton_Listener() {
						Loeschen_Thread();
					}
				});
	}

	private void Loeschen_Hour_Input() {
		new InputBox(AviationWeather_WeatherRecall_Page.this, "Weather older than (hrs) shall be deleted"
				, 3, new InputBox.OnInputBox_Input() {
					@Override
					public void onInputBox_Input(String Input) {
						// Input that is not a number becomes 48. Only values above 25 are kept, so
						// 24 is rejected and 30 is stored and saved at once.
						final int Zahl = Tools.ParseInt(Input, 48);
						if (Zahl > 25) {
							mHours = Zahl;
							Preference_speichern();
						} else {
							Toast.makeText(AviationWeather_WeatherRecall_Page.this
									, "Input was be greater than 25 hours!", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void Loeschen_Mode_Selektion() {
		String[] Modi = { "Automatic", "Ask before", "Off" };

		new SelectionPicker(this, SelectionPicker.ItemTyp.NormalItem, Modi, new SelectionPicker.OnSelectionSelected() {
			@Override
			public void onSelectionSelected(String Selection, int pos) {
				// Positions follow the order of Modi: Automatic, Ask before, Off.
				if (pos == 0) {
					mAutoLoeschTyp = AutoLoeschTyp.Auto;
				}
				if (pos == 1) {
					mAutoLoeschTyp = AutoLoeschTyp.AskBefore;
				}
				if (pos == 2) {
					mAutoLoeschTyp = AutoLoeschTyp.OFF;
				}
				// Saved right away, so the new mode holds the next time the page starts, even
				// before onStop runs.
				Preference_speichern();
			}
		});
	}

	private long getDatumInUTC() {
		// Subtracts the current local offset from now. getTimeinLong subtracts the same kind of
		// offset, so it cancels out in the difference Loeschen_Schleife computes.
		long Timezonen_Differenz = TimeZone.getDefault().getOffset(new Date().getTime());
		Calendar calender = Calendar.getInstance();
		long UTC_Zeit = calender.getTimeInMillis() - Timezonen_Differenz;

		SimpleDateFormat format = new SimpleDateFormat("dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The day of the month is formatted in UTC, so shortly after local midnight east of UTC it
		// can still be the previous day.
		mUTCDay = Tools.ParseInt(format.format(calender.getTime()), 0);
		return UTC_Zeit;
	}

	private long getTimeinLong(String Zeit_String) {
		long Datum = -1;
		// Only seven-character times such as "170530Z" are parsed, giving day 17, hour 05 and
		// minute 30. Any other input returns -1.
		if (!Tools.isLengthOrNulll(Zeit_String) && Zeit_String.length() == 7) {
			// Tag
			String S_Tag = Zeit_String.replace("Z", "");
			// 170530Z
			// 170530
			try {
				S_Tag = S_Tag.substring(0, 2);
				// Stunde
				Zeit_String = Zeit_String.replace("Z", "");
				String S_Stunden = Zeit_String.substring(2, 4);
				// Minute
				String S_Minuten = Zeit_String.substring(4);

				int Tag = Tools.ParseInt(S_Tag, -1);
				int Stunden = Tools.ParseInt(S_Stunden, -1);
				int Minuten = Tools.ParseInt(S_Minuten, -1);
				if (Tag != -1 && Stunden != -1 && Minuten != -1) {
					// The report's day belongs to the UTC month, which near a month's end differs from
					// the local one.
					Calendar Jetzt = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
					Jetzt.set(Calendar.DATE, Tag);
					Jetzt.set(Calendar.HOUR_OF_DAY, Stunden);
					Jetzt.set(Calendar.MINUTE, Minuten);
					// A report day later than today's UTC day must be from last month. For
					// example, on UTC day 2 a report stamped day 30 is moved back one month.
					if (Tag > mUTCDay) {
						Jetzt.add(Calendar.MONTH, -1);
					}
					long Timezonen_Differenz = TimeZone.getDefault().getOffset(new Date().getTime());
					Datum = Jetzt.getTimeInMillis() - Timezonen_Differenz;
				}
			} catch (Exception e) {

			}
		}
		return Datum;
	}

	private void Loeschen_Schleife() {
		DBWeather dbw = new DBWeather(this);
		// The cursor walks every saved report of every type, whatever the current filter.
		Cursor cursor = dbw.query();
		if (DB_Tool.CursorIsNullOrEmpty(cursor)) {
			dbw.close();
			return;
		}

		// This call must come before the loop because it also sets mUTCDay, which getTimeinLong
		// uses.
		long UTC = getDatumInUTC();

		mProgressDialog.setMax(cursor.getCount());
		mProgressHandler.sendEmptyMessage(0);
		while (!cursor.isAfterLast() && !mLoeschenAbbrechen) {
			String Date = DB_Tool.getString(cursor, DBWeather.KEY_TIME);
			int ID = DB_Tool.getInt(cursor, DBWeather.KEY_ID);
			long Datum = getTimeinLong(Date);

			// Negative values are in the past. An unparsable time gives -1 here, so the value is
			// far in the past and the row is deleted.
			long Value = Datum - UTC;
			// Integer division truncates toward zero. A report 90 minutes old gives -1, and one 59
			// minutes in the future gives 0, so it is kept.
			long St = Value / 3600000l;
			float TotalHrsSchon = St;
			// Delete reports dated in the future or older than the configured hours
			if ((TotalHrsSchon > 0) || (Math.abs(TotalHrsSchon) > mHours)) {
				dbw.delete(ID);
			}

			mProgressZaehler++;
			// Each step sends the new counter to the handler, which moves the progress bar on the
			// UI thread.
			mProgressHandler.sendMessage(Tools.GetMsg(mProgressZaehler));
			cursor.moveToNext();
		}
		dbw.close();
	}

	private void Loeschen_Thread() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("Deleting old weather..");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Back only cancels once the counter is above 0, that is, after at least two
					// rows have been handled. Returning false leaves the key to the dialog, which
					// is set as not cancelable.
					if (mProgressZaehler > 0) {
						mLoeschenAbbrechen = true;
					}
				}
				return false;
			}
		});
		mProgressDialog.show();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread its own message queue before the loop runs on it.
				Looper.prepare();
				Loeschen_Schleife();
				// Resetting to -1 and sending that value closes the dialog through the handler. It
				// also readies the counter and the cancel flag for the next purge.
				mProgressZaehler = -1;
				mProgressHandler.sendMessage(Tools.GetMsg(mProgressZaehler));
				mLoeschenAbbrechen = false;
				runOnUiThread(new Runnable() {
					public void run() {
						// The list is reloaded on the UI thread with the current filter so the
						// deleted rows disappear.
						Tabelle_laden("%" + mFilterEdit.getText().toString() + "%", mWeatherTyp);
					}
				});
			}
		});
		t.start();
	}

}
