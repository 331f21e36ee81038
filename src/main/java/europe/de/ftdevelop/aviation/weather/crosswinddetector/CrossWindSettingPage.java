/*
 * Settings screen for the crosswind check, with an on/off checkbox, six limit fields (dry, wet and
 * snow runways, with and without gusts) and a button that opens RWYEditorPage. The checkbox writes
 * the state through CrossWindDetector.SetState on every change. The limit fields are loaded from
 * preferences in onCreate and written back in onPause, so edits are kept whenever the screen
 * leaves the foreground, including when the editor page opens.
 */
package europe.de.ftdevelop.aviation.weather.crosswinddetector;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;

public class CrossWindSettingPage extends Activity {

    private CheckBox mOnOffCheckBox = null;
    private EditText mDryMaxEdit = null;
    private EditText mWetMaxEdit = null;
    private EditText mSnowMaxEdit = null;
    private EditText mDryGustEdit = null;
    private EditText mWetGustEdit = null;
    private EditText mSnowGustEdit = null;
    private Button mExcludedRWYButton = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Theme.ShowTheme(this);

        setContentView(R.layout.crosswindsettingage);
        
        // Above API 34 the window is drawn edge to edge, so the root layout is padded by the
        // system bar insets to keep its content clear of the status and navigation bars.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            LinearLayout wb = (LinearLayout)  findViewById(R.id.CrossWindSettingPage_root);
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(wb, (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

                // The insets are returned as they came in, so they are passed on rather than
                // consumed.
                return windowInsets;
            });
        }


        // XML references

        mDryMaxEdit = (EditText) findViewById(R.id.CrossWindSettingPage_Dry_Max_Edit);
        mWetMaxEdit = (EditText) findViewById(R.id.CrossWindSettingPage_Wet_Max_Edit);
        mSnowMaxEdit = (EditText) findViewById(R.id.CrossWindSettingPage_Snow_Max_Edit);
        mDryGustEdit = (EditText) findViewById(R.id.CrossWindSettingPage_Dry_Gust_Edit);
        mWetGustEdit = (EditText) findViewById(R.id.CrossWindSettingPage_Wet_Gust_Edit);
        mSnowGustEdit = (EditText) findViewById(R.id.CrossWindSettingPage_Snow_Gust_Edit);
        mExcludedRWYButton = (Button) findViewById(R.id.CrossWindSettingPage_ExludedRWY_Button);

        // Starting RWYEditorPage pauses this activity, so onPause saves the limit fields before
        // the editor appears.
        mExcludedRWYButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CrossWindSettingPage.this, RWYEditorPage.class);
                CrossWindSettingPage.this.startActivity(intent);

            }
        });


        mOnOffCheckBox = ((CheckBox) findViewById(R.id.CrossWindSettingPage_OnOff_Checkbox));


        // The listener is set before the stored state is applied, so setChecked(true) below also
        // triggers it and writes On back unchanged.
        mOnOffCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    CrossWindDetector.SetState(CrossWindSettingPage.this, CrossWindDetector.StateTyp.On);

                } else {
                    CrossWindDetector.SetState(CrossWindSettingPage.this, CrossWindDetector.StateTyp.Off);
                }
            }
        });

        // Off needs no call because the checkbox keeps its layout default.
        CrossWindDetector.State_auslesen(this);
        if (CrossWindDetector.GetState() == CrossWindDetector.StateTyp.On) {
            mOnOffCheckBox.setChecked(true);
        }

        Preference_laden();
    }

    /**
     * Saves all six fields on every pause, overwriting the stored limits with the current field
     * contents.
     */
    public void onPause() {
        super.onPause();
        Preference_speichern();
    }

    /**
     * Each field goes through the String form of SetLimitType, which converts the text with
     * Tools.ParseInt and stores the number under the LimitTyp name.
     */
    private void Preference_speichern() {

        CrossWindDetector.SetLimitType(this, CrossWindDetector.LimitTyp.DryMax, mDryMaxEdit.getText().toString());
        CrossWindDetector.SetLimitType(this, CrossWindDetector.LimitTyp.DryGust, mDryGustEdit.getText().toString());

        CrossWindDetector.SetLimitType(this, CrossWindDetector.LimitTyp.WetMax, mWetMaxEdit.getText().toString());
        CrossWindDetector.SetLimitType(this, CrossWindDetector.LimitTyp.WetGust, mWetGustEdit.getText().toString());

        CrossWindDetector.SetLimitType(this, CrossWindDetector.LimitTyp.SnowMax, mSnowMaxEdit.getText().toString());
        CrossWindDetector.SetLimitType(this, CrossWindDetector.LimitTyp.SnowGust, mSnowGustEdit.getText().toString());

    }

    /**
     * Limits of 0 or less come back as empty text, so unset limits show as blank fields.
     */
    private void Preference_laden() {

        mDryMaxEdit.setText(CrossWindDetector.GetLimitTypesAsString(this, CrossWindDetector.LimitTyp.DryMax));
        mDryGustEdit.setText(CrossWindDetector.GetLimitTypesAsString(this, CrossWindDetector.LimitTyp.DryGust));

        mWetMaxEdit.setText(CrossWindDetector.GetLimitTypesAsString(this, CrossWindDetector.LimitTyp.WetMax));
        mWetGustEdit.setText(CrossWindDetector.GetLimitTypesAsString(this, CrossWindDetector.LimitTyp.WetGust));

        mSnowMaxEdit.setText(CrossWindDetector.GetLimitTypesAsString(this, CrossWindDetector.LimitTyp.SnowMax));
        mSnowGustEdit.setText(CrossWindDetector.GetLimitTypesAsString(this, CrossWindDetector.LimitTyp.SnowGust));
    }
}
