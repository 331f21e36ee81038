/*
 * Collects the settings for one newly placed widget and stores them in shared preferences under
 * keys built from its widget id. onCreate reads the id and builds the views. The OK button then
 * calls Configuration_setzen, which saves airport, weather type, text size, text color and update
 * values. It then sets a one-shot alarm that broadcasts an update for that id, which
 * AviationWeather_Widget_30.onReceive turns into a read of the same keys before the update service
 * renders the widget.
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
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.widget.AviationWeather_Widget_30;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.TextColorPicker;

/******************************************************************************
 * Configuration screen for the widget.
 * 
 * Usage: Setup a static content for this widget. It will show the entered
 * airport's name and it's weatherdata (Metar or TAF)
 * 
 *******************************************************************************/
public class AviationWeather_WidgetConfig_Google extends Activity implements View.OnClickListener {
  /**
   * Each pattern takes a widget id through String.format, so id 42 gives the airport key
   * "Aiport-42"; the provider reads and removes the same keys, so any change to a pattern must
   * match on both sides.
   */
  public static final String PREFS_NAME = "ImagesWidgetPrefs";
  public static final String PREFS_UPDATE_RATE_PATTERN = "UpdateRate-%d";
  public static final String PREFS_TIME_1_PATTERN = "Time_1-%d";
  public static final String PREFS_TIME_2_PATTERN = "Time_2-%d";
  public static final String PREFS_AIRPORT_PATTERN = "Aiport-%d";
  public static final String PREFS_WETTER_PATTERN = "Wetter-%d";
  public static final String PREFS_TEXTSIZE_PATTERN = "Textsize-%d";
  public static final String PREFS_TEXTCOLOR_PATTERN = "Textcolor-%d";
  int appWidgetId;
  Button MinuteUpdate_OK_Button = null;
  Button TextColor_Button = null;
  Spinner Textsize_Spinner = null;
  EditText Airport_EditText = null; // Edittext containing the locality of the
                                    // widget
  Spinner Weather_Spinner = null; // Spinner, containing Metar or TAF
  /**
   * Not read anywhere in this class.
   */
  boolean Kleines_Widget = true;
  String providerName = "";

