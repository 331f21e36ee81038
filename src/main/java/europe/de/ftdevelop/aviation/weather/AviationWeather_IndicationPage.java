/*
 * Shows a list of airports with their METAR and TAF text, received as the serialized "Inhalt"
 * extra, and offers per-airport actions from a selection picker. Three TextViews that are never
 * added to the layout hold the text style (size, color, typeface) for the comment, METAR and TAF
 * text. MenuTools pickers change them, TextStyle_laden and TextStyle_speichern move them to and
 * from SharedPreferences, and ListAdapter copies them into every row it builds. onCreate has to
 * create those views, build MenuTools and load the styles before it sets the adapter. A launch
 * with ACTION_WIDGET_CLICK switches to widget mode: the widget's extras are kept in fields,
 * auto-save is turned off, and the page can refresh the widget or forward its settings to the
 * widget config page.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.Decoder.TAFDecoder_IndicationPage;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindSettingPage;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetKlein;
import europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig;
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

public class AviationWeather_IndicationPage extends Activity
{
	public static String ACTION_WEATHER_INDICATION  = "europe.de.ftdevelop.aviation.weather.ACTION_WEATHER_INDICATION";
	/**
	 * onCreate compares the launch action with this value to enter widget mode.
	 */
	public static String ACTION_WIDGET_CLICK  = "europe.de.ftdevelop.aviation.weather.ACTION_WIDGET_CLICK";
	
	/**
	 * SharedPreferences file that holds only "DefaultSize". It is read in Preferene_laden and
	 * written back in onStop.
	 */
	public static String Filename_Pref = "Weather_Indication_Pref";
		
	/**
	 * Three preference files, one for each hidden style TextView. TextStyle_speichern writes them
	 * and TextStyle_laden reads them, so the names must stay the same in both.
	 */
	private String Preference_Weatherview_Comment = "AviationWeather_IndicationPage_Pref_Comment";
	private String Preference_Weatherview_METAR = "AviationWeather_IndicationPage_Pref_MEATR";
	private String Preference_Weatherview_TAF = "AviationWeather_IndicationPage_Pref_TAF";
	
	
	/**
	 * Entries shown by the list. Row positions from clicks index straight into this list, and
	 * onCreate replaces it with the intent's "Inhalt" extra.
	 */
	private ArrayList<WeatherData> mInhalt = new ArrayList<WeatherData>();
	
	private int mDefaultSize = 16;
	
	private LinearLayout mConfigureLayout = null;
	private ListView mTabelle = null;
	private LinearLayout mMainLayout = null;
	private Button mSaveAllButton = null;
	private Button mRecallButton = null;
	private Button mConfigureWidgetButton = null;
	
	
	private MenuTools menutools = null;
	
	/**
	 * Style carriers only, never placed on screen. The adapter reads their size, color and
	 * typeface each time it builds a row.
	 */
	private TextView weatherview_metar = null;
	private TextView weatherview_taf = null;
	private TextView commentview = null;

	
	//Config data
	private String mAirport = "";
	/**
	 * Widget settings filled only from widget-click extras. StartConfigurePage passes them on
	 * unchanged, and mUpdateWidget == -1 makes Update do nothing.
	 */
	private String mWettertyp = "Metar";
	private int mUpdateWidget = -1;
	private int mTextsize = -1;
	private int mUpdateRate = -1;
	private int mTime1 = -1;
	private int mTime2 = -1;
	
	/**
	 * While this is false the recall button opens the recall page. No code in this class sets it
	 * to true.
	 */
	private boolean mRecallIsSaveButton = false;
	/**
	 * When true, onCreate writes all shown weather to the database as its last step. Widget mode
	 * forces it to false; otherwise it comes from the "AutoSave" extra and defaults to true.
	 */
	private boolean mAutoSave = true;
	
	
	
	final int MENU_TEXTSIZE = 100;
	final int MENU_TEXTSIZE_WEATHER = 101;
	final int MENU_TEXTSIZE_COMMENT = 102;
	
	final int MENU_TEXTCOLOR = 110;
	final int MENU_TEXTCOLOR_WEATHER = 111;
	final int MENU_TEXTCOLOR_COMMENT = 112;
	
	final int MENU_TEXTFONT = 120;
	final int MENU_TEXTFONT_WEARTER = 121;
	final int MENU_TEXTFONT_COMMENT = 122;
	
	        
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after whatever it applies to the
        // activity.
        Theme.ShowTheme(this);
        
        this.setContentView(R.layout.aviationweather_weatherindication_page);
        
        //Edge to Edge
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
        	RelativeLayout mybase = (RelativeLayout)findViewById(R.id.WeatherIndication_Fragment_Layout);
        	
        	WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        	ViewCompat.setOnApplyWindowInsetsListener(mybase, (v, insets) -> 
            {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }
        
        
        this.setTitle("Click on item for selection");
        
        
        // Loads DefaultSize before any views are set up.
        Preferene_laden();
        
        // These must exist before MenuTools, TextStyle_laden and the adapter, because all three
        // use them.
        weatherview_metar = new TextView(this);
        weatherview_taf = new TextView(this);
        commentview = new TextView(this);
        
        
        mMainLayout = (LinearLayout)findViewById(R.id.WeatherIndication_Main_Layout);
        mMainLayout.setBackgroundColor(this.getResources().getColor(R.color.black));
        
        mConfigureLayout = (LinearLayout)findViewById(R.id.WeatherIndication_ConfigureWidget_Layout);
        
        
        mSaveAllButton = (Button)findViewById(R.id.WeatherIndication_SaveAll_Button);
        mSaveAllButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View clickedView) 
			{
				Wetter_speichern();				
			}
		});
        
        mRecallButton = (Button)findViewById(R.id.WeatherIndication_Recall_Button);
        mRecallButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View clickedView) 
			{
				if(!mRecallIsSaveButton)
		        {
					startActivity(new Intent(AviationWeather_IndicationPage.this, AviationWeather_WeatherRecall_Page.class));
		        }			
			}
		});
        
        
        mConfigureWidgetButton = (Button)findViewById(R.id.WeatherIndication_StartConfigPage_Button);
        mConfigureWidgetButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View clickedView) 
			{
				StartConfigurePage();
			}
		});
        
        
        
        
        // The order comment, METAR, TAF matches the submenu labels "Comment", "Metar", "TAF" given
        // in onCreateOptionsMenu.
        menutools = new MenuTools(this, 
        		                  new TextView[] {commentview}, 
        		                  new TextView[] {weatherview_metar}, 
        		                  new TextView[] {weatherview_taf});
        
        // Loaded before the adapter is set, so the first rows already get the saved sizes and
        // colors.
        TextStyle_laden();
      
        
        if(getIntent() != null)
        {
        	if(getIntent().getAction() != null && getIntent().getAction().equals(ACTION_WIDGET_CLICK))
        	{
        		mConfigureLayout.setVisibility(View.VISIBLE);
        		
        		mUpdateWidget = getIntent().getIntExtra("WidgetNr", -1);
        		mAirport = Tools.getIntentString(getIntent(), "Airport");
        		mWettertyp = Tools.getIntentString(getIntent(), "WetterTyp", mWettertyp);
        		// The float extra is cut to an int, so 14.7f becomes 14; a missing extra gives 16.
        		mTextsize = (int) Tools.getIntentFloat(getIntent(), "Textsize", 16f);
        		mUpdateRate = Tools.getIntentInt(getIntent(), "UpdateRate", -1);
        		mTime1 = Tools.getIntentInt(getIntent(), "Time1", -1);
        		mTime2 = Tools.getIntentInt(getIntent(), "Time2", -1);
        		
        		// Widget mode never saves to the database on open.
        		mAutoSave = false;
        		
        		// Sends a refresh for this widget but keeps the page open. Without a "WidgetNr"
        		// extra the id is -1 and nothing is sent.
        		Update(false);
        	}
        	else
        	{
        		mAutoSave = Tools.getIntentBoolean(getIntent(), "AutoSave", mAutoSave);
        	}
        	
        	// Replaces the list in both branches, after the widget fields are read.
        	mInhalt = (ArrayList<WeatherData>) getIntent().getSerializableExtra("Inhalt");
        }
        
        mTabelle = (ListView) findViewById(R.id.WeatherIndication_Listview);
        // With no entries the ListView gets no adapter at all.
        if(mInhalt.size() > 0)
		{
        	mTabelle.setAdapter(new ListAdapter(this, mInhalt));
		}
        mTabelle.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{	
				Selection_Picker(position, view);	
			}
		});
    
        // Runs after the list is set. With no data, Wetter_speichern only shows a toast.
        if(mAutoSave)
        {
	        Wetter_speichern();
        }
        
    }
    
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 100 is used only by the "x-Wind setting" menu item. On return, the crosswind
		// detector is re-initialised and the adapter rebuilt, so the rows show hints under the new
		// settings; the result code is ignored.
		if(requestCode == 100)
		{
			if(mInhalt.size() > 0)
			{
				CrossWindDetector.Init(this);
		        mTabelle.setAdapter(new ListAdapter(this, mInhalt));
			}
		}
	}

	@Override
    public void onStop()
    {
    	super.onStop();
    	
    	// Saves DefaultSize each time the page stops.
    	Preference_speichern();
    }
    
    
    
    public boolean onCreateOptionsMenu(Menu menu) 
    {  
    	boolean res = super.onCreateOptionsMenu(menu);
  
    	// The submenu items belong to MenuTools. The plain ids 700, 600, 200, 300 and 400 are
    	// handled by the switch in onOptionsItemSelected.
    	SubMenu ChangeTextstyle = menu.addSubMenu("Change textstyle").setIcon(android.R.drawable.ic_menu_preferences);
    	menutools.onCreateOptionsMenu_SingleTextview_SelectionPicker(ChangeTextstyle, "Comment", "Metar", "TAF");
    	
    	menu.add(0, 700, 0, "x-Wind setting");
    	menu.add(0, 600, 0, "Add to Favourite");
    	menu.add(0, 200, 0, "Save weather");
    	menu.add(0, 300, 0, "Recall weather");
    	menu.add(0, 400, 0, "Update Widget");
    	
    	return res;
    }  
    
    
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// MenuTools checks the id first and opens the matching size, color or style picker, whose
    	// listener saves and redraws. Only its result is returned; the switch below does not
    	// change it.
    	boolean res = menutools.onOptionsItemSelected_SelectionPicker(item.getItemId(), 
    			                                                      MyTextColorListener, MyTextSizeListener, MyTextStyle_Listener);
    	
    	switch (item.getItemId())
    	{
    		case 200:
    		{
    			Wetter_speichern();
    			break;
    		}
    		
    		case 300:
    		{
    			startActivity(new Intent(this, AviationWeather_WeatherRecall_Page.class));
    			break;
    		}
    		
    		case 400:
    		{
    			Update(true);
    			break;
    		}
    		
    		case 600:
    		{
    			Favouriten_speichern();
    			break;
    		}
    		
    		case 700:
    		{
    			startActivityForResult(new Intent(this, CrossWindSettingPage.class), 100);
    			break;
    		}
    	}
    	
    	return res;
    }
    
    
    
    /**
     * Sends the kept widget settings to the config page through ACTION_UPDATE and then finishes,
     * so this page is not left underneath it.
     */
    private void StartConfigurePage()
    {
    	Intent intent = new Intent(AviationWeather_WidgetConfig.ACTION_UPDATE);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_WIDGET_ID, mUpdateWidget);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_AIRPORT, mAirport);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_WEATHER_TYP, mWettertyp);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_TEXTSIZE, mTextsize);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_UPDATE_RATE, mUpdateRate);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_TIME_1, mTime1);
    	intent.putExtra(AviationWeather_WidgetConfig.INTENT_TIME_2, mTime2);
    	
    	this.startActivity(intent);
    	
    	finish();
    }
    
    
    
    /**
     * Broadcasts an update for the single widget mUpdateWidget and closes this page when beenden is
     * true.
     */
    private void Update(boolean beenden)
    {
    	// -1 means the page was not opened from a widget, so there is nothing to refresh.
    	if(mUpdateWidget == -1)
    	{
    		return;
    	}
    	
        Intent intent = new Intent();
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Limits the broadcast to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {mUpdateWidget});
        
        Uri data = Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(mUpdateWidget));
        intent.setData(data);
        
        this.sendBroadcast(intent);
        
        if(beenden)
        {
        	finish();
        }
    }
    
    
    
    
    //Alle Wetterdaten speichern
	private void Wetter_speichern()
	{
		boolean erfolg = false;

		// Returns before a database is opened, so no DBWeather is created for an empty list.
		if(mInhalt == null || mInhalt.size() == 0)
		{
			Tools.ExcepToast(this, "There is no weather data to save");
			return;
		}
		
		DBWeather data = new DBWeather(this);
		
		try
		{
			for(int i = 0; i < mInhalt.size(); i++)
			{
				String[] metars = mInhalt.get(i).Get_Metars();
				if(metars != null)
				{
					for(int j = 0; j < metars.length; j++)
					{
						data.insert(mInhalt.get(i).Get_ICAO(),
			        			    mInhalt.get(i).Get_IATA(),
			        			    DBWeather.TYP_METAR,
			        			    metars[j].toString());
					}
				}
				
				String[] tafs = mInhalt.get(i).Get_TAFs();
				if(tafs != null)
				{
					for(int j = 0; j < tafs.length; j++)
					{
						data.insert(mInhalt.get(i).Get_ICAO(),
			        			    mInhalt.get(i).Get_IATA(),
			        			    DBWeather.TYP_TAF,
			        			    tafs[j].toString());
					}
				}
			}
			
			erfolg = true;
		}
		catch (Exception e) 
		{
			erfolg = false;
		}
		
		
		// Closed whether the loop succeeded or not, and before the result toast.
		data.close();
		
		if(erfolg)
		{
			Toast.makeText(this, "Weather saved", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			Toast.makeText(this, 
                           "Weather could not be saved. " +
                           "Database could not be accessed!", 
                           Toast.LENGTH_LONG).show();
		}
	}
	
	
	
	private void Favouriten_speichern()
	{
		if( mInhalt == null || mInhalt.size() == 0)
		{
			return;
		}
		
		// In Advance favourite mode the entries go through a header input first; otherwise they
		// are saved straight into the favourite preferences.
		if(AviationWeather.mFavPageTyp == AviationWeather.FavPageTyp.Advance)
		{
			AviationWeather_AirportSelection.FavouriteHeader_eingeben(this, mInhalt);
		}
		else
		{
			//Daten in die Favouritenpreferences speichern
			AviationWeather_FavouritePage.Favourites_speichern(this, mInhalt);
		}
	}
	
	
	
	/**
	 * Row index of the last click. It is kept in a field so the picker callback, which runs later,
	 * can use it.
	 */
	int mSelectedPosition = 0;
	private void Selection_Picker(int position, final View view)
	{
		mSelectedPosition = position;
		
		// Picker indices 0 to 8 match the switch cases below, so adding or reordering an entry
		// here means changing the switch too. Snowtam codes are added after these and get indices
		// from 9 up.
		String[] primary = new String[] {"Decode metar",
                                         "Decode TAF",
                                         "Crosswind hints",
                                         "Show airport information",
                                         "Show airport in google map",
                                         "Save weather",
                                         "Notam from this airport",
				                         "Copy Metar to clipboard",
                                         "Copy TAF to clipboard"};
		
		ArrayList<String> elements = new ArrayList<String>(Arrays.asList(primary));
		// METAR matches are added first, then TAF matches. FindSnowtams removes duplicates only
		// within one text, so a code found in both appears twice.
		elements.addAll(FindSnowtams(mInhalt.get(mSelectedPosition).GetMetarsAsString(false)));
		elements.addAll(FindSnowtams(mInhalt.get(mSelectedPosition).GetTAFsAsString(false)));
		
		new SelectionPicker(this, SelectionPicker.ItemTyp.NormalItem, elements, new SelectionPicker.OnSelectionSelected()
		{
			@Override
			public void onSelectionSelected(String selected, int index) 
			{
				switch (index) 
				{
					case 0:
					{
						Metar_Decoder_starten(mSelectedPosition);
						break;
					}
					
			        case 1:
			        {
			        	TAF_Decoder_starten(mSelectedPosition);
				        break;
			        }
			        
			        
			        case 2:
			        {
			        	ShowCrossWindHints();
				        break;
			        }
			        
			        case 3:
			        {
			        	Dictionary_starten(mSelectedPosition);
				        break;
			        }
			        
			        case 4:
			    	{
			    		GoogleMap_starten(mSelectedPosition);
			    		break;
			    	}
			        
			        case 5:
			        {
			        	Save_Weather(mSelectedPosition);
			    		break;
			        }
			        
			        case 6:
			    	{
			    		Intent intent = new Intent(AviationWeather_IndicationPage.this, Notam_SettingPage.class);
			    		intent.putExtra("Airport", mInhalt.get(mSelectedPosition).Get_ICAO());
			    		startActivity(intent);
			    		
			    		break;
			    	}
			        
				    case 7:
				    {
				    	// Copies from the clicked row's own view, not from the data list.
				    	Clipboard_Function(view, "Metar");
				    	break;
				    }
			        
			        case 8:
			        {
			        	Clipboard_Function(view, "TAF");
				        break;
			        }
				}
				
				// With two snowtams found, index 9 decodes the first and index 10 the second,
				// using the picked text itself.
				if(index > 8)
				{
					Decode_Snowtam(selected);
				}
			}
		});
	}
	
	
	
	//X-Wind Hinweise anzeigen
	private void ShowCrossWindHints()
	{
		// If Tools.isLengthOrNulll holds for the hint list, no picker appears. A dialog says
		// whether the detector is off or found nothing, and its second button opens the crosswind
		// settings. That button does not use request code 100, so the list is not rebuilt
		// afterwards.
		String[] liste = CrossWindDetector.GetAllHints();
		if(Tools.isLengthOrNulll(liste))
		{
			CrossWindDetector.StateTyp state = CrossWindDetector.GetState();
			String message = state == CrossWindDetector.StateTyp.Off ? "Crosswind detector is off" : "No crosswinds found";
			
			new DialogBox(this, 
	                      DialogBox.ButtonTyp.OkCancel, 
	                      "Ok", 
	                      "X-Wind page", 
	                      "Information", 
	                      message, 
	                      null, 
	                      new DialogBox.OnCancelButtonListener()
			{
				@Override
				public void OnCancelButton_Listener() 
				{
					startActivity(new Intent(AviationWeather_IndicationPage.this, CrossWindSettingPage.class));
				}
			});
			
			return;
		}
		
		new SelectionPicker(this, liste, new SelectionPicker.OnSelectionSelected() 
		{
			public void onSelectionSelected(String selected, int index) 
			{
				// The picked index is passed straight to the detector, so it must match the order
				// of GetAllHints.
				CrossWindDetector.ShowHintDialog(AviationWeather_IndicationPage.this, index);
			}
		});
	}
	
	
	
	//Snowtams finden
	private ArrayList<String> FindSnowtams(String metars)
	{
		// Collects runway-state groups found in the given METAR or TAF text, in order of first
		// appearance and without duplicates.
		ArrayList<String> snowtams = new ArrayList<String>();
		
		// The first alternative is R, a 2–3 character runway designator, a slash and six digits or
		// slashes, e.g. "R27L/290050". The second is R, a designator and "/CLRD//", e.g.
		// "R09/CLRD//".
		Pattern pattern = Pattern.compile("((R)([0-9A-Z]{2,3})(/)([0-9/]{6}))|((R)([0-9A-Z]{2,3})(/CLRD//))");
		Matcher matcher = pattern.matcher(metars);
		
		while(matcher.find())
		{
			String snowtam = metars.substring(matcher.start(), matcher.end());
			if(!Tools.in_Liste_vorhanden(snowtams, snowtam))
			{
				snowtams.add(snowtam);
			}
		}
		
		return snowtams;
	}
	
	
	
	private void Decode_Snowtam(String snowtam)
	{
		// Uses an implicit action, so decoding depends on the separate snowtam decoder app.
		// Tools.Fremd_App_starten is given its package name and a not-installed message.
		Intent intent = new Intent("europe.de.ftdevelop.aviation.snowtamdecoder.SnowtamDecoder_DecodedPage.ACTION_SNOWTAM_DECODE");
		intent.putExtra("Code", snowtam);
		
		Tools.Fremd_App_starten(this,
		                        intent, 
		                        "europe.de.ftdevelop.aviation.snowtamdecoder", 
		                        "The snowtam decoder is not installed.\n\nClick the right button to download it from the market.");
	}



	//Copy to clipboard
	private void Clipboard_Function(View view, String typ)
	{
		// Uses the row's TAF view by default and switches to the METAR view only when typ is
		// exactly "Metar". The copied text is the plain displayed text, so it includes the "Metar"
		// heading, or the "TAF" heading when the row is not outdated.
		TextView textview = (TextView) view.findViewById(R.id.WeatherIndication_ListItem_TAF_TextvIew);

		if(typ.equals("Metar"))
		{
			textview = (TextView) view.findViewById(R.id.WeatherIndication_ListItem_METAR_TextvIew);
		}

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(textview.getText().toString());
	}
	
	

	
	private void Save_Weather(int position)
	{

		// The file name is the ICAO code, an underscore, a timestamp in the form dd_MM_HH_mm and
		// ".txt". Two saves within the same minute produce the same name.
		String date = Tools.getDateAsString(this, Calendar.getInstance().getTimeInMillis(), "dd_MM_HH_mm");
			
		String Dateiname = mInhalt.get(position).Get_ICAO() +
		  		       "_" +
		  		       date +
		  		       ".txt";
			
		// Only the single Get_Metar text is written; the entry's TAFs are not.
		DiskTool.Textdatei_schreiben(this, 
									 Dateiname, 
									 mInhalt.get(position).Get_Metar());
		
		
	}
	
	
	
	
	//Metar-Dekoder
	private void Metar_Decoder_starten(int index)
	{
		// Guards against an empty list, because the index is used straight away below.
		if(mInhalt.size() == 0)
		{
			return;
		}

		Intent intent = new Intent(this, AviationWeather_MetarDecoderPage.class);
		intent.setAction(AviationWeather_MetarDecoderPage.ACTION_DECODE_WEATHER);
		intent.putExtra("Metar", mInhalt.get(index).Get_Metar());
		intent.putExtra("Airport", mInhalt.get(index).Get_ICAO());
		
		try 
		{
			startActivity(intent);

		}
		catch (Exception e) 
		{
			Tools.ExcepToast(this, "Could not start decoder page");
		}
	}
	
	
		
	
	//TAF-Dekoder
	private void TAF_Decoder_starten(int position)
	{
		Intent intent = new Intent(this, TAFDecoder_IndicationPage.class);
		// The TAF decoder expects its text under "Weather", while the METAR decoder uses "Metar".
		intent.putExtra("Weather", mInhalt.get(position).Get_TAF());
		intent.putExtra("Airport", mInhalt.get(position).Get_ICAO());
		
		try 
		{
			startActivity(intent);

		}
		catch (Exception e) 
		{
			Tools.ExcepToast(this, "Could not start decoder page");
		}
	}
	
	
	
	//Zer Anzeige der Flughafeninfos
    private void Dictionary_starten(int position)
    {
    	String mICAO = mInhalt.get(position).Get_ICAO();
    	
    	try 
    	{
    		// Implicit action for the airport dictionary app. If no activity handles it,
    		// startActivity throws and the catch shows the install dialog.
    		Intent intent = new Intent("europe.de.ftdevelop.aviation.airportcodes.ACTION_SHOW_AIRPORT");
        	intent.putExtra("Airport", mICAO);
    		startActivity(intent);
		} 
    	catch (Exception e) 
    	{
    		Nicht_Installiert_Dialog();
		}
    	
    }
    
    
    
    //Anzeige wenn die Flughafencodes App nicht installiert ist
    private void Nicht_Installiert_Dialog()
    {
    	// The second choice runs through the cancel listener: it opens the store page for the
    	// dictionary app and closes this page.
    	new DialogBox(this, 
    			      DialogBox.ButtonTyp.Choice1Choice2, 
    			      "OK", 
    			      "Go to Market", 
    			      "Information", 
    			      "The IATA/ICAO Dicitionary is not installed.\nDo you want to go to the market?", 
    			      null, 
    			      new DialogBox.OnCancelButtonListener()
		{
			@Override
			public void OnCancelButton_Listener() 
			{
				Tools.Market_starten(AviationWeather_IndicationPage.this, "europe.de.ftdevelop.aviation.airportcodes");
				finish();
			}
		});
    }
    
    
    
    
    
    
    
    //Airport auf Googlemap anzeigen
    private void GoogleMap_starten(int index)
    {
    	boolean vorhanden = ! mInhalt.get(index).Get_NoDataAvailable();
    	
    	if(vorhanden && index <= mInhalt.size())
    	{
    		Intent mygooglemap = new Intent(AviationWeather_MapView.ACTION_GOOGLEMAP_AIRPORTINDICATION);
    		// The coordinates may use a decimal comma, so "50,0333" becomes 50.0333f; text that
    		// cannot be parsed gives 0f.
    		mygooglemap.putExtra("Latitude_float", Tools.ParseFloat(mInhalt.get(index).Get_Latitude_dec().replace(",", "."), 0f));
    		mygooglemap.putExtra("Longitude_float", Tools.ParseFloat(mInhalt.get(index).Get_Longitude_dec().replace(",", "."), 0f));
    		mygooglemap.putExtra("Airportname", mInhalt.get(index).Get_Airportname());
    		mygooglemap.putExtra("ICAO", mInhalt.get(index).Get_ICAO());
    		mygooglemap.putExtra("IATA", mInhalt.get(index).Get_IATA());
    		startActivity(mygooglemap); 
    	}
    	else
    	{
    		Toast.makeText(this, 
    				       "No data locations available.\nMaybe create database via the options menu.", 
    				       Toast.LENGTH_SHORT).show();
    	}
    }
    
	
    
	//Adapter   
    public class ListAdapter extends BaseAdapter 
	{
		private ArrayList<WeatherData> mInhalt;
		private Context mContext;
		
		public ListAdapter(Context context, ArrayList<WeatherData> inhalt)
	    {  
			super();
			
			mContext = context;
			mInhalt = inhalt;
	    }
		
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
	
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
		public View getView(int position, View view, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout tabellen_layout = (LinearLayout)inflater.inflate(R.layout.aviationweather_weatherindication_listitem, null);
			
			
			
			
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_ICAO_Label)).setText(mInhalt.get(position).Get_ICAO());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_ICAO_Label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, commentview.getTextSize());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_ICAO_Label)).setTextColor(commentview.getTextColors().getDefaultColor());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_ICAO_Label)).setTypeface(commentview.getTypeface());
				
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_IATA_Label)).setText(mInhalt.get(position).Get_IATA());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_IATA_Label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, commentview.getTextSize());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_IATA_Label)).setTextColor(commentview.getTextColors().getDefaultColor());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_IATA_Label)).setTypeface(commentview.getTypeface());
			
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_AirportName)).setText(mInhalt.get(position).Get_Airportname());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_AirportName)).setTextSize(TypedValue.COMPLEX_UNIT_PX, commentview.getTextSize());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_AirportName)).setTextColor(commentview.getTextColors().getDefaultColor());
			((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_AirportName)).setTypeface(commentview.getTypeface());
			
			

			//METAR
			String s = "Metar\n\n" + mInhalt.get(position).GetMetarsAsStringWithCrossWind(true);
			
			TextView metarview = ((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_METAR_TextvIew));
			metarview.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherview_metar.getTextSize());
			
			//Out of date
			if(mInhalt.get(position).isOutdatedTAF() || mInhalt.get(position).isOutdatedMetar())
			{
				SpannableString styledmetar = new SpannableString(s);
				styledmetar.setSpan(new StyleSpan(Typeface.ITALIC), 0, styledmetar.length(), 0);
				
				metarview.setText(styledmetar);
				metarview.setTextColor(getResources().getColor(R.color.red));
			}
			else //Parse the new weather
			{
				metarview.setText(Weather_HighLight.ParseMetar(s, Weather_HighLight.WeatherFormat.Metar));
				metarview.setTextColor(weatherview_metar.getTextColors().getDefaultColor());
				metarview.setTypeface(weatherview_metar.getTypeface());
				
				// Runs after the highlighted text is set, so the detector works on the final text
				// of this view.
				CrossWindDetector.SetCrossWindHint(mContext, metarview);
			}
			
			
			
			//TAF
			s = mInhalt.get(position).GetTAFsAsStringWithCrossWind(true);
			// Starts each FM, PROB and BECMG group on a new indented line: "27010KT BECMG
			// 1815/1817" becomes "27010KT \n\tBECMG 1815/1817". TEMPO groups are not split.
			s = s.replace("FM", "\n\tFM");
			s = s.replace("PROB", "\n\tPROB");					
			s = s.replace("BECMG", "\n\tBECMG");
			
			TextView tafview = ((TextView)tabellen_layout.findViewById(R.id.WeatherIndication_ListItem_TAF_TextvIew));
			// Top padding of 10 px separates the TAF block from the METAR block above it.
			tafview.setPadding(0, 10, 0, 0);
			tafview.setTextSize(TypedValue.COMPLEX_UNIT_PX, weatherview_taf.getTextSize());
			
			//Out of date
			if(mInhalt.get(position).isOutdatedTAF() || mInhalt.get(position).isOutdatedMetar())
			{
				SpannableString styledtaf = new SpannableString(s);
				styledtaf.setSpan(new StyleSpan(Typeface.ITALIC), 0, styledtaf.length(), 0);
				
				tafview.setText(styledtaf);
				tafview.setTextColor(getResources().getColor(R.color.red));
			}
			else //Parse the new weather
			{
				// Only this branch adds the "TAF" heading and trailing blank lines; an outdated
				// TAF is shown without them.
				s = "\nTAF\n\n" + s + "\n\n\n";
				tafview.setText(Weather_HighLight.ParseMetar(s, Weather_HighLight.WeatherFormat.TAF));
				tafview.setTextColor(weatherview_taf.getTextColors().getDefaultColor());
				tafview.setTypeface(weatherview_taf.getTypeface());
				
				CrossWindDetector.SetCrossWindHint(mContext, tafview);
			}
			
			
			
				
			
			return tabellen_layout;
		}
	}	
	
	
	
	
    
    private void Tabelle_updaten()
    {
    	// Rebuilds the adapter so every row copies the current hidden-view styles, then reloads
    	// those styles from preferences.
    	if(mInhalt.size() > 0)
		{
        	mTabelle.setAdapter(new ListAdapter(this, mInhalt));
		}
    	
    	TextStyle_laden();
    }
    
    
    
  //Preferences
  	private void Preference_speichern() 
  	{
  		SharedPreferences data = getSharedPreferences(Filename_Pref, Context.MODE_PRIVATE);
  	    SharedPreferences.Editor data_editor = data.edit();
  	    
  	    data_editor.putInt("DefaultSize", 			mDefaultSize);
  	 
  	    // commit writes synchronously, so the value is on disk when onStop returns.
  	    data_editor.commit();
  	}
  	
  	
  	
  	private void Preferene_laden() 
  	{
  		SharedPreferences data = getSharedPreferences(Filename_Pref, Context.MODE_PRIVATE);
  		
  		mDefaultSize = data.getInt("DefaultSize", 16);
  	}
  	
  	
  	
  	//Picker-Daten speichern
  	private void TextStyle_speichern()
  	{
		Tools.Save_TextProperty(this, getSharedPreferences(Preference_Weatherview_Comment, Context.MODE_PRIVATE), new TextView[] {commentview});
		Tools.Save_TextProperty(this, getSharedPreferences(Preference_Weatherview_METAR, Context.MODE_PRIVATE), new TextView[] {weatherview_metar});
		Tools.Save_TextProperty(this, getSharedPreferences(Preference_Weatherview_TAF, Context.MODE_PRIVATE), new TextView[] {weatherview_taf});
  	}
  	

  	
  	//Picker-Daten laden
  	private void TextStyle_laden()
  	{
  		// Defaults when nothing is saved: green comment text, white METAR and TAF text, size 16,
  		// normal style.
  		Tools.Load_TextProperty(getSharedPreferences(Preference_Weatherview_Comment, Context.MODE_PRIVATE), 
  				                new TextView[] {commentview}, 
  				                this.getResources().getColor(R.color.green), 
  				                16, 
  				                TextStylePicker.NORMAL);
  		
  		Tools.Load_TextProperty(getSharedPreferences(Preference_Weatherview_METAR, Context.MODE_PRIVATE), 
  				                new TextView[] {weatherview_metar}, 
  				                this.getResources().getColor(android.R.color.white), 
  				                16, 
  				                TextStylePicker.NORMAL);
  		
  		Tools.Load_TextProperty(getSharedPreferences(Preference_Weatherview_TAF, Context.MODE_PRIVATE), 
                                new TextView[] {weatherview_taf}, 
                                this.getResources().getColor(android.R.color.white), 
                                16, 
                                TextStylePicker.NORMAL);
  	}
      

  	
  	//Prüfen ob die Textgroesse in Ordnung ist
  	private void Textgroesse_pruefen()
  	{
  		boolean dialog = false;
  		
  		// getTextSize is in pixels, but a reset sets 16 in dip. Each of the three sizes outside
  		// 10–65 px is reset on its own, and one dialog is shown if any was reset.
  		float size = commentview.getTextSize();
  		if(size < 10 || size > 65)
        {
        	commentview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        	dialog = true;
        }
        
        float size1 = weatherview_metar.getTextSize();
        if(size1 < 10 || size1 > 65)
        {
        	weatherview_metar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        	dialog = true;
        }
        
        float size2 = weatherview_taf.getTextSize();
        if(size2 < 10 || size2 > 65)
        {
        	weatherview_taf.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        	dialog = true;
        }
        
        // Saves all three styles whether or not anything was reset.
        TextStyle_speichern();
        
        if(dialog)
        {
        	new DialogBox(this,
        			      "Information",
        			      "The textsize was automatically reset to the default size of 16." +
  		                  "\n\n" +
  		                  "You can adjust it at the menu.");
        }
  	}
  	
  	
  	/* ================ Picker ==================== */
  	final private TextSizePicker.OnTextSizeChanged MyTextSizeListener = 
			new  TextSizePicker.OnTextSizeChanged()
	{
  		@Override
		public void onTextSizeChanged(float textsize) 
		{
  			// Saving has to come before Tabelle_updaten. Tabelle_updaten reloads the styles from
  			// preferences, so in the other order the new size would be replaced by the old saved
  			// one.
  			TextStyle_speichern();
  			Tabelle_updaten();
		}
	};
  	
  	
  	
	final private TextColorPicker.OnTextColorChanged MyTextColorListener = 
			new TextColorPicker.OnTextColorChanged()
	{
		@Override
		public void onTextColorChanged(int color)
		{
			// Same order as the size listener: save first, then rebuild and reload, so the new
			// color survives the reload.
			TextStyle_speichern();
  			Tabelle_updaten();
		}
	};
  	
  	
  	
	private TextStylePicker.OnTextStyleChanged MyTextStyle_Listener = 
			new TextStylePicker.OnTextStyleChanged()
	{
		@Override
		public void onTextStyleChanged(Typeface font)
		{
			// Same order again: the new typeface is saved before Tabelle_updaten reloads the
			// styles from preferences.
			TextStyle_speichern();
  			Tabelle_updaten();
		}
	};
  	
  	
}
