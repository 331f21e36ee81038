/*
 * Shows a METAR string from the intent with a table of its decoded parts, one two-line row per
 * element with the code above and the plain text below. onCreate applies the theme and restores
 * the header preference and text styles. It then hands the METAR to
 * AviationWeather_WeatherDecoder, which fills the shared list Liste and calls back so the table's
 * adapter is replaced on the UI thread. Two detached TextViews serve as style templates: the
 * option-menu pickers change them, the listeners save all styles and rebuild the adapter, and
 * getView copies their colour, typeface and size into each row. Tapping a row whose text mentions
 * Snowtam opens an external decoder app.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.toolbox.MenuTools;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.TextSizePicker;
import europe.de.ftdevelop.toolbox.TextStylePicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class AviationWeather_MetarDecoderPage extends Activity {

	/**
	 * Only an intent with this action fills the header and starts decoding; the extras "Airport"
	 * and "Metar" are read under it.
	 */
	public static String ACTION_DECODE_WEATHER = "europe.de.ftdevelop.aviation.weather.ACTION_DECODE_WEATHER";

	// Datencontainer
	ArrayList<Weather_Container> Liste = new ArrayList<Weather_Container>();

	ArrayList<String> Liste_2 = new ArrayList<String>();

	LinearLayout mMainLayout = null, mHeaderLayout = null;
	Button button = null;
	ListView Tabelle = null;

	// Oberflächenelemente
	TextView Header_View = null, WetterText_View = null;
	TextView Liste_Header_Textview = null, Liste_Text_Textview = null; // TextView
																		// für
																		// die
																		// Liste

	TextView Liste_views[] = null, Header_views[] = null;

	// Customize Einstellungen
	MenuTools menu_Tools = null;

	// Preference
	private boolean mShowHeader = true;

	/**
	 * All three picker listeners take the same two steps: persist every style group, then rebuild
	 * the adapter so visible rows pick up the new template style.
	 */
	private TextSizePicker.OnTextSizeChanged MyTextSizeListener = new TextSizePicker.OnTextSizeChanged() {

		@Override
		public void onTextSizeChanged(float value) {
			Textstyle_speichern();
			Tabelle_updaten();
		}
	};

	private TextColorPicker.OnTextColorChanged MyTextColorListener = new TextColorPicker.OnTextColorChanged() {

		@Override
		public void onTextColorChanged(int color) {
			Textstyle_speichern();
			Tabelle_updaten();

		}
	};

	private TextStylePicker.OnTextStyleChanged MyTextStyle_Listener = new TextStylePicker.OnTextStyleChanged() {

		@Override
		public void onTextStyleChanged(Typeface style) {
			Textstyle_speichern();
			Tabelle_updaten();

		}
	};

	// Preference Konstanten
	private String Preference_Tabel_Line_1 = "aviaton_weather_table_line_1", // erste
																				// Zeile
																				// der
																				// Tabelle
																				// 2
																				// zeilen
																				// listitem
			Preference_Tabel_Line_2 = "aviaton_weather_table_line_2", // zweite
																		// Zeile
																		// der
																		// Tabelle
																		// 2
																		// zeilen
																		// listitem
			Preference_Header = "aviaton_weather_header", // einstellen für den
															// Header
			Dateiname_Pref = "MetarDecoderPage_Pref";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applikation an den Theme anpassen -------------------------------
		Theme.ShowTheme(this);

		setContentView(R.layout.aviationweather_metardecoder_page);

		// Applikations einstellungen laden
		Preference_laden();

		mMainLayout = (LinearLayout) findViewById(R.id.AviationWeather_Decoder_MainLayout_Layout);

		// UI Insets
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// On API 35 and later the window is drawn edge to edge, so the main layout is padded
			// by the system bar insets to keep its content clear of the status and navigation
			// bars.
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false); // API 35+
			ViewCompat.setOnApplyWindowInsetsListener(mMainLayout, (v, insets) -> {
				Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
				return insets;
			});
		}

		if (Theme.mThemeTyp == Theme.ThemeTyp.None || Theme.mThemeTyp != Theme.ThemeTyp.HoloLightDarkActionBar
				|| Theme.mThemeTyp != Theme.ThemeTyp.HoloLightWithOutBar) {
			mMainLayout.setBackgroundColor(getResources().getColor(R.color.black));
		}

		mHeaderLayout = (LinearLayout) findViewById(R.id.AviationWeather_Decoder_HeadLine_Layout);
		// mShowHeader was already restored by Preference_laden above, so a header hidden in an
		// earlier session stays hidden.
		if (mShowHeader == false)
			mHeaderLayout.setVisibility(View.GONE);

		// Grund setup ----------------------------------------------
		// Finden der Oberflächenelemente

		// Tabelle
		Tabelle = (ListView) findViewById(R.id.ListView01);
		// Rows react to a tap only when their decoded text contains "Snowtam"; all other taps do
		// nothing.
		Tabelle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row comes from android.R.layout.simple_list_item_2, whose root is a
				// TwoLineListItem: child 0 holds the Code and child 1 the Decoded text.
				TwoLineListItem clickedItem = (TwoLineListItem) view;

				TextView codeView = (TextView) clickedItem.getChildAt(0);

				String code = codeView.getText().toString();

				TextView decodedView = (TextView) clickedItem.getChildAt(1);
				String decoded = decodedView.getText().toString();

				// contains is case-sensitive, so the decoded text must spell "Snowtam" exactly
				// this way to trigger the hand-off.
				if (decoded.contains("Snowtam")) // Snowtam erkannt
				{

					// Starte den Snowtam Decoder
					Intent Snowtam = new Intent(
							"europe.de.ftdevelop.aviation.snowtamdecoder.SnowtamDecoder_DecodedPage.ACTION_SNOWTAM_DECODE");

					// The row's raw code, not its decoded text, is passed on as the "Code" extra;
					// Fremd_App_starten also receives the target package and the not-installed
					// notice text.
					Snowtam.putExtra("Code", code);
					Tools.Fremd_App_starten(AviationWeather_MetarDecoderPage.this, Snowtam,
							"europe.de.ftdevelop.aviation.snowtamdecoder",
							"The snowtam decoder is not installed." + "\n\nClick the right button to download it from the market.");
				}

			}
		});

		// Layoutelemente
		Header_View = (TextView) findViewById(R.id.AviationWeather_Decoder_Headline_TextView);
		WetterText_View = (TextView) findViewById(R.id.AviationWeather_Decoder_WeatherText_Textview);

		// Listitem Elemente
		Liste_Header_Textview = new TextView(this);
		Liste_Text_Textview = new TextView(this);

		// Vorbereiten des MenuTools
		menu_Tools = new MenuTools(AviationWeather_MetarDecoderPage.this,
				new TextView[] { Header_View, WetterText_View }, new TextView[] { Liste_Header_Textview }, new TextView[] { Liste_Text_Textview });

		// Speicher werte wieder abrufen
		Textstyle_laden();

		// Without this action no decoding happens, the header keeps its layout text and the table
		// never gets an adapter.
		if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_DECODE_WEATHER)) {
			Header_View.setText("Metar from: " + getIntent().getStringExtra("Airport"));

			String Weather_Code = getIntent().getStringExtra("Metar");
			WetterText_View.setText(Weather_Code);

			// An empty METAR string skips the decoder, so the table stays without rows.
			if (Weather_Code.length() > 0) {

				Wetter_Text_decoden(Weather_Code);
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * Inhalt für dei Custome Texselection
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu Menu) {
		boolean erg = super.onCreateOptionsMenu(Menu);

		SubMenu ordner = Menu.addSubMenu("Change Style");

		menu_Tools.onCreateOptionsMenu_SingleTextview_SelectionPicker(ordner, "Header", "Table: Line1", "Table: Line2");

		return erg;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean super_erg = super.onPrepareOptionsMenu(menu);

		// Neu machen, da sich der Zustand von mShowHeader ändern kann
		// und somit der neue Zustand in der menübox angezeigt werden soll/muss
		menu.removeItem(300);

		// Menu.removeItem ignores an ID that is not present, so the first preparation works too;
		// ID 300 is the one onOptionsItemSelected checks for the header toggle.
		if (mShowHeader == true)
			menu.add(0, 300, 0, "Hide header");

		else if (mShowHeader == false)
			menu.add(0, 300, 0, "Show header");

		return super_erg;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		boolean retour = false;

		// The return value comes only from MenuTools; the header toggle below does not change it,
		// so selecting item 300 returns whatever MenuTools reported for that ID.
		retour = menu_Tools.onOptionsItemSelected_SelectionPicker(item.getItemId(), MyTextColorListener, MyTextSizeListener, MyTextStyle_Listener);

		if (item.getItemId() == 300) {
			// XOR with true flips the flag, true to false and false to true; the new state is
			// saved at once so the next onCreate restores it.
			mShowHeader = mShowHeader ^ true;

			if (mShowHeader == true)
				mHeaderLayout.setVisibility(View.VISIBLE);

			else
				mHeaderLayout.setVisibility(View.GONE);

			Preference_speichern();
		}

		return retour;
	}

	// Methode um die tabelle zu updaten
	private void Tabelle_updaten() {
		// A new adapter over the same Liste makes the list inflate its rows again, now with the
		// current template styles.
		Tabelle.setAdapter(new container_adapter(AviationWeather_MetarDecoderPage.this, Liste));
	}

	// Methode um Preference zu speichern
	private void Preference_speichern() {
		SharedPreferences settings = getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean("Header", mShowHeader);

		// commit writes the preference synchronously before returning.
		editor.commit();
	}

	// Methode um Preference zu laden
	private void Preference_laden() {
		SharedPreferences settings = getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE);

		// Defaults to true, so the header is shown on first start.
		mShowHeader = settings.getBoolean("Header", true);
	}

	// Methode um Textstyle zu speichern
	private void Textstyle_speichern() {

		SharedPreferences settings_2 = getSharedPreferences(Preference_Tabel_Line_1, Context.MODE_PRIVATE);
		Tools.Save_TextProperty(this, settings_2, new TextView[] { Liste_Header_Textview });

		SharedPreferences settings_3 = getSharedPreferences(Preference_Tabel_Line_2, Context.MODE_PRIVATE);
		Tools.Save_TextProperty(this, settings_3, new TextView[] { Liste_Text_Textview });

		SharedPreferences settings_4 = getSharedPreferences(Preference_Header, Context.MODE_PRIVATE);
		Tools.Save_TextProperty(this, settings_4, new TextView[] { Header_View, WetterText_View });

	}

	// Methode um Textystle zu laden
	private void Textstyle_laden() {
		SharedPreferences settings_2 = getSharedPreferences(Preference_Tabel_Line_1, Context.MODE_PRIVATE);
		Tools.Load_TextProperty(settings_2, new TextView[] { Liste_Header_Textview }, getResources().getColor(R.color.white), 16,
				TextStylePicker.NORMAL);

		SharedPreferences settings_3 = getSharedPreferences(Preference_Tabel_Line_2, Context.MODE_PRIVATE);
		Tools.Load_TextProperty(settings_3, new TextView[] { Liste_Text_Textview }, getResources().getColor(R.color.semi_white), 15,
				TextStylePicker.NORMAL);

		SharedPreferences settings_4 = getSharedPreferences(Preference_Header, Context.MODE_PRIVATE);
		Tools.Load_TextProperty(settings_4, new TextView[] { Header_View, WetterText_View }, getResources().getColor(R.color.white), 16,
				TextStylePicker.NORMAL);
	}

	/**
	 * Keeps a reference to the activity's Liste, not a copy, so rows show whatever the decoder has
	 * put into that list when getView runs.
	 */
	public class container_adapter extends BaseAdapter {

		Context context;
		ArrayList<Weather_Container> Liste;

		public container_adapter(Context context, ArrayList<Weather_Container> Liste) {
			super();
			this.context = context;
			this.Liste = Liste;

		}

		@Override
		public int getCount() {

			return Liste.size();
		}

		@Override
		public Object getItem(int position) {

			return Liste.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports ID 0; the click listener works from the row view, not from this
			// ID.
			return 0;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {

			// Listitem erzeugen
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row is inflated on each call and the recycled view in arg1 is not reused.
			// getTextSize returns pixels, so the sizes below are set with COMPLEX_UNIT_PX to avoid
			// scaling them a second time.
			ViewGroup V = (ViewGroup) inflater.inflate(android.R.layout.simple_list_item_2, null);

			// Menu Werte einstellen
			((TextView) V.getChildAt(0)).setTextColor(Liste_Header_Textview.getTextColors().getDefaultColor());
			((TextView) V.getChildAt(0)).setTypeface(Liste_Header_Textview.getTypeface());
			((TextView) V.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Liste_Header_Textview.getTextSize());

			((TextView) V.getChildAt(0)).setText(Liste.get(pos).Code);

			// Description
			((TextView) V.getChildAt(1)).setTextColor(Liste_Text_Textview.getTextColors().getDefaultColor());
			((TextView) V.getChildAt(1)).setTypeface(Liste_Text_Textview.getTypeface());
			((TextView) V.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Liste_Text_Textview.getTextSize());

			((TextView) V.getChildAt(1)).setText(Liste.get(pos).Decoded);

			return V;
		}
	}

	private void Tabelle_aktualisieren() {

		// post queues the adapter swap on the UI thread, whichever thread the decoder's finish
		// callback arrives on.
		Tabelle.post(new Runnable() {
			@Override
			public void run() {

				Tabelle.setAdapter(new container_adapter(AviationWeather_MetarDecoderPage.this, Liste));
			}

		});

	}

	/**
	 * Liste is cleared first so a repeated decode does not append to earlier rows. The decoder
	 * then fills that same list and calls thread_finshied, at which point the table is refreshed
	 * through Tabelle_aktualisieren.
	 */
	private void Wetter_Text_decoden(String Übergabe) {

		// Liste zuruecksetzen
		Liste.clear();

		AviationWeather_WeatherDecoder WetterCode = new AviationWeather_WeatherDecoder();

		WetterCode.Decode(this, Übergabe, Liste, new AviationWeather_WeatherDecoder.OnThreadFinish_Listener() {

			@Override
			public void thread_finshied() {
				Tabelle_aktualisieren();
			}

		});

	}

}
