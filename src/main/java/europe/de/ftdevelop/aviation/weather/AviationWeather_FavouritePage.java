/*
 * Lists saved favourite groups of airports, where each list row shows the ICAO codes and airport
 * names stored under one group number in the DBPref table. Text colour, size and style come from
 * two template TextViews that MenuTools edits through its pickers. Tapping a row loads that
 * group's airports and fetches their weather on a background thread. While it runs, a static
 * Handler updates a horizontal progress dialog, and at the end the thread starts the weather
 * indication activity with the filled list. Long pressing a row deletes its group after
 * confirmation, and the static Favourites_speichern stores a list of airports as a new group.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.aviation.weather.database.DBPref;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.MenuTools;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.TextSizePicker;
import europe.de.ftdevelop.toolbox.TextStylePicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class AviationWeather_FavouritePage extends Activity {
    public static String Favourite_Dateiname = "favourites.txt";
    public static String Filename_Pref = "Favourite_Page_Pref";
    /**
     * Progress state shared between the loader thread and progressHandler: mProgressZaehler counts
     * airports already started, and -1 signals that loading has finished.
     */
    private static String mProgressName = "";
    /**
     * Static so the static handler can reach it; Selektion_laden replaces it on every selection.
     */
    private static ProgressDialog progressDialog;
    private static int mProgressZaehler = 0;
    // Menu
    private boolean mUseTextSize = false;
    // Daten
    private int mDefaultSize = 16;
    /**
     * Cleared and refilled by Selektion_laden, then read by the loader thread and sent to the
     * indication page.
     */
    private ArrayList<WeatherData> Flughaefen = new ArrayList<WeatherData>();
    // Gui Elemente
    private ListView Tabelle = null;
    /**
     * These views are never added to the layout; they only hold the text style that bindView
     * copies onto every row.
     */
    private TextView ICAO_View = null, Airportname_View = null;
    private MenuTools menutools;
    private WebView mWebView = null;
    /**
     * The loader thread sends one empty message per airport. A non-negative counter shows the
     * current ICAO as "<code> - Weather" and moves the bar to the counter value, for example 3 of
     * max 5; -1 dismisses the dialog.
     */
    private static Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mProgressZaehler >= 0) {
                progressDialog.setMessage(mProgressName + " - Weather");
                progressDialog.setProgress(mProgressZaehler);
            } else {
                progressDialog.dismiss();
            }
        }
    };
    /*
        TextSize
     */
    private TextSizePicker.OnTextSizeChanged MyTextSizeListener =
            new TextSizePicker.OnTextSizeChanged() {
                @Override
                public void onTextSizeChanged(float newSize) {
                    // Rebuilding the adapter makes bindView copy the changed template style onto
                    // every row.
                    Tabelle_updaten();
                }
            };
    /*
        TextColor
     */
    private TextColorPicker.OnTextColorChanged MyTextColorListener =
            new TextColorPicker.OnTextColorChanged() {
                @Override
                public void onTextColorChanged(int newColor) {
                    // Same rebuild as for text size, so the new colour reaches existing rows.
                    Tabelle_updaten();
                }
            };
    /*
        Textstyle
     */
    private TextStylePicker.OnTextStyleChanged MyTextStyle_Listener =
            new TextStylePicker.OnTextStyleChanged() {
                public void onTextStyleChanged(Typeface newTypeface) {
                    // Same rebuild, applying the new typeface to all rows.
                    Tabelle_updaten();
                }
            };
    /*
        Listener
     */
    private AdapterView.OnItemLongClickListener LongClickItem_Listener =
            new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                    // Gruppe holen
                    View child = ((LinearLayout) v).getChildAt(0);
                    // The first child is the hidden TextView that bindView fills with the group
                    // number; unparsable text yields -1.
                    int Gruppe = Tools.ParseInt(((TextView) child).getText().toString(), -1);
                    // Dialogbox starten
                    new DialogBox(AviationWeather_FavouritePage.this,
                            DialogBox.ButtonTyp.YesNO,
                            "Delete item",
                            "Do you want to delete the selected item?",
                            new DialogBox.OnOkButtonListener() {
                                @Override
                                public void OnOkButton_Listener() {
                                    // Deletion runs only when the user confirms with the OK
                                    // button.
                                    Tabellenelement_loeschen(Gruppe);
                                }
                            }
                    );
                    // Returning true consumes the long press so the normal click listener does not
                    // also load the group.
                    return true;
                }
            };
    private AdapterView.OnItemClickListener ItemClick_Listener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // Gruppe holen
                    View child = ((LinearLayout) v).getChildAt(0);
                    int Gruppe = Tools.ParseInt(((TextView) child).getText().toString(), -1);
                    // Reads the group from the hidden first child, as the long-click listener
                    // does, and starts loading its weather.
                    Selektion_laden(Gruppe);
                }
            };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aviationweather_favourite_page);
        //*** Insets ***//
        RelativeLayout root = findViewById(R.id.FavouritePage_root);
        // Edge-to-edge drawing is turned on only above API level UPSIDE_DOWN_CAKE; there the root
        // is padded by the system bar insets so content stays clear of the bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                        insets.left,    // Left inset for hole punch camera
                        insets.top,     // Top inset for status bar
                        insets.right,   // Right inset for hole punch camera
                        insets.bottom   // Bottom inset for navigation bar
                );
                // Returning the insets unchanged leaves them available to child views.
                return windowInsets;
            });
        }
        // Title setzen
        setTitle("Page is deprecated");
        // Lade Preference
        Preferene_laden();
        // Textviews
        ICAO_View = new TextView(this);
        Airportname_View = new TextView(this);
        // Menutools initialisieren
        menutools = new MenuTools(this,
                new TextView[]{ICAO_View},
                new TextView[]{Airportname_View},
                null);
        // Textstyle auslesen
        Textstyle_lesen();
        Tabelle = (ListView) findViewById(R.id.FavouritePage_ListView);
        Tabelle.setLongClickable(true);
        Tabelle.setOnItemLongClickListener(LongClickItem_Listener);
        Tabelle.setOnItemClickListener(ItemClick_Listener);
        // Tabelle updaten
        Tabelle_updaten();
    }

    public void onStop() {
        super.onStop();
        // Saving both here keeps menu and picker changes for the next start.
        Preference_speichern();
        Textstyle_speichern();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        //--- Weitere Menueitems
        menu.add(0, 500, 0, "Decrease textsize");
        menu.add(0, 510, 0, "Increase textsize");
        //--- Textstyle Submenu
        SubMenu ChangeTextstyle = menu.addSubMenu("Change textstyle").setIcon(android.R.drawable.ic_menu_preferences);
        menutools.onCreateOptionsMenu_SingleTextview_SelectionPicker(
                ChangeTextstyle,
                "ICAO",
                "Airportname",
                "");
        return result;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        // Removing and re-adding item 400 on each preparation keeps a single entry whose title
        // reflects the current mUseTextSize value.
        menu.removeItem(400);  // Menuitem "Textsize" neu anlegen
        if (mUseTextSize == true) {
            menu.add(0, 400, 0, "Textsize on");
        } else {
            menu.add(0, 400, 0, "Textsize off");
        }
        return result;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuTools handles its own picker items first and its result is returned; the switch
        // below still runs for every item id.
        boolean result = menutools.onOptionsItemSelected_SelectionPicker(item.getItemId(),
                MyTextColorListener,
                MyTextSizeListener,
                MyTextStyle_Listener);
        //--- Menu Actions ---
        switch (item.getItemId()) {
            case 400:
                // Switches rows between the template's pixel size and mDefaultSize, then rebuilds
                // the list.
                mUseTextSize = !mUseTextSize;
                Tabelle_updaten();
                break;
            case 500:
                // Only visible while mUseTextSize is false, since bindView then uses mDefaultSize
                // for every row.
                mDefaultSize--;
                Tabelle_updaten();
                break;
            case 510:
                mDefaultSize++;
                Tabelle_updaten();
                break;
        }
        return result;
    }

    /*
        Textstyle Speichern
     */
    private void Textstyle_speichern() {
        // Speichere Einstellungen fuer Icao-View
        Tools.Save_TextProperty(this,
                getSharedPreferences("favourite_page_pref_icao", MODE_PRIVATE),
                new TextView[]{ICAO_View});
        // Speichere Einstellungen fuer Airportname-View
        Tools.Save_TextProperty(this,
                getSharedPreferences("favourite_page_pref_airportname", MODE_PRIVATE),
                new TextView[]{Airportname_View});
    }

    /*
        Textstyle auslesen
     */
    private void Textstyle_lesen() {
        // Lese Einstellungen fuer Icao-View
        int Color = getResources().getColor(R.color.green);
        // Defaults used for the ICAO template when no stored property exists.
        int Size = 18;
        int Typeface = TextStylePicker.NORMAL;
        Tools.Load_TextProperty(
                getSharedPreferences("favourite_page_pref_icao", MODE_PRIVATE),
                new TextView[]{ICAO_View},
                Color,
                Size,
                Typeface);
        // Lese Einstellungen fuer Airportname-View
        Color = getResources().getColor(R.color.semi_white);
        Size = 18;
        // Defaults for the airport-name template, used the same way.
        Typeface = TextStylePicker.SERIF_ITALIC;
        Tools.Load_TextProperty(
                getSharedPreferences("favourite_page_pref_airportname", MODE_PRIVATE),
                new TextView[]{Airportname_View},
                Color,
                Size,
                Typeface);
    }

    /*
        Preferenes
     */
    private void Preference_speichern() {
        // Keys here must match those read in Preferene_laden.
        SharedPreferences Pref = getSharedPreferences(Filename_Pref, MODE_PRIVATE);
        SharedPreferences.Editor Editor = Pref.edit();
        //---
        Editor.putBoolean("UseTextsize", mUseTextSize);
        Editor.putInt("DefaultSize", mDefaultSize);
        //---
        Editor.commit();
    }

    private void Preferene_laden() {
        SharedPreferences Pref = getSharedPreferences(Filename_Pref, MODE_PRIVATE);
        //---
        mDefaultSize = Pref.getInt("DefaultSize", 16);
        // Falls back to 16 and false when nothing was saved, matching the field defaults.
        mUseTextSize = Pref.getBoolean("UseTextsize", false);
        //---
    }

    /*
        Favouriten speichern
     */
    public static void Favourites_speichern(Context Con, ArrayList<WeatherData> Flughaefen) {
        new DBPref().close();
        // A new group takes the next number after the highest existing one; with groups up to 4
        // stored, all airports in the list are saved under group 5.
        int Gruppe = DBPref.Getmax() + 1;
        for (int i = 0; i < Flughaefen.size(); i++) {
            // One row per airport, all with the same group number; an empty list inserts nothing
            // but still shows the toast.
            DBPref.insert(Con,
                    Flughaefen.get(i).Get_ICAO(),
                    Flughaefen.get(i).Get_Airportname(),
                    Gruppe);
        }
        Tools.ExcepToast(Con, "Favourite saved");
    }

    /*
    Tabelle updaten
     */
    private void Tabelle_updaten() {
        // Daten holen
        DBPref Pref = new DBPref();
        // Grouping by Gruppe gives one adapter row per group; bindView then queries that group's
        // airports separately.
        Cursor C = Pref.groupby("Gruppe");
        // A new adapter is set on every call, which is how the size, colour and style changes
        // reach the list.
        mCursorAdadpter customAdapter = new mCursorAdadpter(this, C, 0);
        Tabelle.setAdapter(customAdapter);
    }

    /*
        Tabellenelement loeschen
     */
    private void Tabellenelement_loeschen(int Gruppe) {
        // Daten loeschen
        DBPref.delete(Gruppe);
        // Tabelle updaten
        Tabelle_updaten();
    }

    /*
        Daten Holen
     */
    private void Eingaben_holen(ArrayList<WeatherData> W, int Gruppe) {
        DBPref Pref = new DBPref();
        // The filter is built from an int, so it only ever contains the group number.
        String Filter = "Gruppe = " + Gruppe;
        Cursor C = Pref.query(Filter);
        if (!DB_Tool.CursorIsNullOrEmpty(C)) {
            for (int i = 0; i < C.getCount(); i++) {
                // Each stored code is turned into a WeatherData by Get_Data; a null or empty
                // cursor leaves W unchanged.
                W.add(AviationWeather_AirportSelection.Get_Data(this, DB_Tool.getString(C, "Code")));
                C.moveToNext();
            }
        }
    }

    /*
        Selektion laden
     */
    private void Selektion_laden(int Gruppe) {
        // Flughaefen komplett laden
        if (!DFUE_Tool.DFUE_verfuegbar(this)) {
            // Returns before clearing Flughaefen or creating the dialog, so nothing changes
            // without a connection.
            Toast.makeText(this, "No internet connection available", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clearing first keeps a previous selection from mixing into this one.
        Flughaefen.clear();
        Eingaben_holen(Flughaefen, Gruppe);
        CrossWindDetector.Init(this);
        // Resetting to 0 matters because the last load left the counter at -1.
        mProgressZaehler = 0;
        // webview zum wandeln
        mWebView = new WebView(AviationWeather_FavouritePage.this);
        // Progressdialog
        progressDialog = new ProgressDialog(this);
        // The bar's maximum equals the airport count, so the last increment by the loader thread
        // fills it.
        progressDialog.setMax(Flughaefen.size());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getResources().getString(R.string.ProgressPage_Title));
        progressDialog.setMessage("");
        progressDialog.show();
        // Thread starten um das Wetter zu laden
        Thread GetWetter = new Thread() {
            public void run() {
                // Prepares a looper on this background thread, which Android needs for any Handler
                // or Toast created on it.
                Looper.prepare();
                //--- START Laden ---
                for (int i = 0; i < Flughaefen.size(); i++) {
                    //--- Setze das Progressdialog ---
                    mProgressZaehler += 1;
                    // Name and counter are set before the message is sent so the handler shows the
                    // airport now loading.
                    mProgressName = Flughaefen.get(i).Get_ICAO();
                    progressHandler.sendEmptyMessage(0);
                    //--- Lade Wetter und speichere es bei den Flughaefen ---
                    AviationWeather_WeatherGetter getter = new AviationWeather_WeatherGetter();
                    // Each airport's WeatherData is passed to Get_Weath along with the past-hour
                    // setting read from the airport selection page.
                    getter.Get_Weath(AviationWeather_FavouritePage.this,
                            Flughaefen.get(i),
                            AviationWeather_AirportSelection.Get_PastHour(AviationWeather_FavouritePage.this),
                            false);
                }
                //--- ENDE Laden ---
                mProgressZaehler = -1;
                // With the counter at -1 this message makes the handler dismiss the dialog.
                progressHandler.sendEmptyMessage(0);
                //--- Intent starten ---
                Intent intent = new Intent(AviationWeather_IndicationPage.ACTION_WEATHER_INDICATION);
                // The whole list travels as the Serializable extra "Inhalt", so every WeatherData
                // in it must be serializable.
                intent.putExtra("Inhalt", Flughaefen);
                startActivity(intent);
            }
        };
        GetWetter.start();
    }

    /**
     * Builds each list row at bind time: a hidden group number followed by one horizontal line per
     * airport in that group.
     */
    private class mCursorAdadpter extends CursorAdapter {
        private Context mContext = null;

        public mCursorAdadpter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
            mContext = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Layout zum einfuegen
            LinearLayout Main = (LinearLayout) view;
            // Row views are reused by the ListView, so old children are removed before the row is
            // rebuilt.
            Main.removeAllViews();
            // <<<--- Gruppe
            TextView Gruppe = new TextView(mContext);
            int G = DB_Tool.getInt(cursor, "Gruppe");
            Gruppe.setText(String.valueOf(G));
            // Hidden, but it stays the first child, which both click listeners rely on to find the
            // group.
            Gruppe.setVisibility(View.GONE);
            Main.addView(Gruppe);
            // --->>>
            DBPref Pref = new DBPref();
            try {
                String Filter = "Gruppe = " + String.valueOf(G);
                // Each bound row runs its own query for the airports of its group.
                Cursor C = Pref.query(Filter);
                if (!DB_Tool.CursorIsNullOrEmpty(C)) {
                    while (!C.isAfterLast()) {
                        LinearLayout Zeile = new LinearLayout(mContext);
                        Zeile.setOrientation(LinearLayout.HORIZONTAL);
                        // Icao
                        TextView Icao = new TextView(mContext);
                        if (mUseTextSize) {
                            // With mUseTextSize on, the template's size is copied in pixels;
                            // otherwise mDefaultSize is applied in sp.
                            Icao.setTextSize(TypedValue.COMPLEX_UNIT_PX, ICAO_View.getTextSize());
                        } else {
                            Icao.setTextSize(mDefaultSize);
                        }
                        Icao.setTextColor(ICAO_View.getTextColors().getDefaultColor());
                        Icao.setTypeface(ICAO_View.getTypeface());
                        // Padding is in pixels: 10 on the left, 5 above and below.
                        Icao.setPadding(10, 5, 0, 5);
                        Icao.setText(DB_Tool.getString(C, "Code"));
                        Zeile.addView(Icao);
                        // Airportname
                        TextView Airportname = new TextView(mContext);
                        if (mUseTextSize) {
                            // Same size rule as for the ICAO column, using the airport-name
                            // template.
                            Airportname.setTextSize(TypedValue.COMPLEX_UNIT_PX, Airportname_View.getTextSize());
                        } else {
                            Airportname.setTextSize(mDefaultSize);
                        }
                        Airportname.setTextColor(Airportname_View.getTextColors().getDefaultColor());
                        Airportname.setTypeface(Airportname_View.getTypeface());
                        Airportname.setPadding(10, 5, 0, 5);
                        Airportname.setText(DB_Tool.getString(C, "Airportname"));
                        Zeile.addView(Airportname);
                        // Zeile in Main einfuegen
                        Main.addView(Zeile);
                        C.moveToNext();
                    }
                }
                // The cursor is closed only when no exception occurred, because the catch below
                // ignores errors.
                DB_Tool.CloseCursor(C);
            } catch (Exception e) {
                // nichts tun
            }
            // Runs after the try block, so the DBPref instance is closed whether or not reading
            // failed.
            Pref.close();
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Layout zum der Ansicht erstellen
            LinearLayout Main = new LinearLayout(mContext);
            // Vertical so each airport line of the group stacks below the previous one.
            Main.setOrientation(LinearLayout.VERTICAL);
            // Liste zurueck geben
            return Main;
        }
    }
}
