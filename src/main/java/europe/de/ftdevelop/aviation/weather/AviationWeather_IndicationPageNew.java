/*
 * Shows the weather of one or more airports as a list, one row per airport with its METAR and TAF,
 * and offers per-row and menu actions on that data. onCreateView reads the WeatherData list from
 * the fragment arguments, applies saved text styles and fills the ListView through the inner
 * ListAdapter. Three TextViews created in code are not placed in the layout by this class; they
 * hold the text size, color and typeface that the style pickers change and that getView copies
 * onto each row. Tapping a row opens a picker whose choices start decoders, map, notam, clipboard,
 * file saving or snowtam decoding for that airport. METAR and TAF strings can also be stored in
 * the weather database, and the default size is kept in shared preferences.
 */
package europe.de.ftdevelop.aviation.weather;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder_IndicationPage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindSettingPage;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetKlein;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DiskTool;
import europe.de.ftdevelop.toolbox.MenuTools;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.TextSizePicker;
import europe.de.ftdevelop.toolbox.TextStylePicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AviationWeather_IndicationPageNew extends Fragment
{

   /**
    * Name of the shared-preferences file that holds only the "DefaultSize" value; it is read in
    * Preferene_laden and written in Preference_speichern.
    */
   public static String      Filename_Pref            = "Weather_Indication_Pref";
   private int               mDefaultSize             = 16;

   /**
    * Each of the three style-holder TextViews has its own shared-preferences file, named by these
    * keys, so comment, METAR and TAF styles are stored separately.
    */
   String                    Preference_Weatherview_Comment  = "AviationWeather_IndicationPage_Pref_Comment";
   String                    Preference_Weatherview_METAR    = "AviationWeather_IndicationPage_Pref_MEATR";
   String                    Preference_Weatherview_TAF      = "AviationWeather_IndicationPage_Pref_TAF";

   private ListView          mTabelle                 = null;
   /**
    * Weather rows shown in the list; replaced in onCreateView by the "Inhalt" argument, and every
    * position passed to the row actions indexes into it.
    */
   private ArrayList<WeatherData> mInhalt        = new ArrayList<WeatherData>();
   private RelativeLayout    mFragmentLayout          = null;
   private LinearLayout      mMainLayout              = null;
   private Button            Save_All                 = null;
   private Button            mRecall_Button           = null;
   private MenuTools         menutools                = null;

   // Textviews
   private TextView          weatherview_metar        = null;
   private TextView          weatherview_taf          = null;
   private TextView          commentview              = null;

   /**
    * Id of the app widget to refresh; while it stays -1, Update returns without sending anything.
    */
   private int               mUpdateWidget            = -1;

   /**
    * While false, the recall button opens the weather recall page; when true, its click does
    * nothing here.
    */
   private boolean           mRecallIsSaveButton      = false;
   private boolean           mAutoSave                = true;

   private Context           mContext                 = null;

   final int                 MENU_TEXTSIZE            = 100;
   final int                 MENU_TEXTSIZE_WEATHER    = 101;
   final int                 MENU_TEXTSIZE_COMMENT    = 102;

   final int                 MENU_TEXTCOLOR           = 110;
   final int                 MENU_TEXTCOLOR_WEATHER   = 111;
   final int                 MENU_TEXTCOLOR_COMMENT   = 112;

   final int                 MENU_TEXTFONT            = 120;
   final int                 MENU_TEXTFONT_WEARTER    = 121;
   final int                 MENU_TEXTFONT_COMMENT    = 122;

   /**
    * The size, color and typeface listeners share one reaction: save all three style holders to
    * preferences, then rebuild the list so every row copies the new style.
    */
   private TextSizePicker.OnTextSizeChanged MyTextSizeListener      = new TextSizePicker.OnTextSizeChanged()
   {
      public void onTextSizeChanged(float size)
      {
         TextStyle_speichern();
         Tabelle_updaten();
      }
   };

   private TextColorPicker.OnTextColorChanged MyTextColorListener      = new TextColorPicker.OnTextColorChanged()
   {
      public void onTextColorChanged(int color)
      {
         TextStyle_speichern();
         Tabelle_updaten();
      }
   };

   private TextStylePicker.OnTextStyleChanged  MyTextStyle_Listener  = new TextStylePicker.OnTextStyleChanged()
   {
      public void onTextStyleChanged(Typeface font)
      {
         TextStyle_speichern();
         Tabelle_updaten();
      }
   };

   /**
    * Setup order matters: the style-holder TextViews must exist before MenuTools gets them, and
    * TextStyle_laden must run before the adapter is set, because getView reads size, color and
    * typeface from those holders.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      // The container's context is used for every view, preference file, dialog and intent in this
      // fragment, including the adapter.
      mContext = container.getContext();
      super.onCreateView(inflater, container, savedInstanceState);

      weatherview_metar      = new TextView(mContext);
      weatherview_taf        = new TextView(mContext);
      commentview            = new TextView(mContext);

      // MenuTools gets the three holders in separate arrays, matching the "Comment", "Metar" and
      // "TAF" entries added in onPrepareOptionsMenu.
      menutools = new MenuTools(mContext, 
            new TextView[]{commentview }, 
            new TextView[]{weatherview_metar}, 
            new TextView[]{weatherview_taf});

      setHasOptionsMenu(true);

      mFragmentLayout = (RelativeLayout)inflater.inflate(R.layout.aviationweather_weatherindication_page, null);

      // Needs mContext, so it cannot run before the assignment at the top of this method.
      Preferene_laden();

      mMainLayout = (LinearLayout) mFragmentLayout.findViewById(R.id.WeatherIndication_Main_Layout);
      mMainLayout.setBackgroundColor(getResources().getColor(R.color.black));
      
      Save_All = (Button) mFragmentLayout.findViewById(R.id.WeatherIndication_SaveAll_Button);
      Save_All.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v)
         {
            Wetter_speichern();
         }  
      });
      
      mRecall_Button = (Button) mFragmentLayout.findViewById(R.id.WeatherIndication_Recall_Button);
      mRecall_Button.setOnClickListener(new View.OnClickListener()
      {
         @Override public void onClick(View v)
         {
            if(!mRecallIsSaveButton)
               startActivity(new Intent(mContext, AviationWeather_WeatherRecall_Page.class));
         }  
      });
      
      // Loads the stored size, color and typeface into the three holders, with defaults of green
      // comment text, white weather text and size 16.
      TextStyle_laden();

      // The caller must supply a serializable ArrayList of WeatherData under "Inhalt"; a missing
      // entry leaves mInhalt null and the size check below throws.
      mInhalt = (ArrayList<WeatherData>) getArguments().getSerializable("Inhalt");

      // Wenn der Weather beim Laden der Indication_Page automatisch gespeichert werden soll
      if(mAutoSave  = getArguments().getBoolean("AutoSave"))
      {
         // The condition also stores the "AutoSave" argument in mAutoSave; when it is true, all
         // METARs and TAFs are written to the database before the list is shown.
         Wetter_speichern();   
      }
      

      mTabelle = (ListView) mFragmentLayout.findViewById(R.id.WeatherIndication_Listview);
      // With an empty list no adapter is set, so the ListView stays empty and no row clicks can
      // happen.
      if(mInhalt.size() > 0)
         mTabelle.setAdapter(new ListAdapter(mContext, mInhalt));

      // The tapped row view is passed on so the clipboard actions can read the text as displayed
      // in that row.
      mTabelle.setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
         public void onItemClick(AdapterView<?> avp, View myview, int position, long id)
         {
            Selection_Picker(position, myview);
         }
      });

      return mFragmentLayout;
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Must call super.onActivityResult
      super.onActivityResult(requestCode, resultCode, data);

      // Request code 100 is the crosswind settings page started from menu item 700; afterwards the
      // detector is re-initialised and the list rebuilt so rows pick up the new crosswind hints.
      if(requestCode == 100 && mInhalt.size() > 0)
      {
         CrossWindDetector.Init(mContext);
         mTabelle.setAdapter(new ListAdapter(mContext, mInhalt));

      }

   }

   /**
    * Stores the default size each time the fragment stops.
    */
   @Override
   public void onStop()
   {
      super.onStop();
      Preference_speichern();
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu)
   {
      super.onPrepareOptionsMenu(menu);

      // The menu is cleared and rebuilt on every prepare call so items are not added twice.
      menu.clear();

      // TextSize and color
      SubMenu subTextSize = menu.addSubMenu("Change textstyle").setIcon(android.R.drawable.ic_menu_preferences);
      // The text-style submenu items come from MenuTools, and their ids are handled by menutools
      // in onOptionsItemSelected.
      menutools.onCreateOptionsMenu_SingleTextview_SelectionPicker(subTextSize, "Comment", "Metar", "TAF");


      // Item ids 700, 600, 200, 300 and 400 are matched by the switch in onOptionsItemSelected.
      menu.add(0, 700, 0, "x-Wind setting");

      menu.add(0, 600, 0, "Add to Favourite");

      menu.add(0, 200, 0, "Save weather");
      menu.add(0, 300, 0, "Recall weather");



      menu.add(0, 400, 0, "Update Widget");

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem menuItem)
   {
      // MenuTools sees every item first and opens the size, color or style picker for its own ids;
      // its result is the value returned, even when the switch below handles the item.
      boolean ret = menutools.onOptionsItemSelected_SelectionPicker(menuItem.getItemId(), MyTextColorListener, MyTextSizeListener, MyTextStyle_Listener);

      switch (menuItem.getItemId())
      {
         case 200: //Save weather
            Wetter_speichern();
            break;
         case 300: // Recall weather            
            startActivity(new Intent(mContext, AviationWeather_WeatherRecall_Page.class));
            break;
         case 400: // Update Widget
            Update(true);
            break;
         case 600:
            Favouriten_speichern();
            break;
         // Result code 100 is checked in onActivityResult to refresh crosswind data when the
         // settings page returns.
         case 700:
            startActivityForResult(new Intent(mContext, CrossWindSettingPage.class), 100);
      }

      return ret;
   }

   /**
    * Sends an APPWIDGET_UPDATE broadcast for the single widget id in mUpdateWidget, tagged with a
    * data URI that ends in that id, e.g. id 42 gives ".../widget/id/42" under the widget's URI
    * scheme.
    */
   private void Update(boolean finish)
   {
      if(mUpdateWidget == -1)
         return;

      Intent intent = new Intent();

      // Die Action wird konstruiert
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

      // Das Array wird konstruiert. Es kann auch nur eine ID enthalten
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{mUpdateWidget});

      // Unikaler String zum Wiedererkennen
      intent.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(mUpdateWidget)));

      // Broadcast senden
      getActivity().sendBroadcast(intent);

      // With finish true the hosting activity is closed after the broadcast; menu item 400 passes
      // true.
      if(finish)
         getActivity().finish();
   }

   /**
    * Writes every METAR and every TAF of every airport as a separate database row with its ICAO
    * and IATA code and a type flag; an empty or null list only shows a toast.
    */
   private void Wetter_speichern()
   {
      boolean ret = true;

      // Check ob eine Airport/Wather-Abfrage gemacht wurde		
      if(mInhalt == null || mInhalt.size() == 0)
      {
         Tools.ExcepToast(mContext, "There is no weather data to save");
         return;
      }

      // A new database helper is opened for each save and closed after the loop.
      DBWeather m_DBWeather = new DBWeather(mContext);

      try
      {
         // durch die Zeilen durchgehen
         for (int i = 0; i < mInhalt.size(); i++)
         {
            // An airport without METARs or TAFs (null array) is skipped for that type instead of
            // failing.
            String[] sMetar = mInhalt.get(i).Get_Metars();
            if(sMetar != null)
               for(int x = 0; x < sMetar.length; x++)
                  m_DBWeather.insert(mInhalt.get(i).Get_ICAO(), mInhalt.get(i).Get_IATA(), DBWeather.TYP_METAR, sMetar[x].toString());

            String[] tafs   = mInhalt.get(i).Get_TAFs();
            if(tafs != null)
               for(int x = 0; x < tafs.length; x++)
                  m_DBWeather.insert(mInhalt.get(i).Get_ICAO(), mInhalt.get(i).Get_IATA(), DBWeather.TYP_TAF, tafs[x].toString());
         }
      }          
      catch (Exception e)
      {
         // Any exception stops the remaining inserts; rows inserted before it are not removed in
         // this method, and the error toast is shown.
         ret = false;
      }

      // Runs after both a normal and a failed loop, since the exception is caught above.
      m_DBWeather.close();

      if(ret)
      {
         Toast.makeText(mContext, "Weather saved", Toast.LENGTH_SHORT).show();
      }
      else 
         Toast.makeText(mContext, "Weather could not be saved. Database could not be accessed!", Toast.LENGTH_LONG).show(); 
   }

   /**
    * Stores the shown airports as favourites; nothing happens for a null or empty list.
    */
   private void Favouriten_speichern()
   {
      if(mInhalt == null || mInhalt.size() == 0)
         return;

      // The favourites page mode chooses between entering a favourite header first (Advance) and
      // saving the list directly.
      if(AviationWeather.mFavPageTyp == AviationWeather.FavPageTyp.Advance)
         AviationWeather_AirportSelection.FavouriteHeader_eingeben(mContext, mInhalt);
      else
         AviationWeather_FavouritePage.Favourites_speichern(mContext, mInhalt);
   }

   /**
    * Row index of the last tap; the picker callback reads it later, when the user picks an entry.
    */
   int mSelectedPosition = 0;
   private void Selection_Picker(int position, final View myview)
   {
      mSelectedPosition = position;

      // Fixed entries occupy picker positions 0 to 8; any runway-state groups found in the METAR
      // and TAF are appended from position 9 on.
      final String[] primary = {"Decode metar", "Decode TAF", "Crosswind hints","Show airport information", "Show airport in google map", "Save weather", "Notam from this airport", "Copy Metar to clipboard", "Copy TAF to clipboard" };

      ArrayList<String> elements = new ArrayList<String>(Arrays.asList(primary));
      // Runway groups are deduplicated within each string only, so a group found in both METAR and
      // TAF appears twice in the picker.
      ArrayList<String> snowtams = FindSnowtams(mInhalt.get(mSelectedPosition).GetMetarsAsString(false));

      // Innerhalb des Metars werden Schneewarnungen gesucht
      elements.addAll(snowtams);
      snowtams = FindSnowtams(mInhalt.get(mSelectedPosition).GetTAFsAsString(false));
      elements.addAll(snowtams);

      new SelectionPicker(mContext, SelectionPicker.ItemTyp.NormalItem, elements, new SelectionPicker.OnSelectionSelected()
      {            
         @Override
         public void onSelectionSelected(String selection, int Position)
         {
            // Positions 0 to 8 map one-to-one to the entries of primary; changing that array
            // requires changing these case numbers.
            switch (Position)
            {
               case 0:            
                  Metar_Decoder_starten(mSelectedPosition);
                  break;
               case 1: 
                  TAF_Decoder_starten(mSelectedPosition);
                  break;
               case 2: 
                  ShowCrossWindHints();
                  break;
               case 3: 
                  Dictionary_starten(mSelectedPosition);
                  break;
               case 4: 
                  GoogleMap_starten(mSelectedPosition);
                  break;
               case 5:
                  Save_Weather(mSelectedPosition);
                  break;
               case 6:
                  Intent intent = new Intent(mContext, Notam_SettingPage.class);        
                  intent.putExtra("Airport", mInhalt.get(mSelectedPosition).Get_ICAO());
                  startActivity(intent);                  
                  break;
               case 7:
                  Clipboard_Function(myview, "Metar");
                  break;
               case 8:
                  Clipboard_Function(myview, "TAF");
                  break;
            }

            // Wenn der Selektor ausserhalb der Default Items fällt
            if(Position > 8)
               Decode_Snowtam(selection);
         }   
      });   
   }

   /**
    * Shows the crosswind hints of the detector in a picker, or an information dialog when there
    * are none.
    */
   private void ShowCrossWindHints()
   {
      final String[] hints = CrossWindDetector.GetAllHints();

      // Null and empty hint arrays both lead to the dialog; its message says whether the detector
      // is off or simply found no crosswind.
      if(Tools.isLengthOrNulll(hints))
      {
         String msg = "No crosswinds found";
         if(CrossWindDetector.GetState() == CrossWindDetector.StateTyp.Off)
            msg = "Crosswind detector is off";

         new DialogBox(mContext, DialogBox.ButtonTyp.OkCancel, "Ok", "X-Wind page", "Information", msg, null, new DialogBox.OnCancelButtonListener()
         {
            @Override
            public void OnCancelButton_Listener()
            {
               startActivity(new Intent(mContext, CrossWindSettingPage.class));
            }  
         });         
         return;
      }

      // The picked index is handed to the detector, which shows the hint at that position of the
      // array it returned.
      new SelectionPicker(mContext, hints, new SelectionPicker.OnSelectionSelected()
      {            
         @Override
         public void onSelectionSelected(String selection, int Position)
         {            
            CrossWindDetector.ShowHintDialog(mContext, Position);
         }   
      });   
   }

   /**
    * Collects distinct runway-state groups from a METAR or TAF text, in order of appearance.
    */
   private ArrayList<String> FindSnowtams(String strMetar)
   {
      ArrayList<String> snowtams = new ArrayList<String>();

      // "R" followed by a 2-3 character runway designator (0-9A-Z),
      // followed by "/" and 6 digits or slashes
      // |
      // or the runway designator followed by "/CLRD//"
      String testpattern = "((R)([0-9A-Z]{2,3})(/)([0-9/]{6}))|((R)([0-9A-Z]{2,3})(/CLRD//))";            
      // Example: in "... R27/290155 R09L/CLRD// ..." the first alternative matches "R27/290155"
      // (runway "27", then six digits) and the second matches "R09L/CLRD//".
      Pattern pattern = Pattern.compile(testpattern);

      Matcher matcher = pattern.matcher(strMetar);
      while(matcher.find())
      {
         // Same text as matcher.group(), taken by start and end offsets.
         String snowtam = strMetar.substring(matcher.start(), matcher.end());

         // Skips a group already in the list, so a repeated group is added only once.
         if(!Tools.in_Liste_vorhanden(snowtams, snowtam))
            snowtams.add(snowtam);
      }

      return snowtams;
   }

   /**
    * Hands one runway-state group to an external decoder app through an implicit intent whose
    * action is built from that app's package name.
    */
   private void Decode_Snowtam(String snowtam)
   {
      String pkg = "europe.de.ftdevelop.aviation.snowtamdecoder";

      Intent snowtamplus = null;
      snowtamplus = new Intent(pkg + ".SnowtamDecoder_DecodedPage.ACTION_SNOWTAM_DECODE");          
      snowtamplus.putExtra("Code", snowtam);   

      String ErrorText = "The snowtam decoder is not installed.\n\nClick the right button to download it from the market.";
      // The package name and error text let the helper react when no installed app handles the
      // action.
      Tools.Fremd_App_starten(mContext, snowtamplus, pkg, ErrorText);
   }

   /**
    * Copies the METAR or TAF text of the tapped row exactly as shown, so the copied METAR includes
    * the "Metar" heading added in getView.
    */
   private void Clipboard_Function(View myview, String functionType)
   {
      TextView tv = null;
      // Any type other than "Metar" copies the TAF view.
      if(functionType.equals("Metar"))
      {
         tv = (TextView) myview.findViewById(R.id.WeatherIndication_ListItem_METAR_TextvIew);
      }
      else
         tv = (TextView) myview.findViewById(R.id.WeatherIndication_ListItem_TAF_TextvIew);         

      android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
      clipboard.setText(tv.getText().toString());    
   }

   /**
    * Writes the single METAR of one airport to a text file.
    */
   private void Save_Weather(int i) 
   {
      Calendar c = Calendar.getInstance();
      String Time = Tools.getDateAsString(mContext, c.getTimeInMillis(), "dd_MM_HH_mm");      

      // Example: airport "XXXX" saved at 14:05 on the 3rd of March gives "XXXX_03_03_14_05.txt"; a
      // second save within the same minute builds the same name.
      String Filename = mInhalt.get(i).Get_ICAO() + "_" + Time + ".txt";

      DiskTool.Textdatei_schreiben(mContext, Filename, mInhalt.get(i).Get_Metar());
   }

   /**
    * Opens the METAR decoder page for one airport, passing its METAR and ICAO code; a failed start
    * shows a toast instead of throwing.
    */
   private void Metar_Decoder_starten(int i)
   {
      if(mInhalt.size() == 0)
         return;

      Intent intent = null;       

      intent = new Intent(mContext, AviationWeather_MetarDecoderPage.class); 

      intent.setAction(AviationWeather_MetarDecoderPage.ACTION_DECODE_WEATHER);
      intent.putExtra("Metar", mInhalt.get(i).Get_Metar());
      intent.putExtra("Airport", mInhalt.get(i).Get_ICAO());
      try
      {
         startActivity(intent);   
      }
      catch (Exception e)
      {
         Tools.ExcepToast(mContext, "Could not start decoder page");
      }
   }

   /**
    * Opens the TAF decoder page with the airport's TAF and ICAO code; unlike the METAR variant
    * there is no empty-list check here.
    */
   private void TAF_Decoder_starten(int i)
   {
      Intent intent = null; 

      intent = new Intent(mContext, TAFDecoder_IndicationPage.class); 
      intent.putExtra("Weather", mInhalt.get(i).Get_TAF());
      intent.putExtra("Airport", mInhalt.get(i).Get_ICAO());
      try
      {
         startActivity(intent);   
      }
      catch (Exception e)
      {
         Tools.ExcepToast(mContext, "Could not start decoder page");
      }
   }

   /**
    * Asks an external airport dictionary app to show the ICAO code through an implicit action; if
    * no app handles it, startActivity throws and the install dialog is shown.
    */
   private void Dictionary_starten(int i) 
   {
      String airportCode = mInhalt.get(i).Get_ICAO();
      try
      {              
         Intent intent = null;
         intent = new Intent("europe.de.ftdevelop.aviation.airportcodes" + ".ACTION_SHOW_AIRPORT");
         intent.putExtra("Airport", airportCode);
         startActivity(intent);
      }
      catch(Exception ex)             
      {
         Nicht_Installiert_Dialog();
      }
   }

   private void Nicht_Installiert_Dialog()
   {
      // The listener opens the market page of the dictionary package and then closes the hosting
      // activity.
      new DialogBox(mContext, DialogBox.ButtonTyp.Choice1Choice2, "OK", "Go to Market", "Information", "The IATA/ICAO Dicitionary is not installed.\nDo you want to go to the market?", null, new DialogBox.OnCancelButtonListener()
      {
         @Override
         public void OnCancelButton_Listener()
         {
            Tools.Market_starten(mContext, "europe.de.ftdevelop.aviation.airportcodes");
            getActivity().finish();
         }           
      });
   }

   /**
    * Opens the map page at the airport's coordinates, or shows a toast when the row has no
    * location data.
    */
   private void GoogleMap_starten(int i)
   {
      if(mInhalt.get(i).Get_NoDataAvailable() || i > mInhalt.size())
      {
         Toast.makeText(mContext, "No data locations available.\nMaybe create database via the options menu.", Toast.LENGTH_SHORT).show();
         return;
      }

      Intent intent = new Intent(AviationWeather_MapView.ACTION_GOOGLEMAP_AIRPORTINDICATION); 

      // Coordinates may use a comma as decimal separator; it is replaced by a dot before parsing,
      // and unparsable text becomes 0f.
      intent.putExtra("Latitude_float",  Tools.ParseFloat(mInhalt.get(i).Get_Latitude_dec().replace(",", "."), 0f));
      intent.putExtra("Longitude_float", Tools.ParseFloat(mInhalt.get(i).Get_Longitude_dec().replace(",", "."), 0f));
      intent.putExtra("Airportname", mInhalt.get(i).Get_Airportname());
      intent.putExtra("ICAO", mInhalt.get(i).Get_ICAO());
      intent.putExtra("IATA", mInhalt.get(i).Get_IATA());

      startActivity(intent);
   }

   /**
    * Rebuilds the adapter so every row is inflated again with the current holder styles, then
    * reloads the styles from preferences.
    */
   private void Tabelle_updaten()
   {
      if(mInhalt.size() > 0)
         mTabelle.setAdapter(new ListAdapter(mContext, mInhalt));

      TextStyle_laden();
   }

   private void Preference_speichern()
   {
      SharedPreferences settings = mContext.getSharedPreferences(Filename_Pref, Context.MODE_PRIVATE);

      SharedPreferences.Editor editor = settings.edit();

      // Stored under "DefaultSize"; Preferene_laden falls back to 16 when the key is missing.
      editor.putInt("DefaultSize", mDefaultSize);
      
      editor.commit();
   }

   private void Preferene_laden()
   {    	  	   	  
      // DefaultSize wird geladen
      SharedPreferences settings = mContext.getSharedPreferences(Filename_Pref, Context.MODE_PRIVATE);

      if (settings != null)
      {
         mDefaultSize = settings.getInt("DefaultSize", 16);         
      }	
   }

   /**
    * Saves size, color and typeface of each holder to its own preference file; the pickers call it
    * before the list is rebuilt.
    */
   private void TextStyle_speichern()
   {  	   	  
      Tools.Save_TextProperty(mContext, mContext.getSharedPreferences(Preference_Weatherview_Comment, Context.MODE_PRIVATE), new TextView[]{commentview});
      Tools.Save_TextProperty(mContext, mContext.getSharedPreferences(Preference_Weatherview_METAR, Context.MODE_PRIVATE), new TextView[]{weatherview_metar});
      Tools.Save_TextProperty(mContext, mContext.getSharedPreferences(Preference_Weatherview_TAF, Context.MODE_PRIVATE), new TextView[]{weatherview_taf});      
   }

   private void TextStyle_laden()
   {        
      // The last three arguments are defaults for a view without stored values: color, size 16 and
      // normal style.
      Tools.Load_TextProperty(mContext.getSharedPreferences(Preference_Weatherview_Comment, Context.MODE_PRIVATE),  new TextView[]{commentview}, getResources().getColor(R.color.green), 16, TextStylePicker.NORMAL);
      Tools.Load_TextProperty(mContext.getSharedPreferences(Preference_Weatherview_METAR, Context.MODE_PRIVATE),   new TextView[]{weatherview_metar}, getResources().getColor(android.R.color.white), 16, TextStylePicker.NORMAL);
      Tools.Load_TextProperty(mContext.getSharedPreferences(Preference_Weatherview_TAF, Context.MODE_PRIVATE),     new TextView[]{weatherview_taf}, getResources().getColor(android.R.color.white), 16, TextStylePicker.NORMAL);   
   }

   /**
    * Resets any holder whose size lies outside 10 to 65 to 16 dip, saves all styles, and shows one
    * dialog if at least one was reset.
    */
   private void Textgroesse_pruefen()
   {
      boolean dialog = false;

      // Comment-Textgroesse pruefen
      float textsize = commentview.getTextSize();
      // getTextSize returns pixels, so the 10 to 65 bounds are in pixels while the reset value of
      // 16 is in dip.
      if(textsize < 10 || textsize > 65)
      {
         dialog = true;            
         commentview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      }    

      // METAR
      textsize = weatherview_metar.getTextSize();
      if(textsize < 10 || textsize > 65)
      {
         dialog = true;            
         weatherview_metar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      }

      // TAF
      textsize = weatherview_taf.getTextSize();
      if(textsize < 10 || textsize > 65)
      {
         dialog = true;            
         weatherview_taf.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      }

      // Saves the styles even when nothing was reset.
      TextStyle_speichern();

      if(dialog)
         new DialogBox(mContext, "Information", "The textsize was automatically reset to the default size of 16.\n\nYou can adjust it at the menu.");
   }  
   
   // Die Daten der Listview
   public class ListAdapter extends BaseAdapter 
   {
      Context mnContext;
      ArrayList<WeatherData> mInhalt;

      /**
       * The list passed in is the fragment's own mInhalt, so the adapter shows the same objects
       * that the row actions index.
       */
      public ListAdapter(Context ctxt, ArrayList<WeatherData> mInhalt)
      {
         mContext = ctxt;
         this.mInhalt = mInhalt;
      }

      /**
       * One row per WeatherData entry; getItemId returns 0 for all rows.
       */
      @Override
      public int getCount() 
      {
         return mInhalt.size();
      }

      @Override
      public Object getItem(int position) 
      {
         return mInhalt.get(position);
      }

      @Override
      public long getItemId(int position)
      {
         return 0;
      }

      /**
       * Builds one row with ICAO, IATA, name, METAR and TAF, copying the styles of the three
       * holder TextViews onto its views.
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent) 
      {
         // Es wird ein neues Layout-Element aus dem List-Item-Layout erzeugt
         LinearLayout rowView = (LinearLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aviationweather_weatherindication_listitem, null);

         TextView tv = null;
         
         // The ICAO, IATA and name labels all use the comment holder's size, color and typeface.
         tv = (TextView) rowView.findViewById(R.id.WeatherIndication_ListItem_ICAO_Label);
         tv.setText(mInhalt.get(position).Get_ICAO());   
         // Sizes are copied in pixels because getTextSize returns pixels; using another unit here
         // would scale the size again.
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentview.getTextSize());
         tv.setTextColor(commentview.getTextColors().getDefaultColor());
         tv.setTypeface(commentview.getTypeface());
         
         tv = (TextView) rowView.findViewById(R.id.WeatherIndication_ListItem_IATA_Label);
         tv.setText(mInhalt.get(position).Get_IATA());   
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentview.getTextSize());
         tv.setTextColor(commentview.getTextColors().getDefaultColor());
         tv.setTypeface(commentview.getTypeface());
         
         tv = (TextView) rowView.findViewById(R.id.WeatherIndication_ListItem_AirportName);
         tv.setText(mInhalt.get(position).Get_Airportname());   
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentview.getTextSize());
         tv.setTextColor(commentview.getTextColors().getDefaultColor());
         tv.setTypeface(commentview.getTypeface());
               
         // The METAR text carries a "Metar" heading and a blank line; the cross-wind variant of
         // the string is requested with true.
         String metarString = "Metar" + "\n\n" + mInhalt.get(position).GetMetarsAsStringWithCrossWind(true);
         tv = (TextView) rowView.findViewById(R.id.WeatherIndication_ListItem_METAR_TextvIew);             
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherview_metar.getTextSize());
         
         // Outdated
         if(mInhalt.get(position).isOutdatedTAF() || mInhalt.get(position).isOutdatedMetar())
         {            
            // When either the TAF or the METAR is outdated, the METAR is shown red and italic with
            // no highlighting and no crosswind hint.
            SpannableString ss1=  new SpannableString(metarString);
            ss1.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss1.length(), 0);
            tv.setText(ss1);
            tv.setTextColor(getResources().getColor(R.color.red));
         }            
         else
         {
            // Current data is run through the METAR highlighter and gets the METAR holder's color
            // and typeface, then crosswind hints are applied to the view.
            tv.setText(Weather_HighLight.ParseMetar(metarString, Weather_HighLight.WeatherFormat.Metar));                   
            tv.setTextColor(weatherview_metar.getTextColors().getDefaultColor());
            tv.setTypeface(weatherview_metar.getTypeface());
            CrossWindDetector.SetCrossWindHint(mContext, tv);
         }

         // TAF
         String tafString = mInhalt.get(position).GetTAFsAsStringWithCrossWind(true);
         // Starts each FM, PROB and BECMG group on a new indented line, e.g. "18010KT FM181800"
         // becomes "18010KT \n\tFM181800"; these letters are replaced wherever they occur in the
         // text.
         tafString = tafString.replace("FM", "\n\tFM").replace("PROB", "\n\tPROB").replace("BECMG", "\n\tBECMG");
         tv = (TextView) rowView.findViewById(R.id.WeatherIndication_ListItem_TAF_TextvIew);
         tv.setPadding(0, 10, 0, 0);
         // The TAF view uses the TAF holder's size; its top padding of 10 px separates it from the
         // METAR.
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherview_taf.getTextSize());
         

         // Outdated
         if(mInhalt.get(position).isOutdatedTAF() || mInhalt.get(position).isOutdatedMetar())
         {            
            // The outdated branch shows the TAF in red italics without the "TAF" heading and
            // trailing blank lines that the normal branch adds.
            SpannableString ss1=  new SpannableString(tafString);
            ss1.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss1.length(), 0);
            tv.setText(ss1);
            tv.setTextColor(getResources().getColor(R.color.red));
         }           
         else            
         {
            // The heading and trailing line breaks are added before highlighting, so the
            // highlighter sees the same layout that is displayed.
            tv.setText(Weather_HighLight.ParseMetar("TAF" + "\n\n" + tafString + "\n\n\n", Weather_HighLight.WeatherFormat.TAF));               
            tv.setTextColor(weatherview_taf.getTextColors().getDefaultColor());
            tv.setTypeface(weatherview_taf.getTypeface());
            
            CrossWindDetector.SetCrossWindHint(mContext, tv);
         }

         // The row is inflated fresh for each call; the convertView argument is not used.
         return rowView;
      }   
   }
 
}