  // Create the configuration screen.
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.aviationweather_widgetconfig_30);
    // Find the widget id from the intent.
    Intent launchIntent = getIntent();
    Bundle extras = launchIntent.getExtras();
    if (extras != null) {
      // A launch without the id extra leaves INVALID_APPWIDGET_ID here, which later makes
      // Configuration_setzen save nothing.
      appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
          AppWidgetManager.INVALID_APPWIDGET_ID);
      //which provider is active?
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
      AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
      providerName = info.provider.getClassName();
      Intent cancelResultValue = new Intent();
      cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      // Reporting RESULT_OK before any input means the host keeps the widget even when the screen
      // is left without saving, as the back-key dialog tells the user.
      setResult(RESULT_OK, cancelResultValue);
      // Views are only built when extras exist; without them the fields stay null and a click
      // would throw.
      CreateViews();
    }
  }

  private void CreateViews() {
    Airport_EditText = (EditText) findViewById(R.id.Widget_Aiport_EditText);
    // Only the cap-characters flag is set, so airport codes are typed in upper case, matching ICAO
    // codes.
    Airport_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    // OK button
    MinuteUpdate_OK_Button = (Button) findViewById(R.id.WidgetConfig_UpdateMinute_Button);
    MinuteUpdate_OK_Button.setOnClickListener(this);
    // here we add the weather types (METAR, TAF)
    Weather_Spinner = (Spinner) findViewById(R.id.Widget_Weather_Spinner);
    // These strings are stored as is and compared by the update service with equals("Metar") and
    // equals("TAF"), so renaming one leaves the report text unset.
    String[] Weather_Typen = { "Metar", "TAF" };
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, Weather_Typen);
    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    Weather_Spinner.setAdapter(adapter);
    // here we allow the user to select a font size:
    String[] Textsize_Values = { "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
        "22", "23", "24", "25", "26", "27", "28", "29" };
    ArrayAdapter<String> Textsize_Spinner_adapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, Textsize_Values);
    Textsize_Spinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    Textsize_Spinner = (Spinner) findViewById(R.id.WidgetConfig_TextSize_Spinner);
    Textsize_Spinner.setAdapter(Textsize_Spinner_adapter);
    // Index 4 selects "14", the default size shown before the user picks one.
    Textsize_Spinner.setSelection(4);
    // Here the user can set a font color:
    TextColor_Button = (Button) findViewById(R.id.WidgetConfig_Color_Button);
    TextColor_Button.setOnClickListener(this);
    // The saved color is read back from this button's text color, so white is the default when the
    // user never opens the picker.
    TextColor_Button.setTextColor(getResources().getColor(R.color.white));
  }

  private void Configuration_setzen(String Airport_Code, String WetterTyp, int updateMinutes,
      int update_time_1, int update_time_2) {
    // Without a valid widget id nothing is saved and no update is scheduled.
    if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      setResult(RESULT_OK, resultValue);
      // here we have to come, if everything was passed - now we have to save
      // the preferences:
      Intent widgetUpdate = new Intent();
      widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      widgetUpdate.setPackage(getPackageName());
      // Provider onReceive reads EXTRA_APPWIDGET_IDS, so the id must travel as a one-element array
      // here.
      widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
      // The per-widget data URI makes each widget's PendingIntent distinct, since extras do not
      // count when pending intents are matched; onDeleted builds the same action, package, URI and
      // request code 0 to cancel it.
      widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(AviationWeather_Widget_30.URI_SCHEME + "://widget/id/"),
          String.valueOf(appWidgetId)));
      PendingIntent newPending = PendingIntent.getBroadcast(getApplicationContext(), 0,
          widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      SharedPreferences config = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      SharedPreferences.Editor configEditor = config.edit();
      configEditor.putString(String.format(PREFS_AIRPORT_PATTERN, appWidgetId), Airport_Code);
      configEditor.putString(String.format(PREFS_WETTER_PATTERN, appWidgetId), WetterTyp);
      configEditor.putInt(String.format(PREFS_UPDATE_RATE_PATTERN, appWidgetId), updateMinutes);
      configEditor.putInt(String.format(PREFS_TIME_1_PATTERN, appWidgetId), update_time_1);
      configEditor.putInt(String.format(PREFS_TIME_2_PATTERN, appWidgetId), update_time_2);
      // The spinner string such as "14" becomes 14.0f, which the service applies with setTextSize.
      configEditor.putFloat(String.format(PREFS_TEXTSIZE_PATTERN, appWidgetId), Float
          .parseFloat(Textsize_Spinner.getSelectedItem().toString()));
      configEditor.putInt(String.format(PREFS_TEXTCOLOR_PATTERN, appWidgetId), TextColor_Button
          .getTextColors().getDefaultColor());
      // commit writes synchronously, so the keys exist before the alarm's broadcast makes the
      // provider read them.
      configEditor.commit();
      AlarmManager alarms = (AlarmManager) getApplicationContext().getSystemService(
          Context.ALARM_SERVICE);
      // sending a first Alarm to the widget, so it will update itself from the
      // beginning!
      alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.uptimeMillis() + 500,
          newPending);
    }
  }

  private void Select_TextColor() {
    // The picker receives the button, whose text color is later saved as the widget color.
    new TextColorPicker(this, null, TextColor_Button);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // Back is consumed and returns true, so the activity only closes when the dialog's OK calls
    // finish.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      new DialogBox(AviationWeather_WidgetConfig_Google.this, "Attention",
          "Due to a bug in the android system a widget will be created despite the cancelation.\nOtherwise you will get an unvisible widget which is slowing down your system. The bug is still present in Eclair.",
          new DialogBox.OnOkButtonListener() {
            @Override
            public void OnOkButton_Listener() {
              finish();
            }
          });
      result = true;
    }
    else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  public void onClick(View view) {
    if (view == MinuteUpdate_OK_Button) {
      Configuration_setzen(Airport_EditText.getText().toString(), Weather_Spinner
          .getSelectedItem().toString(), -1, -1, -1);
      // finish runs after saving, so the result set in Configuration_setzen is the one returned.
      finish();
    }
    if (view == TextColor_Button) {
      Select_TextColor();
    }
  }
}
