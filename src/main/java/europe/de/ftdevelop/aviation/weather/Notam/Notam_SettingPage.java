/*
 * Activity screen where the user enters airport codes, picks NOTAM options, and then fetches
 * NOTAMs, recalls stored ones or saves a favourite. The airport box autocompletes from the main
 * database table. Options are saved to SharedPreferences in onStop and restored in onCreate, and
 * the static mSourceType sets the source number passed on. For the FAA search, a WebView created
 * in code is driven page by page: onPageFinished accepts the disclaimer, fills the location form
 * with mAirports, and on the results page injects a script that pages through the list and returns
 * the texts through JsBridge. NotamsBearbeitenNew stores each airport's texts, takes the next code
 * from mRemainingAirports and reloads the search, and opens Notam_Indication_TabhostNew with every
 * collected list once the queue is empty.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import europe.de.ftdevelop.aviation.weather.AviationWeather;
import europe.de.ftdevelop.aviation.weather.AviationWeather_Backup;
import europe.de.ftdevelop.aviation.weather.Code2;
import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notam_SettingPage extends Activity
{

   /**
    * Save_Preference writes these constant names to preferences, and GetSourcetyp and getSourceTyp
    * read them back with Enum.valueOf, so a renamed constant makes old stored values fall back to
    * French. IndicationPage_starten maps them to the extra values 1, 2 and 3.
    */
   public static enum SourceTyp
   {
	  French, FAA_Plain, FAA_Raw // Datenquelle kommt von der französischen DFUE oder direkt von der FAA
   }

   /**
    * Intent action that makes onCreate fill the airport box from the "Airports" extra and start
    * the fetch at once; if that extra is empty, nothing is fetched.
    */
   public static String ACTION_GET_NOTAM = "europe.de.ftdevelop.aviation.weather.Notam.Notam_SettingPage.ACTION_GET_NOTAM";
   private final int mPermissionRequest_Storage = 800;

   /**
    * Static so the static mProgressHandler can reach it; the handler checks it for null, so
    * messages sent before Notam_holen_Thread creates a dialog change nothing.
    */
   private static ProgressDialog mProgressDialog = null;
   private RelativeLayout mMainLayout = null;

   /**
    * arg1 carries the command: any value of zero or above sets obj as the dialog text, -2 sets obj
    * as the title, and -1 dismisses the dialog. A message with arg1 1 and obj "Loading notam EDDF"
    * only changes the text. If obj is not a String the cast throws and is caught, so tmp stays
    * empty and an empty text is set.
    */
   private static Handler mProgressHandler = new Handler()
   {
	  public void handleMessage(Message msg)
	  {
		 super.handleMessage(msg);
		 if (msg == null) return;
		 String tmp = "";
		 try
		 {
			tmp = (String) msg.obj;
		 }
		 catch (Exception ex)
		 {
		 }

		 if (msg.arg1 >= 0)
		 {
			if (msg.obj != null)
			{
			   if (mProgressDialog != null)
			   {
				  mProgressDialog.setMessage(tmp);
			   }
			}
		 }

		 if (msg.arg1 == -2)
		 {
			if (msg.obj != null)
			{
			   if (mProgressDialog != null)
			   {
				  mProgressDialog.setTitle(tmp);
			   }
			}
		 }

		 if (msg.arg1 == -1)
		 {
			if (mProgressDialog != null)
			{
			   mProgressDialog.dismiss();
			}
		 }
	  }
   };
   private LinearLayout mRadiusLayout = null;
   private MultiAutoCompleteTextView Multi_Airports_Edit = null;
   private Button mGetNotamButton = null;
   private Button mGetNotam2Button = null;
   private Button Recall_Button = null;
   private Button mSaveFavButton = null;
   private CheckBox mGPS_NotamsCheckBox = null;
   private CheckBox mWebView_CheckBox = null;
   private CheckBox mRawData_CheckBox = null;
   private CheckBox mAutoSaveCheckBox = null;
   private Spinner mNotamTypSpinner = null;
   private Spinner mFlightRulesSpinner = null;
   private Spinner mSourceSpinner = null;
   private EditText mRadiusEdit = null;
   /**
    * Code taken from the flight rules spinner text: "1" for both, "2" for IFR, "3" for VFR;
    * GetNotams copies it into NotamDaten.FlightRules.
    */
   private String FlightRules_String = "1";
   /**
    * Code taken from the NOTAM type spinner text: "1" for the first entry and "2" for the second;
    * GetNotams copies it into NotamDaten.NotamType.
    */
   private String NotamTyp_String = "1";
   private String Airport_Intent = "";
   private SQLiteDatabase mDatabase = null;
   /**
    * Set to true when Back is pressed on the progress dialog in Notam_holen_Thread.
    */
   private boolean mAbortQuery = false;

   /**
    * Preferences file name shared by Save_Preference, Load_Preference and both static source
    * readers.
    */
   private static String DateiName_Preference = "NotamSetting_Pref";
   /**
    * Static, so the value is shared by every instance and read by the static
    * IndicationPage_starten; Load_Preference sets it to French during onCreate.
    */
   public static SourceTyp mSourceType = SourceTyp.French;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
	  super.onCreate(savedInstanceState);
	  Theme.ShowTheme(this);
	  setContentView(R.layout.notam_setting_layout);
	  this.setTitle("menu button for options");
	  // Created first because WebViewInstall and the page callbacks all work on this one instance.
	  mWebView = new WebView(this);

	  mMainLayout = this.findViewById(R.id.Notam_SettingPage_MainLayout_Layout);
	  // The grey background is set only when the app's background mode is not a picture.
	  if (AviationWeather.mBackgroundTyp != AviationWeather.BackgroundTyp.Picture)
	  {
		 mMainLayout.setBackgroundResource(R.color.gainboro);
	  }

	  mRadiusLayout = this.findViewById(R.id.Notam_SettingPage_Radius_Layout);
	  // The radius row stays hidden until the source spinner selects position 0, the French
	  // source.
	  mRadiusLayout.setVisibility(View.GONE);
	  mRadiusEdit = this.findViewById(R.id.Notam_SettingPage_Radius_Editbox);
	  mGetNotamButton = this.findViewById(R.id.Notam_SettingPage_GetNotam_Button);
	  mGetNotamButton.setOnClickListener(new View.OnClickListener()
	  {

		 public void onClick(View v)
		 {
			NotamsHolenNew();
		 }
	  });

	  // The second fetch button runs the same fetch as the first.
	  mGetNotam2Button = this.findViewById(R.id.Notam_SettingPage_GetNotam2_Button);
	  mGetNotam2Button.setOnClickListener(new View.OnClickListener()
	  {

		 public void onClick(View v)
		 {
			NotamsHolenNew();
		 }
	  });

	  Recall_Button = this.findViewById(R.id.Notam_SettingPage_RecallNotam_Button);
	  Recall_Button.setOnClickListener(new View.OnClickListener()
	  {

		 public void onClick(View v)
		 {
			RecallNotams_Selektion();
		 }
	  });

	  mSaveFavButton = this.findViewById(R.id.Notam_SettingPage_SaveFav_Button);
	  mSaveFavButton.setOnClickListener(new View.OnClickListener()
	  {

		 public void onClick(View v)
		 {
			// A favourite needs at least one character in the airport box, because
			// Favourite_speichern takes its codes from that box.
			if (Multi_Airports_Edit.getText().toString().length() > 0)
			{
			   Favourite_Dialog();
			}
			else
			{
			   Tools.ExcepToast(Notam_SettingPage.this, "You must enter airports first");
			}

		 }
	  });

	  // Opened before the autocomplete query below, which runs on it; ContactListAdapter's filter
	  // queries use the same database later.
	  mDatabase = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);

	  Cursor mCursor = null;
	  // If the query fails, mCursor stays null, the check below skips the adapter, and the box
	  // still accepts typing but shows no suggestions.
	  try
	  {
		 String statement = "Select " + DBCreator.ID + "," + DBCreator.KEY_ICAO + " from " + DBCreator.mTablename_Main;
		 mCursor = mDatabase.rawQuery(statement,null);
	  }
	  catch (Exception ex)
	  {
	  }

	  Multi_Airports_Edit = this.findViewById(R.id.Notam_SettingPage_Airports_MultiEditText);
	  if (!DB_Tool.CursorIsNullOrEmpty(mCursor))
	  {
		 Multi_Airports_Edit.setAdapter(
			new ContactListAdapter(this, mCursor
			   , DBCreator.KEY_ICAO, DBCreator.mTablename_Main));
	  }

	  // The comma tokenizer completes each code separately, and a threshold of 1 starts
	  // suggestions after one character. Picking a suggestion appends ", ", which is why
	  // NotamsHolenNew drops a trailing comma.
	  Multi_Airports_Edit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
	  Multi_Airports_Edit.setThreshold(1);

	  mAutoSaveCheckBox = this.findViewById(R.id.Notam_SettingPage_AutoSave_Checkbox);
	  mGPS_NotamsCheckBox = this.findViewById(R.id.Notam_SettingPage_GPS_Checkbox);
	  mWebView_CheckBox = this.findViewById(R.id.Notam_SettingPage_WebView_Checkbox);
	  mRawData_CheckBox = this.findViewById(R.id.Notam_SettingPage_Rawdata_Checkbox);
	  // Checking this box switches to FAA_Raw and unchecking it switches to FAA_Plain, whatever
	  // the source was before, so it also leaves French.
	  mRawData_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	  {

		 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		 {
			if (isChecked)
			{
			   mSourceType = SourceTyp.FAA_Raw;
			}
			else
			{
			   mSourceType = SourceTyp.FAA_Plain;
			}
		 }
	  });

	  // The source spinner holds a single entry, so through this listener only position 0 can be
	  // picked.
	  String[] sourcen = {"1"};
	  mSourceSpinner = this.findViewById(R.id.Notam_SettingPage_Source_Spinner);

	  ArrayAdapter<String> Adapter = new ArrayAdapter<String>
		 (
			this, android.R.layout.simple_spinner_item, sourcen);

	  Adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	  mSourceSpinner.setAdapter(Adapter);
	  mSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	  {

		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		 {
			// Position 0 selects French, shows the radius row and hides the raw box; position 1
			// does the reverse and picks the FAA variant from the raw box's current state.
			if (position == 0)
			{
			   mSourceType = SourceTyp.French;
			   mRawData_CheckBox.setVisibility(View.GONE);
			   mRadiusLayout.setVisibility(View.VISIBLE);
			}
			if (position == 1)
			{
			   if (mRawData_CheckBox.isChecked())
			   {
				  mSourceType = SourceTyp.FAA_Raw;
			   }
			   else
			   {
				  mSourceType = SourceTyp.FAA_Plain;
			   }
			   mRawData_CheckBox.setVisibility(View.VISIBLE);
			   mRadiusLayout.setVisibility(View.GONE);
			}

		 }

		 public void onNothingSelected(AdapterView<?> parent)
		 {
		 }
	  });

	  // Quelle wird gerade nicht angezeigt
	  mSourceSpinner.setVisibility(View.GONE);

	  // Spinner mit dem NotamType
	  final String[] NotamTyp_items =
		 {
			"Generel / Misc.",
			"General"
		 };

	  mNotamTypSpinner = this.findViewById(R.id.Notam_SettingPage_NotamType_Spinner);
	  ArrayAdapter<String> NotamTyp_Adapter = new ArrayAdapter<String>
		 (
			this, android.R.layout.simple_spinner_item, NotamTyp_items);
	  NotamTyp_Adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	  mNotamTypSpinner.setAdapter(NotamTyp_Adapter);
	  mNotamTypSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	  {

		 // Matches on the shown text, not the position. A view that is null or not a TextView
		 // throws, the exception is swallowed, and the previous code stays.
		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		 {
			try
			{
			   String Status_String = ((TextView) view).getText().toString();
			   if (Status_String.equals(NotamTyp_items[0]))
			   {
				  NotamTyp_String = "1";
			   }
			   if (Status_String.equals(NotamTyp_items[1]))
			   {
				  NotamTyp_String = "2";
			   }
			}
			catch (Exception ex)
			{
			}
		 }

		 public void onNothingSelected(AdapterView<?> arg0)
		 {
		 }
	  });

	  // Spinner mit den IFR / VFR Status
	  final String[] FlightRules_items =
		 {
			"IFR / VFR",
			"IFR",
			"VFR"
		 };

	  mFlightRulesSpinner = this.findViewById(R.id.Notam_SettingPage_FlightRules_Spinner);
	  ArrayAdapter<String> FlightRulesAdapter = new ArrayAdapter<String>
		 (
			this, android.R.layout.simple_spinner_item, FlightRules_items);
	  FlightRulesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
	  mFlightRulesSpinner.setAdapter(FlightRulesAdapter);
	  mFlightRulesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	  {

		 // Same text matching as the type spinner: "IFR / VFR" gives "1", "IFR" gives "2", "VFR"
		 // gives "3".
		 public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		 {
			try
			{
			   String Status_String = ((TextView) view).getText().toString();
			   if (Status_String.equals(FlightRules_items[0]))
			   {
				  FlightRules_String = "1";
			   }
			   if (Status_String.equals(FlightRules_items[1]))
			   {
				  FlightRules_String = "2";
			   }
			   if (Status_String.equals(FlightRules_items[2]))
			   {
				  FlightRules_String = "3";
			   }

			}
			catch (Exception ex)
			{
			}
		 }

		 public void onNothingSelected(AdapterView<?> arg0)
		 {
		 }
	  });

	  try
	  {
		 // A code passed as "Airport" is upper-cased in the app's locale before it is shown; a
		 // missing extra leaves the box empty.
		 Airport_Intent = getIntent().getStringExtra("Airport");
		 if (Airport_Intent != null && Airport_Intent.length() > 0)
		 {
			Multi_Airports_Edit.setText(Airport_Intent.toUpperCase(Tools.GetLocale(this)));
		 }
	  }
	  catch (Exception ex)
	  {
	  }

	  // Runs after all spinner listeners are attached, so when the spinners report the restored
	  // positions, NotamTyp_String and FlightRules_String are set from them.
	  Load_Preference();
	  try
	  {
		 // Brings the hidden source spinner in line with the mSourceType that Load_Preference
		 // left.
		 if (mSourceType == SourceTyp.French)
		 {
			mSourceSpinner.setSelection(0);
		 }
		 if (mSourceType == SourceTyp.FAA_Plain || mSourceType == SourceTyp.FAA_Raw)
		 {
			mSourceSpinner.setSelection(1);
		 }
	  }
	  catch (Exception ex)
	  {
	  }
	  // Sets up the client and JS bridge before the automatic fetch below can lead to an FAA page
	  // load.
	  WebViewInstall();

	  // A launch with ACTION_GET_NOTAM and a non-empty "Airports" extra fills the box and starts
	  // the fetch without a button press.
	  if (getIntent().getAction() != null)
	  {
		 if (getIntent().getAction().equals(ACTION_GET_NOTAM) == true)
		 {
			String Airports = Tools.getIntentString(getIntent(),"Airports","");
			if(Airports.length() > 0)
			{
			   Multi_Airports_Edit.setText(Airports);
			   NotamsHolenNew();
			}
		 }
	  }
   }

   @Override
   public void onStop()
   {
	  super.onStop();
	  // Saving at every stop keeps checkbox, spinner and radius choices for the next onCreate,
	  // which restores them through Load_Preference.
	  Save_Preference();
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
	  boolean ret_value = super.onPrepareOptionsMenu(menu);
	  // The menu is cleared and rebuilt each time it is shown, so it holds only the Backup item
	  // with id 200, the id onOptionsItemSelected matches.
	  menu.clear();

	  int Backup = 200;
	  menu.add(0, Backup, 0, "Backup");
	  return ret_value;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
	  // The super result is returned unchanged; a match on 200 only starts Backup as a side
	  // effect.
	  boolean ret_value = super.onOptionsItemSelected(item);
	  int Backup = 200;

	  if (item.getItemId() == Backup) Backup();

	  return ret_value;
   }
   
   /**
    * NOTAM condition texts last sent by the results page script. JsBridge.onNotamsJson replaces
    * the contents on each call and NotamsBearbeitenNew reads them.
    */
   public  ArrayList<String> mSourceList = new ArrayList<>();
   /**
    * Per-airport result lists collected over one fetch chain; NotamsHolenNew clears it at the
    * start and the last NotamsBearbeitenNew round hands it to the indication page.
    */
   private ArrayList<NotamResultListe> mReturnlist = new ArrayList<>();

   private void NotamsHolenNew()
   {
	   String  Keyboard_Str = Multi_Airports_Edit.getText().toString().trim();
       // drop a trailing comma left by the tokenizer
       if(Keyboard_Str.length() > 0 && Keyboard_Str.lastIndexOf(",") == Keyboard_Str.length()-1)
    	   Keyboard_Str = Keyboard_Str.substring(0, Keyboard_Str.length() - 1);
    	
       // The queue is split from the untrimmed box text. String.split drops trailing empty parts,
       // so "EDDF,EDDM," gives ["EDDF","EDDM"]; a space after a comma stays until
       // NotamsBearbeitenNew trims each head.
       mRemainingAirports=Multi_Airports_Edit.getText().toString().split(",");
       mReturnlist.clear();
    	    	
       Tools.a("NotamsHolenNew: " + Keyboard_Str + " mRemainingAirports: " + mRemainingAirports);
       		
	   // NotamWebViewPage does the fetch; its callback opens the indication page with the received
	   // lists and the auto-save state, and with the WebView and stored flags false.
	   NotamWebViewPage.NotamsHolenNew(this, this, Keyboard_Str,
		  null, new NotamWebViewPage.OnNotamRecieved()
	   {
		  @Override
		  public void NotamRecieved(ArrayList<NotamResultListe> Liste, boolean WebViewIsOpen)
		  {
			 IndicationPage_starten(Notam_SettingPage.this, Liste, mAutoSaveCheckBox.isChecked(), false, false);
		  }
	   });   
   }

   private WebView mWebView;
   /**
    * onPageFinished compares these addresses to the finished URL with exact equality, so a page
    * that ends on any other URL, such as one with a query string, triggers no step.
    */
   private String mURL_SearchLink = "https://notams.aim.faa.gov/notamSearch/";
   private String mURL_Discalimer = "https://notams.aim.faa.gov/notamSearch/disclaimer.html";
   private String mURL_SearchInput = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/";
   private String mURL_SearchResult = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/results";

   private void WebViewInstall()
   {
	  // JavaScript and DOM storage are on because the search page runs on Angular, which the
	  // injected paging script waits for, and the injected scripts need script access to the page.
	  WebSettings settings = mWebView.getSettings();
	  settings.setJavaScriptEnabled(true);
	  settings.setDomStorageEnabled(true);
	  settings.setLoadsImagesAutomatically(true);
	  settings.setJavaScriptCanOpenWindowsAutomatically(true);
	  settings.setUseWideViewPort(true);
	  settings.setLoadWithOverviewMode(true);
	  // Registered as window.Android before any page loads; the paging script looks for exactly
	  // this name before calling onStatus and onNotamsJson.
	  mWebView.addJavascriptInterface(new JsBridge(), "Android");
	  settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	  // Cookies, third-party ones included, are accepted for the FAA pages loaded in this WebView.
	  CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
	  mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	  CookieManager cookieManager = CookieManager.getInstance();
	  cookieManager.setAcceptCookie(true);
	  cookieManager.getCookie(mURL_SearchLink);
	  mWebView.setWebViewClient(new WebViewClient()
	  {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url)
		 {
			// Returning false keeps every navigation, redirects included, inside this WebView, so
			// onPageFinished sees the disclaimer, form and results pages in turn.
			return false;
		 }

		 // The disclaimer URL gets its first button clicked, the form URL gets the location filled
		 // and submitted, and the results URL starts the paging script. On the first arrival at
		 // the form, FirstCall is still true, so the form is not filled; every later arrival fills
		 // it with mAirports.
		 public void onPageFinished(WebView webView, String url)
		 {
			Tools.a("FAA PageFinished Start url " + url);
			if (url.equals(mURL_Discalimer))
			{
			   Disclaimer(webView);
			}
			else
			{
			   if (url.equals(mURL_SearchInput))
			   {
				  Tools.a("SetLocation");
				  if (!FirstCall)
				  {
					 setLocationsAndClickSearch(webView,mAirports);
				  }
				  FirstCall = false;
			   }
			   else
			   {
				  if (url.equals(mURL_SearchResult))
				  {
					 Tools.a("extractNotamConditionsText");
					 // Passes the field rather than webView; both are the same instance, since
					 // only mWebView has this client.
					 loadAllNotamsThenSendJson(mWebView);
				  }
			   }
			}
		 }

		 @Override
		 public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		 {
			Tools.a("WebView error: " + error);
		 }

	  });
	  mWebView.setWebChromeClient(new WebChromeClient());
   }

   /**
    * Cleared after the first visit to the form page; while it is true, that visit does not fill in
    * the location.
    */
   private boolean FirstCall = true;
   /**
    * Code being searched on the FAA page; NotamsBearbeitenNew sets it from the queue before each
    * reload and receives it back when the texts arrive.
    */
   private String mAirports="YSSY";
   
	/**
	 * Page script calls these methods as Android.name. WebView runs them on a background thread,
	 * not the UI thread, which is why NotamsBearbeitenNew posts loadUrl through runOnUiThread.
	 */
	public class JsBridge {
	    @JavascriptInterface
	    public void onStatus(String msg) {
	        // Status lines from the injected script go only to logcat.
	        Log.d("NOTAM_LOAD", msg);
	    }

	    @JavascriptInterface
	    public void onNotamsJson(String json) {
	    	Tools.a("onNotamsJson");
	        try {
	            // Expects the {count, items} object built by the script's extract(), and reads
	            // only items. Bad JSON or a missing items key goes to the catch, which leaves
	            // mSourceList untouched and loads no next airport.
	            JSONObject root = new JSONObject(json);
	            JSONArray arr = root.getJSONArray("items");

	            List<String> list = new ArrayList<>();
	            for (int i = 0; i < arr.length(); i++) {
	                list.add(arr.getString(i));
	            }

	            // Replaced rather than appended, so NotamsBearbeitenNew sees only the current
	            // airport's texts.
	            mSourceList.clear();
	            mSourceList.addAll(list);
	            
	            NotamsBearbeitenNew(mAirports);

	        } catch (Exception e) {
	        	Tools.a("NOTAMS","catch " + e.getMessage());
	        }
	    }

	    @JavascriptInterface
	    public void onFullHtml(String html) {
	    }
	}
   
   /**
    * Queue of codes still to search; NotamsHolenNew fills it and NotamsBearbeitenNew removes its
    * head each round.
    */
   private String[] mRemainingAirports;

   // Fills the location field of the FAA search page and presses its Search button
   private void setLocationsAndClickSearch(WebView webView, String text)
   {
	   // The code goes into a single-quoted JS string, so backslashes are doubled first and quotes
	   // escaped after; in the other order the backslashes added for quotes would be doubled too.
	   // The input and change events let the page's framework register the value set directly. The
	   // returned status string is discarded, since no callback is given.
	   String js =
			    "(function() {" +	     
			    "  var input = document.querySelector('input[name=\"designatorsForLocation\"]');" +
			    "  if (!input) return 'INPUT_NOT_FOUND';" +
			    "  input.focus();" +
			    "  input.value = '"+text.replace("\\", "\\\\").replace("'", "\\'")+"';" +
			    "  input.dispatchEvent(new Event('input', { bubbles: true }));" +
			    "  input.dispatchEvent(new Event('change', { bubbles: true }));" +
			    "  var btn = Array.from(document.querySelectorAll('button.btn.btn-primary'))" +
			    "    .find(b => b.innerText.trim().startsWith('Search'));" +
			    "  if (!btn) return 'BUTTON_NOT_FOUND';" +
			    "  btn.click();" +
			    "  return 'OK';" +				
			    "})();";
			  
	   webView.evaluateJavascript(js, null);
   }

   /**
    * Suggests airport codes from the main table. The column holds Code2-coded values, so both the
    * shown row and the text inserted on selection pass through Code2.decode, while the typed
    * filter passes through Code2.code before matching.
    */
   public class ContactListAdapter extends CursorAdapter implements Filterable
   {
	  private String mDBColumn;
	  private String mTablename;
	  private Context mContext;

	  public ContactListAdapter(Context context, Cursor c, String DBColumn, String Tablename)
	  {
		 super(context, c);
		 mContext = context;
		 mDBColumn = DBColumn;
		 mTablename = Tablename;
	  }

	  @Override
	  public View newView(Context context, Cursor cursor, ViewGroup parent)
	  {
		 LayoutInflater inflater = LayoutInflater.from(context);
		 TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		 return view;
	  }

	  @Override
	  public void bindView(View view, Context context, Cursor cursor)
	  {
		 TextView textView = (TextView) view;

		 String Column_text = DB_Tool.getString(cursor, mDBColumn, "");

		 String encode = Code2.decode(Column_text);
		 textView.setText(encode);
		 textView.setPadding(13, 5, 0, 13);

	  }

	  @Override
	  public String convertToString(Cursor cur)
	  {
		 String content = DB_Tool.getString(cur, mDBColumn);
		 String decode = Code2.decode(content);
		 return decode;
	  }

	  @Override
	  public Cursor runQueryOnBackgroundThread(CharSequence input)
	  {

		 // A filter query provider, when set, takes precedence over the GLOB query below.
		 if (getFilterQueryProvider() != null)
		 {
			return getFilterQueryProvider().runQuery(input);
		 }

		 // GLOB is case sensitive in SQLite, so input such as "df" is upper-cased to "DF" before
		 // coding, and "*term*" matches it anywhere in the value. Grouping by the column folds
		 // duplicates into one suggestion, sorted ascending, and the query runs on the activity's
		 // mDatabase.
		 String Suchbegriff = Code2.code(input.toString().toUpperCase(Tools.GetLocale(mContext)));
		 String SelectStatement = mDBColumn + " GLOB ?";

		 Cursor cursor = mDatabase.query(mTablename, null, SelectStatement, new String[]{"*" + Suchbegriff + "*"}, mDBColumn, null, mDBColumn + " ASC");
		 return cursor;

	  }
   }

   // Collects the NOTAM condition cells, pages through Angular's loadMore and hands the texts to JsBridge.onNotamsJson
   public static void loadAllNotamsThenSendJson(WebView mWebView)
   {
	   // Polls every 250 ms for window.angular and an [infinite-scroll] element, and after 81
	   // failed checks (about 20 s) sends whatever cells exist. Then it climbs up to 12 scopes
	   // looking for loadMore. Each 350 ms tick extracts cells, calls loadMore, and stops on
	   // allNotamsLoaded, when seven reads in a row show the same count (the first read compares
	   // against -1), or after 140 rounds (about 49 s). Each exit path calls sendJson once.
	   String js =
			    "(function() {"
			    + "  function hasAndroid() { return (window.Android && typeof Android.onStatus === 'function'); }"
			    + "  function status(m) { try { if (window.Android && Android.onStatus) Android.onStatus(m); } catch(e) {} }"
			    + "  function sendJson(obj) {"
			    + "    try {"
			    + "      if (window.Android && typeof Android.onNotamsJson === 'function') {"
			    + "        Android.onNotamsJson(JSON.stringify(obj));"
			    + "      } else {"
			    + "        status('onNotamsJson NOT FOUND on Android interface');"
			    + "      }"
			    + "    } catch(e) { status('sendJson ERROR: ' + e.message); }"
			    + "  }"
			    + "  status('loadAllNotamsThenSendJson START');"
			    + "  var TD_SEL = \"td.condition[ng-click*='openNotamDetails'][ng-bind-html*='getConditionHtml'],\" +"
			    + "               \"td[ng-click*='openNotamDetails'][ng-bind-html*='getConditionHtml']\";"
			    + "  function extract() {"
			    + "    var nodes = document.querySelectorAll(TD_SEL);"
			    + "    var items = [];"
			    + "    for (var i = 0; i < nodes.length; i++) {"
			    + "      var t = (nodes[i].innerText || nodes[i].textContent || '');"
			    + "      t = t.replace(/^\\s+|\\s+$/g, '');"
			    + "      if (t.length > 0) items.push(t);"
			    + "    }"
			    + "    return { count: items.length, items: items };"
			    + "  }"
			    + "  function ready() {"
			    + "    return !!(window.angular && document.querySelector('[infinite-scroll]'));"
			    + "  }"
			    + "  function findScopeWithLoadMore() {"
			    + "    try {"
			    + "      var el = document.querySelector('[infinite-scroll]');"
			    + "      if (!el || !window.angular) return null;"
			    + "      var sc = window.angular.element(el).scope();"
			    + "      for (var i = 0; i < 12 && sc; i++) {"
			    + "        if (typeof sc.loadMore === 'function') return sc;"
			    + "        sc = sc.$parent;"
			    + "      }"
			    + "      return null;"
			    + "    } catch(e) {"
			    + "      status('findScope ERROR: ' + e.message);"
			    + "      return null;"
			    + "    }"
			    + "  }"
			    + "  function waitForAngular(attempt) {"
			    + "    if (ready()) { start(); return; }"
			    + "    if (attempt > 80) {"
			    + "      status('ANGULAR_NOT_READY_TIMEOUT');"
			    + "      sendJson(extract());"
			    + "      return;"
			    + "    }"
			    + "    setTimeout(function() { waitForAngular(attempt + 1); }, 250);"
			    + "  }"
			    + "  function start() {"
			    + "    status('Angular ready. Looking for scope...');"
			    + "    var sc = findScopeWithLoadMore();"
			    + "    if (!sc) {"
			    + "      status('SCOPE_NOT_FOUND');"
			    + "      sendJson(extract());"
			    + "      return;"
			    + "    }"
			    + "    var rounds = 0;"
			    + "    var maxRounds = 140;"
			    + "    var lastCount = -1;"
			    + "    var stable = 0;"
			    + "    function tick() {"
			    + "      try {"
			    + "        var cur = extract();"
			    + "        var len = cur.count;"
			    + "        if (len === lastCount) stable++; else stable = 0;"
			    + "        lastCount = len;"
			    + "        var done = !!(sc.allNotamsLoaded || (sc.globalScope && sc.globalScope.allNotamsLoaded));"
			    + "        status('round=' + rounds + ' count=' + len + ' stable=' + stable + ' done=' + done);"
			    + "        if (done || stable >= 6 || rounds >= maxRounds) {"
			    + "          status('STOP -> sending JSON');"
			    + "          sendJson(cur);"
			    + "          return;"
			    + "        }"
			    + "        sc.$applyAsync(function() { sc.loadMore(); });"
			    + "        rounds++;"
			    + "        setTimeout(tick, 350);"
			    + "      } catch(e) {"
			    + "        status('tick ERROR: ' + e.message);"
			    + "        sendJson(extract());"
			    + "      }"
			    + "    }"
			    + "    tick();"
			    + "  }"
			    + "  waitForAngular(0);"
			    + "})();" ;	
	   
	   mWebView.evaluateJavascript(js, null);
   }

   /**
    * Accepts the disclaimer by clicking the first button element on the page. evaluateJavascript
    * reads the "javascript:" prefix as a JS label, so the click statement still runs.
    */
   private void Disclaimer(WebView webView)
   {
	  String urlString = "javascript:document.getElementsByTagName('button')[0].click()";
	  Tools.a("Javascript");
	  webView.evaluateJavascript(urlString, null);
   }

   // #################### Ab hier Notam Daten holen ########################

   private void NotamsBearbeitenNew(String airport)
   {   	
       Tools.a("NotamsBearbeitenNew");
       
       // When the page gave no NOTAM texts, each comma-separated code in airport gets an empty
       // result list, and the next airport is taken below as after any other answer.
       if(mSourceList.toArray().length == 0)
       {
    	   String[] spArray = airport.split(",");
    	   if(Tools.isNotLengthOrNulll(spArray))
    	   {
 			  for (int i = 0; i < spArray.length; i++) 
 			  {
 				 NotamResultListe neuListe = new NotamResultListe(spArray[i]);
 				 mReturnlist.add(neuListe);
 			  }
    	   }	   
       }
				
       // Entry for the airport just searched, with one NotamResult per condition text; it is added
       // only when texts came back, since the empty case was handled above.
       NotamResultListe neuListe = new NotamResultListe();
       neuListe.mAirport = airport;
		   
       for(int i=0; i<(mSourceList.toArray().length); i++)
	   {
		  String NotamText = mSourceList.get(i);
		 	
		  NotamResult neuerNotam = new NotamResult(NotamText);
		  neuListe.AddNotam(neuerNotam);				  
		}
			
		if(mSourceList.toArray().length > 0) mReturnlist.add(neuListe);
	             
		Tools.a("Finshed");
		
		for(int i=0; i<mReturnlist.toArray().length; i++)
		{
			for(int k=0; k<mReturnlist.get(i).getNotamCount(); k++)
			{
			}
		}
	
		// Pops the next airport off the mRemainingAirports queue. With ["EDDF","EDDM"] this sets mAirports to
		// "EDDF" and leaves ["EDDM"]. When the queue is empty or the head trims to empty, the
		// chain ends and mReturnlist, holding one entry per processed airport, opens the result
		// page.
		mAirports = mRemainingAirports.length > 0 ? mRemainingAirports[0].trim() : "";

		if(mAirports.length() > 0)
		{
			mRemainingAirports = Arrays.copyOfRange(mRemainingAirports,1,mRemainingAirports.length);
			// loadUrl has to run on the UI thread, and this method is reached from the JS bridge
			// thread.
			mProgressHandler.sendMessage(Tools.GetMsg(1,"Loading notam " + mAirports));
			runOnUiThread(() -> mWebView.loadUrl(mURL_SearchLink));
		}
		else
		{
			// Reached on the last round; mReturnlist goes out as the whole chain's result.
			IndicationPage_starten(this, mReturnlist, mAutoSaveCheckBox.isChecked(), false, false);
		}   
	    
   }   

   private void Notam_holen_Thread()
   {
	  // Creates the static dialog that mProgressHandler updates. A new thread then sends the first
	  // status text and loads the FAA search page on the UI thread, which starts the page chain
	  // for mAirports.
	  mProgressDialog = new ProgressDialog(this);
	  mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  Drawable icon = this.getResources().getDrawable(R.drawable.acces);
	  mProgressDialog.setIcon(icon);
	  mProgressDialog.setTitle(this.getResources().getString(R.string.ProgressPage_Title));
	  mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	  {

		 public boolean onKey(DialogInterface arg0, int key, KeyEvent arg2)
		 {
			// Back sets mAbortQuery; returning false keeps the dialog's normal Back handling,
			// which cancels it.
			if (key == KeyEvent.KEYCODE_BACK)
			{
			   mAbortQuery = true;
			}

			return false;
		 }

	  });
	  mProgressDialog.show();
	  new Thread()
	  {

		 @Override
		 public void run()
		 {
			mProgressHandler.sendMessage(Tools.GetMsg(1,"Loading notam " + mAirports));
			runOnUiThread(() -> mWebView.loadUrl(mURL_SearchLink));			
		 };
	  }.start();
   }   

   private void GetNotams()
   {
	  // An empty box or no online connection both stop before any NotamDaten is built.
	  if (Multi_Airports_Edit.getText().toString().length() == 0)
	  {
		 Toast.makeText(this, "Please enter an airport first", Toast.LENGTH_SHORT).show();
		 return;
	  }

	  if (DFUE_Tool.DFUE_verfuegbar(this) == false)
	  {
		 new DialogBox(this, "Information", "You need an online connection");
		 return;
	  }

	  NotamDaten Daten = new NotamDaten();
	  Airports_holen(Daten);
	  // Checked GPS box gives "1", unchecked gives "2".
	  if (mGPS_NotamsCheckBox.isChecked())
	  {
		 Daten.GPS = "1";
	  }
	  else
	  {
		 Daten.GPS = "2";
	  }

	  Daten.NotamType = NotamTyp_String;
	  Daten.FlightRules = FlightRules_String;

	  // The radius applies only while the radius row is visible, that is for the French source. It
	  // is held to 0..30: "45" becomes "30", "-5" becomes "0", and an empty box gives "0".
	  if (mRadiusLayout.getVisibility() == View.VISIBLE)
	  {
		 Daten.Radius = mRadiusEdit.getText().toString();
		 int RadiusValue = Tools.ParseInt(mRadiusEdit.getText().toString(), 0);
		 if (RadiusValue > 30) Daten.Radius = "30";
		 if (RadiusValue < 0 || Daten.Radius.length() == 0) Daten.Radius = "0";
	  }

	  // Hands the request to Notamas_abrufen with the WebView box state and the current source.
	  Notamas_abrufen(this, mWebView, Daten, mWebView_CheckBox.isChecked(), mSourceType);
   }

   private void Airports_holen(NotamDaten Daten)
   {
	  if (Multi_Airports_Edit.getText().toString().length() == 0) return;
	  try
	  {
		 // Spaces become commas, so "eddf eddm" turns into "EDDF,EDDM". The double space is
		 // replaced first so it yields one comma instead of two. Empty parts and any token not
		 // exactly four characters are skipped. Count starts at 0 and the test is Count <= 12, so
		 // up to 13 codes are kept.
		 String Airports_gesamt = Multi_Airports_Edit.getText().toString().toUpperCase(Tools.GetLocale(this));
		 Airports_gesamt = Airports_gesamt.replace("  ", ",");
		 Airports_gesamt = Airports_gesamt.replace(" ", ",");

		 String[] spArray = Airports_gesamt.split(",");
		 int Count = 0;

		 for (int i = 0; i < spArray.length; i++)
		 {
			String temp_code = spArray[i];
			temp_code = Tools.trim(temp_code, " ");

			if (temp_code.length() == 4 && Count <= 12)
			{
			   Daten.Airports.add(temp_code);
			   Count++;
			}
		 }

	  }
	  catch (Exception ex)
	  {
		 // Any exception opens a mail dialog carrying the raw box text.
		 String Search_Tags = Multi_Airports_Edit.getText().toString();
		 Tools.MailDialogContent(this, "", Search_Tags);
	  }

   }

   // #################### Ab hier Notam Indication starten ########################
   public void Notamas_abrufen(final Context context,
	  WebView webView,
	  NotamDaten Daten, boolean WebViewOnly,
	  SourceTyp choided_Sourcetyp)

   {

	  // Notam_Getter does the fetch; its callback opens the indication page and passes whether the
	  // getter left the WebView open.
	  new Notam_Getter(context, webView,
		 Daten, WebViewOnly, true, choided_Sourcetyp, new Notam_Getter.OnNotamRecieved()
	  {

		 public void NotamRecieved(ArrayList<NotamResultListe> Liste, boolean WebViewIsOpen)
		 {
			IndicationPage_starten(context, Liste, mAutoSaveCheckBox.isChecked(), WebViewIsOpen, false);
		 }
	  });

   }

   /**
    * Static so callbacks can use it with any context. The source extra comes from the static
    * mSourceType, not a parameter: French 1, FAA_Plain 2, FAA_Raw 3. isDBNotam only adds the
    * stored-NOTAM action, and the lists travel serialized in a bundle under "NotamIndication".
    */
   private static void IndicationPage_starten(Context context, ArrayList<NotamResultListe> resultliste, boolean isAutoSave, boolean WebViewOpen, boolean isDBNotam)
   {
	  Intent i = new Intent(context, Notam_Indication_TabhostNew.class);
	  if (isDBNotam)
	  {
		 i.setAction(Notam_IndicationFrame.ACTION_STORED_NOTAMS);
	  }
	  Bundle mBundle = new Bundle();
	  mBundle.putSerializable("NotamResults", resultliste);
	  mBundle.putBoolean("WebView", WebViewOpen);
	  mBundle.putBoolean("AutoSave", isAutoSave);
	  i.putExtra("NotamIndication", mBundle);
	  if (mSourceType == SourceTyp.French) i.putExtra("SourceTyp", 1);
	  if (mSourceType == SourceTyp.FAA_Plain) i.putExtra("SourceTyp", 2);
	  if (mSourceType == SourceTyp.FAA_Raw) i.putExtra("SourceTyp", 3);
	  context.startActivity(i);
   }

   // #################### Ab hier Notam DB Regionen ########################

   private void RecallNotams_Selektion()
   {
	  // Offers the codes from NotamDB for multiple selection; the chosen entries go to
	  // Notams_von_DB_laden when the Tools check on the selection passes.
	  final ArrayList<String> FavList = NotamDB.getCodes(this);

	  new SelectionPicker(this, FavList.toArray(new String[]{}), "Select airports", new SelectionPicker.OnActualMultiSelectionSelected()
	  {

		 public void onActualMultiSelection(String[] Values, boolean[] IstAusgewaehlt)
		 {
			ArrayList<String> selection = Code_Selection_erstellen(Values, IstAusgewaehlt);
			if (Tools.isLengthOrNulll(selection) == false)
			{
			   Notams_von_DB_laden(selection);
			}

		 }
	  });
   }

   /**
    * Pairs the arrays by index: values ["EDDF","EDDM","LFPG"] with flags [true,false,true] give
    * ["EDDF","LFPG"]. The loop runs over the flag array, so Alle_Codes must be at least as long.
    */
   private ArrayList<String> Code_Selection_erstellen(String[] Alle_Codes, boolean[] IstAusgewählt)
   {
	  ArrayList<String> Return = new ArrayList<String>();
	  for (int i = 0; i < IstAusgewählt.length; i++)
	  {
		 if (IstAusgewählt[i])
		 {
			Return.add(Alle_Codes[i]);
		 }
	  }

	  return Return;
   }

   private void Notams_von_DB_laden(ArrayList<String> Codes)
   {
	  ArrayList<NotamResultListe> Return = new ArrayList<NotamResultListe>();

	  NotamDB NDB = new NotamDB(this);
	  for (int i = 0; i < Codes.size(); i++)
	  {
		 // Entries are split on spaces and only a four-character first token is used, so an entry
		 // of EDDF followed by a name queries EDDF.
		 String[] spArray = Codes.get(i).split(" ");
		 if (Tools.isNotLengthOrNullLarger(spArray, 0) && (spArray[0].length() == 4))
		 {
			Cursor Code_Cursor = NDB.queryCode(spArray[0]);

			if (!DB_Tool.CursorIsNullOrEmpty(Code_Cursor))
			{
			   NotamResultListe neueListe = new NotamResultListe();
			   // Code and name come from the cursor's current row before the loop, which then
			   // reads each row's text and current flag until it passes the last row.
			   neueListe.mAirport = DB_Tool.getString(Code_Cursor, NotamDB.CODE).trim();
			   neueListe.mAirportname = DB_Tool.getString(Code_Cursor, NotamDB.NAME).trim();

			   while (!Code_Cursor.isAfterLast())
			   {
				  String NotamText = DB_Tool.getString(Code_Cursor, NotamDB.NOTAM_TEXT);
				  boolean IstAktuell = DB_Tool.getbool(Code_Cursor, NotamDB.ISAKTUELL);
				  NotamResult neuerNotam = new NotamResult(NotamText, IstAktuell);
				  neueListe.AddNotam(neuerNotam);
				  Code_Cursor.moveToNext();
			   }

			   Return.add(neueListe);
			}
		 }
	  }
	  NDB.close();

	  // Opens the indication page in stored mode, passing the WebView box state.
	  IndicationPage_starten(this, Return, mAutoSaveCheckBox.isChecked(), mWebView_CheckBox.isChecked(), true);

   }

   // #################### Ab hier Preference speichern ########################

   private void Save_Preference()
   {
	  // Spinners are saved by position, so Load_Preference's setSelection restores the same choice
	  // only while the item arrays keep their order; commit writes synchronously before onStop
	  // returns.
	  SharedPreferences.Editor sp = getSharedPreferences(DateiName_Preference, 0).edit();

	  sp.putBoolean("GPS", mGPS_NotamsCheckBox.isChecked());
	  sp.putBoolean("WebView", mWebView_CheckBox.isChecked());
	  sp.putBoolean("AutoSave", mAutoSaveCheckBox.isChecked());
	  sp.putInt("NotamTyp", mNotamTypSpinner.getSelectedItemPosition());
	  sp.putInt("FlightRules", mFlightRulesSpinner.getSelectedItemPosition());
	  sp.putString("Radius", mRadiusEdit.getText().toString());
	  // Stored by enum name, which GetSourcetyp and getSourceTyp parse back with Enum.valueOf.
	  sp.putString("Sourcetyp", mSourceType.toString());

	  sp.commit();
   }

   /**
    * Parses the stored source name; a missing or unknown name keeps French. As a side effect it
    * writes the stored radius, default "0", into daten.Radius.
    */
   public static SourceTyp GetSourcetyp(Context context, NotamDaten daten)
   {
	  SourceTyp choosed_Sourcetyp = SourceTyp.French;
	  SharedPreferences sp = context.getSharedPreferences(DateiName_Preference, 0);

	  try
	  {
		 choosed_Sourcetyp = Enum.valueOf(SourceTyp.class, sp.getString("Sourcetyp", SourceTyp.French.toString()));
	  }
	  catch (Exception ex)
	  {
	  }

	  daten.Radius = sp.getString("Radius", "0");
	  return choosed_Sourcetyp;
   }

   private void Load_Preference()
   {

	  SharedPreferences sp = getSharedPreferences(DateiName_Preference, 0);

	  // Defaults when nothing is stored: WebView off, GPS on, auto-save on, first spinner entries,
	  // and an empty radius.
	  mWebView_CheckBox.setChecked(sp.getBoolean("WebView", false));
	  mGPS_NotamsCheckBox.setChecked(sp.getBoolean("GPS", true));
	  mAutoSaveCheckBox.setChecked(sp.getBoolean("AutoSave", true));
	  mNotamTypSpinner.setSelection(sp.getInt("NotamTyp", 0));
	  mFlightRulesSpinner.setSelection(sp.getInt("FlightRules", 0));
	  mRadiusEdit.setText(sp.getString("Radius", ""));

	  try
	  {
		 // The source type is set to French here rather than read from the stored "Sourcetyp", so
		 // the raw box below ends unchecked.
		 mSourceType = SourceTyp.French;
	  }
	  catch (Exception ex)
	  {
	  }

	  if (mSourceType == SourceTyp.FAA_Raw)
	  {
		 mRawData_CheckBox.setChecked(true);
	  }
	  else
	  {
		 mRawData_CheckBox.setChecked(false);
	  }
   }

   /**
    * Same steps as GetSourcetyp: the stored name, or French if missing or unknown, and the stored
    * radius written into daten.Radius.
    */
   public static SourceTyp getSourceTyp(Context context, NotamDaten daten)
   {
	  SharedPreferences sp = context.getSharedPreferences(DateiName_Preference, 0);
	  SourceTyp choosed_Sourcetyp = SourceTyp.French;

	  try
	  {
		 choosed_Sourcetyp = Enum.valueOf(SourceTyp.class, sp.getString("Sourcetyp", SourceTyp.French.toString()));
	  }
	  catch (Exception ex)
	  {
	  }

	  daten.Radius = sp.getString("Radius", "0");

	  return choosed_Sourcetyp;
   }

   private void Favourite_Dialog()
   {
	  // A favourite is saved only when the entered name is not empty.
	  new InputBox(this, "Enter a name", new InputBox.OnInputBox_Input()
	  {

		 public void onInputBox_Input(String Input)
		 {
			if (Input.length() > 0)
			{
			   Favourite_speichern(Input);
			}
		 }
	  });
   }

   private void Favourite_speichern(String Name)
   {
	  // The WebView box goes in as "TRUE" or "FALSE", and the codes are those kept by
	  // Airports_holen; the other options are not set on this NotamDaten. The toast appears only
	  // when insertValue returns a positive value.
	  NotamDaten Daten = new NotamDaten();

	  if (mWebView_CheckBox.isChecked())
	  {
		 Daten.WebView = "TRUE";
	  }
	  else
	  {
		 Daten.WebView = "FALSE";
	  }

	  this.Airports_holen(Daten);

	  DBNotamFav NF = new DBNotamFav(this);
	  if (NF.insertValue(Name, Daten) > 0)
	  {
		 Tools.ExcepToast(this, "Favourite saved as " + Name);
	  }
	  NF.close();
   }

   private void Backup()
   {
	  // Starts the backup screen with the NOTAM database action and that database's name; any
	  // exception while starting it is swallowed.
	  try
	  {
		 Intent backupIntent = new Intent(this, AviationWeather_Backup.class);
		 backupIntent.setAction(AviationWeather_Backup.ACTION_BACKUP_DB_NOTAM);
		 backupIntent.putExtra("DBName", NotamDB.DB_NAME);
		 startActivity(backupIntent);
	  }
	  catch (Exception ex)
	  {
	  }
   }
}
