/*
 * Activity that configures one home-screen widget and starts its first update. It reads the
 * airport, the METAR/TAF choice, text size, colour, header style and highlighting from its views.
 * It stores them in shared preferences under keys built from the widget id, then sets a one-shot
 * exact alarm that broadcasts an update for that widget. It is opened either by the widget-add
 * flow, which passes the id in EXTRA_APPWIDGET_ID, or by an ACTION_UPDATE intent that pre-fills
 * the fields from extras. Both save buttons go through the exact-alarm permission check, and
 * onResume uses mPermissionPageCalled and mMinuteWidget to continue the chosen save path after the
 * settings page.
 */
package europe.de.ftdevelop.aviation.weather.widget.Config;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetFixed;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetGross;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetGrund;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetKlein;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DialogBox.OnOkButtonListener;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.Tools;

public class AviationWeather_WidgetConfig  extends Activity
{

	/**
	 * Intent action for reconfiguring an existing widget: when onCreate sees it, the widget id and
	 * the current settings are read from the INTENT_* extras instead of the widget-add extras.
	 */
	public static String ACTION_UPDATE = "europe.de.ftdevelop.aviation.weather.widget.Config.AviationWeather_WidgetConfig.ACTION_UPDATE";
	public static String INTENT_WIDGET_ID="WidgetID";
	public static String INTENT_AIRPORT="Airport";
	public static String INTENT_WEATHER_TYP="WetterTyp";
	public static String INTENT_UPDATE_RATE="UpdateRate";
	public static String INTENT_TIME_1="Time1";
	public static String INTENT_TIME_2="Time2";
	public static String INTENT_TEXTSIZE="Textsize";

	/**
	 * Each pattern below is passed to String.format with appWidgetId, so every widget gets its own
	 * keys; for widget 7 the airport is stored under "Aiport-7".
	 */
	public final static String PREFS_NAME 					= "ImagesWidgetPrefs";
	public final static String PREFS_AIRPORT_PATTERN 		= "Aiport-%d";	
	public final static String PREFS_WETTER_PATTERN 		= "Wetter-%d";
	public final static String PREFS_UPDATE_RATE_PATTERN 	= "UpdateRate-%d";
	public final static String PREFS_TIME_1_PATTERN			= "Time_1-%d";
	public final static String PREFS_TIME_2_PATTERN			= "Time_2-%d";
	public final static String PREFS_TEXTSIZE_PATTERN 		= "Textsize-%d";
	public final static String PREFS_TEXTCOLOR_PATTERN 		= "Textcolor-%d";
	public final static String PREFS_HIGHLIGHTING			= "HighLighting-%d";
	public final static String PREFS_HEADER_PATTERN 		= "Header-%d";
	public final static String PREFS_OLD_MEATR 				= "OldMetar-%d";
	public final static String PREFS_OLD_TAF 				= "OldTaf-%d";
	public final static String PREFS_OUTDATED 				= "OUTDATED-%d";

	/**
	 * Written as true on every save in Configuration_setzen.
	 */
	public final static String PREFS_INSTALLING 			= "SPREFS_INSTALLING-%d";
	
	
	private Button 				mMinuteUpdate_OK_Button = null;
	private Button 				mFixedUpdate_OK_Button = null;
	
	private Button 				mTextColorButton = null;

	private Spinner				mTextsizeSpinner = null;
	private Spinner				mHeaderSpinner = null;

	//Die Komponenten
	private EditText			mAirportEditText = null;
	private EditText			mUpDateMinEditText= null;
	
	private EditText			mFixedTime_1_EditText = null;
	private EditText			mFixedTime_2_EditText = null;
	
	private CheckBox			mWeatherHighLightingCheckbox = null;


	private Spinner 			mWeatherSpinner = null;

	private LinearLayout		mUpdateLayout = null;
	private TableRow			mTabRowLayout = null;

	/**
	 * Set in onCreate from one of the two kinds of start intent; Configuration_setzen does nothing
	 * while it equals AppWidgetManager.INVALID_APPWIDGET_ID.
	 */
	private int appWidgetId;
	private boolean Kleines_Widget = true;

	/**
	 * Class name of the widget's provider, read in onCreate; it decides whether the update rows
	 * are hidden and which URI scheme the alarm intent carries.
	 */
	private String providerName = "";
/**
 * Set just before the exact-alarm settings page is opened; onResume clears it and retries the
 * save, with mMinuteWidget telling which button started it.
 */
private boolean mPermissionPageCalled=false;
private boolean mMinuteWidget=false;
private AlarmManager 		mAlarms;
	/**
	 * Labels for the header spinner; the saved header value is the index into this array, for
	 * example 2 for "Code + Name".
	 */
	public static String[] ThisHeaderValues =
			{
					"ICAO Code",
					"Name",
					"Code + Name",
					"No header"
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aviationweather_widgetconfig);
		// Only above UPSIDE_DOWN_CAKE (API 34) does the window draw edge to edge, and the root
		// layout is then padded by the system-bar insets so the fields stay clear of the status
		// and navigation bars.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			LinearLayout Hauptlayout= (LinearLayout)findViewById(R.id.widgetconfig_root);

			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(Hauptlayout, (v, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				// Apply the insets paddings to the view.
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

				// Return CONSUMED if you don't want the window insets to keep being
				// passed down to descendant views.
				return windowInsets;
			});
		}
		// Used by CheckForAlarmPermission for the permission query and by Configuration_setzen to
		// set the alarm.
		mAlarms = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);


		setTitle("Set an interval or a a fixed time for updates");
		// Must run before the branch below, which writes the intent values into these views.
		CreateViews();
		
		if ((getIntent() != null) && (getIntent ().getAction()!= null) && (getIntent().getAction().equals(ACTION_UPDATE)))
		{
			appWidgetId = Tools.getIntentInt(getIntent(), INTENT_WIDGET_ID,-1);
			// Returning here skips the provider lookup and the setResult call, so the form keeps
			// its defaults.
			if (appWidgetId==-1) return;
			

			mAirportEditText.setText(Tools.getIntentString(getIntent(), INTENT_AIRPORT));
			mAirportEditText.setSelection(mAirportEditText.getText().toString().length());
			
			// Any value other than "TAF" leaves the spinner on index 0, "Metar".
			if (Tools.getIntentString(getIntent(), INTENT_WEATHER_TYP).equals("TAF"))
			{
					mWeatherSpinner.setSelection(1);
			}

			// The spinner holds sizes 10 to 29, so the index is size minus 10; the default 16
			// selects index 6.
			int TextSizeIndex = Tools.getIntentInt(getIntent(), INTENT_TEXTSIZE, 16)-10;
			mTextsizeSpinner.setSelection(TextSizeIndex);	
			
			EditFelderSetzenByIntentInt(mUpDateMinEditText, INTENT_UPDATE_RATE);
			EditFelderSetzenByIntentInt(mFixedTime_1_EditText, INTENT_TIME_1);
			EditFelderSetzenByIntentInt(mFixedTime_2_EditText, INTENT_TIME_2);
			
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			// Without extras there is no widget id, so the provider lookup and setResult below are
			// skipped.
			if (extras == null)return;
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		mTabRowLayout = (TableRow) findViewById(R.id.TableRow04);
		mUpdateLayout = (LinearLayout)findViewById(R.id.WidgetConfig_FixedTime_Layout);
		
		
		AppWidgetProviderInfo widgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
		providerName = widgetInfo.provider.getClassName();

		// Im Fixed-Widget werden die Update-Einstellungen ausgeblendet
		if (providerName.equals(AviationWeather_WidgetFixed.class.getName()))
		{
			
			mTabRowLayout.setVisibility(View.GONE);
			mUpdateLayout.setVisibility(View.GONE);
		}		

		
		// RESULT_OK is set at once, so the host keeps the widget however the activity is left,
		// including through the back-key dialog.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This runs when the user comes back from the exact-alarm settings page. It checks the
		// permission again and continues the save path for the button that was pressed, as
		// remembered in mMinuteWidget.
		if (mPermissionPageCalled)
		{
			mPermissionPageCalled=false;
			CheckForAlarmPermission(mMinuteWidget);
		}
	}

	/**
	 * Reads an int extra with -1 as default and fills the field only for values above 1, so -1, 0
	 * and 1 leave the field as the layout set it; the cursor is moved to the end.
	 */
	private void EditFelderSetzenByIntentInt(EditText aEditText, String aIntentText)
	{
		int Wert =  Tools.getIntentInt(getIntent(), aIntentText, -1);
		if (Wert>1)
		{
			aEditText.setText(String.valueOf(Wert));
			aEditText.setSelection(aEditText.getText().toString().length()); 
		}
	}
	/**
	 * Binds the views, sets input types, fills the three spinners and sets their defaults. Both OK
	 * buttons call CheckForAlarmPermission: true for the interval mode, false for the two fixed
	 * times.
	 */
	private void CreateViews()
	{
		//Die Views aus den Ressourcen bestimmen
		mAirportEditText = (EditText)findViewById(R.id.Widget_Aiport_EditText);
		mAirportEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		mUpDateMinEditText = (EditText)findViewById(R.id.WidgetConfig_UpdateMin_EditBox);
		// The phone input type brings up a numeric keypad; the text is parsed later with
		// Tools.ParseInt.
		mUpDateMinEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		

		mMinuteUpdate_OK_Button = (Button)findViewById(R.id.WidgetConfig_UpdateMinute_Button);

		mMinuteUpdate_OK_Button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CheckForAlarmPermission(true);
			}
		});	
		
		mWeatherHighLightingCheckbox = (CheckBox)findViewById(R.id.WidgetConfig_WeatherHighlighting_Checkbox);
		
		

		mFixedTime_1_EditText = (EditText)findViewById(R.id.WidgetConfig_UpdateTime1_EditBox);
		mFixedTime_1_EditText.setInputType(InputType.TYPE_CLASS_PHONE);

		mFixedTime_2_EditText = (EditText)findViewById(R.id.WidgetConfig_UpdateTime2_EditBox);
		mFixedTime_2_EditText.setInputType(InputType.TYPE_CLASS_PHONE);

		mFixedUpdate_OK_Button = (Button)findViewById(R.id.WidgetConfig_UpdateFixedTime_Button);

		mFixedUpdate_OK_Button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CheckForAlarmPermission(false);
			}
		});	
		
		mWeatherSpinner = (Spinner)findViewById(R.id.Widget_Weather_Spinner);
		
		String[] Weather = new String[]{"Metar", "TAF"};

		ArrayAdapter<String> spinnerArrayAdapter_Weather = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Weather);
		spinnerArrayAdapter_Weather.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mWeatherSpinner.setAdapter(spinnerArrayAdapter_Weather);

		// Index = Textgröße - 10
		String[] TextSize = new String[]{"10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29"};

		ArrayAdapter<String> spinnerArrayAdapter_TextSize = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, TextSize);
		spinnerArrayAdapter_TextSize.setDropDownViewResource(R.layout.spinner_dropdown_item);

		mTextsizeSpinner = (Spinner)findViewById(R.id.WidgetConfig_TextSize_Spinner);
		mTextsizeSpinner.setAdapter(spinnerArrayAdapter_TextSize);
		// Index 4 selects "14" as the default size.
		mTextsizeSpinner.setSelection(4);
		
		ArrayAdapter<String> spinnerArrayHeader = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ThisHeaderValues);
		spinnerArrayHeader.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mHeaderSpinner = (Spinner)findViewById(R.id.WidgetConfiguration_Header_Spinner);
		mHeaderSpinner.setAdapter(spinnerArrayHeader);
		mHeaderSpinner.setSelection(0);
		
		mTextColorButton = (Button) findViewById(R.id.WidgetConfig_Color_Button);
		// The chosen colour is kept as this button's text colour, which Configuration_setzen reads
		// back, so white is the default widget text colour.
		mTextColorButton.setTextColor(getResources().getColor(R.color.white));		

		mTextColorButton.setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Select_TextColor();
					}
				});		
	}

	/**
	 * Saves all settings for appWidgetId in one commit, clears a text view in the widget, sets an
	 * update result for the host and schedules the first update five seconds later. Callers pass
	 * -1 for the fields of the mode not in use.
	 */
	private void Configuration_setzen(String Aiport, String WeatherTyp, int UpDateMin, int FixedTime_1, int FixedTime_2) 
	{
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;
		SharedPreferences  prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(String.format(PREFS_AIRPORT_PATTERN, appWidgetId), Aiport);
		editor.putString(String.format(PREFS_WETTER_PATTERN, appWidgetId), WeatherTyp);		
		editor.putInt(String.format(PREFS_UPDATE_RATE_PATTERN, appWidgetId), UpDateMin);
		editor.putInt(String.format(PREFS_TIME_1_PATTERN, appWidgetId), FixedTime_1);
		editor.putInt(String.format(PREFS_TIME_2_PATTERN, appWidgetId), FixedTime_2);
		// The size is parsed from the selected label, so "14" is stored as 14.0f.
		editor.putFloat(String.format(PREFS_TEXTSIZE_PATTERN, appWidgetId), Float.parseFloat(mTextsizeSpinner.getSelectedItem().toString()));
		editor.putInt(String.format(PREFS_TEXTCOLOR_PATTERN, appWidgetId), mTextColorButton.getTextColors().getDefaultColor());
		editor.putInt(String.format(PREFS_HEADER_PATTERN, appWidgetId), mHeaderSpinner.getSelectedItemPosition());
		editor.putBoolean(String.format(PREFS_HIGHLIGHTING, appWidgetId), mWeatherHighLightingCheckbox.isChecked());
		// Writes the same key and value as the line above.
		editor.putBoolean(String.format(PREFS_HIGHLIGHTING, appWidgetId), mWeatherHighLightingCheckbox.isChecked());
		editor.putBoolean(String.format(PREFS_INSTALLING, appWidgetId), true);
		// commit() writes synchronously, so the values are stored before the alarm below can fire.
		editor.commit();

		
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		RemoteViews widgetLayout = new RemoteViews(getPackageName(), R.layout.aviationweather_widgetlayout);
		widgetLayout.setTextViewText(R.id.Widget_Land_Textview,"");
		appWidgetManager.updateAppWidget(appWidgetId, widgetLayout);
		
		Intent resultValue = new Intent();
		resultValue.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		resultValue.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetGrund.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		setResult(RESULT_OK, resultValue);


		//Zusätzlicher Intent, der per Alarm verschickt wird

			Intent internIntent = new Intent();
			internIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// Restricts the broadcast to this app's own receivers.
			internIntent.setPackage(getPackageName());
			int[] ids = { appWidgetId };
			internIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
			// The data URI scheme follows the provider class; the fixed widget uses the
			// WidgetGross scheme, and a provider matching none of the three leaves the intent
			// without data.
			if (providerName.equals(AviationWeather_WidgetKlein.class.getName()))
			{
				internIntent.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetKlein.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
			}
			if (providerName.equals(AviationWeather_WidgetGross.class.getName()))
			{
				internIntent.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetGross.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
			}
			if(providerName.equals(AviationWeather_WidgetFixed.class.getName()))
			{
				internIntent.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_WidgetGross.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
			}


				// Request code 0 is shared, so the per-widget data URI is what keeps pending
				// intents for different widgets apart; for the same widget FLAG_UPDATE_CURRENT
				// reuses the existing one with fresh extras.
				PendingIntent pendingIntent=  PendingIntent.getBroadcast(getApplicationContext(), 0, internIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
					// ELAPSED_REALTIME_WAKEUP fires 5000 ms after saving even while the device
					// sleeps; on Android S and up setExact needs the exact-alarm permission, which
					// is why both buttons pass through CheckForAlarmPermission.
					mAlarms.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000L, pendingIntent);
			Tools.a("Configure  neuer Alarm id: " + String.valueOf(appWidgetId));


	}

	/**
	 * Runs the validation and save routine of the mode whose button was pressed.
	 */
	private void SetAlarm(boolean MinuteWidget)
	{
		if (MinuteWidget) Update_Minute_kontrollieren();
		else Update_FixedTime_kontrollieren();
	}
	private void CheckForAlarmPermission(boolean MinuteWidget)
	{
		// Below Android S no permission is checked and the save runs at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// If the permission is missing, nothing is saved until the user has granted it on the
			// settings page and returned.
			if(!mAlarms.canScheduleExactAlarms())
			{
				new DialogBox(AviationWeather_WidgetConfig.this,"Information","You have to set the alarm and reminder permission that the widget can work properly.",new DialogBox.OnOkButtonListener()
				{
					@Override
					public void OnOkButton_Listener()
					{
						mPermissionPageCalled=true;
						mMinuteWidget=MinuteWidget;
						Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
						Uri uri = Uri.fromParts("package", AviationWeather_WidgetConfig.this.getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				});

			}
			else
			{
				SetAlarm(MinuteWidget);
			}
		}
		else
		{
			SetAlarm(MinuteWidget);
		}
	}
	private void Update_Minute_kontrollieren()
	{

	
		String Toast_Text= "";

		// An empty or unparsable field gives 30 minutes, the fallback passed to Tools.ParseInt.
		int UpDateMin = Tools.ParseInt(mUpDateMinEditText.getText().toString(), 30);
		
		// With no airport the toast is shown and nothing is saved; the activity stays open for
		// another try.
		if (mAirportEditText.getText().toString().length()==0)
		{
			Toast.makeText(this, "No airport was entered", Toast.LENGTH_SHORT).show();
			return;
		}
		String Gewaehlt = mWeatherSpinner.getSelectedItem().toString();
		Toast_Text = String.format(getResources().getString(R.string.Widget_UpdateMinute_Toast), UpDateMin);


		// Interval mode stores -1 for both fixed times.
		Configuration_setzen(mAirportEditText.getText().toString(), Gewaehlt, UpDateMin, -1, -1);

		new DialogBox(AviationWeather_WidgetConfig.this,DialogBox.ButtonTyp.OK,"Widget Configuration", Toast_Text,new OnOkButtonListener()
		{
			public void OnOkButton_Listener()
			{
				finish();
			}
		});
		

	}

	private void Update_FixedTime_kontrollieren()
	{
		String Toast_Text= "";

		// Fallbacks of 25 and 55 are used when the fields are empty or unparsable.
		int aTime_1 = Tools.ParseInt(mFixedTime_1_EditText.getText().toString(), 25);
		int aTime_2 = Tools.ParseInt(mFixedTime_2_EditText.getText().toString(), 55);
		
		if (mAirportEditText.getText().toString().length()==0)
		{
			Toast.makeText(this, "No airport was entered", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String Gewaehlt = mWeatherSpinner.getSelectedItem().toString();
		
		// The message is built before the swap below, so it shows the times in the order they were
		// entered.
		Toast_Text = String.format(getResources().getString(R.string.Widget_UpdateFixedTime_Toast),aTime_1,aTime_2);
		
		// Keeps Time_1 no greater than Time_2 in the preferences: entering 50 and 10 stores 10 and
		// 50.
		if (aTime_1>aTime_2)
		{
			int i= aTime_2;
			aTime_2 = aTime_1;
			aTime_1 = i;
		}

		
		// Fixed-time mode stores -1 as the update rate.
		Configuration_setzen(mAirportEditText.getText().toString(), Gewaehlt, -1, aTime_1, aTime_2);


		new DialogBox(AviationWeather_WidgetConfig.this,DialogBox.ButtonTyp.OK,"Widget Configuration", Toast_Text,new OnOkButtonListener()
		{
			public void OnOkButton_Listener()
			{
				finish();
			}
		});
		
	}
	
	private void Select_TextColor()
	{
		// The picker is given the button whose text colour Configuration_setzen later saves.
		new TextColorPicker(AviationWeather_WidgetConfig.this, null, mTextColorButton);
	}
	

	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back shows a dialog instead of closing, and finish runs only on OK; returning true stops
        // the default back handling. Since RESULT_OK was already set in onCreate, the widget is
        // kept either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
		new DialogBox(this,"Attention","Due to a bug in the android system a widget will be created despite the cancelation.\nOtherwise you will get an unvisible widget which is slowing down your system. The bug is still present in Eclair.",new OnOkButtonListener()
		{
			public void OnOkButton_Listener()
			{
				finish(); 

			}
		});        

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
