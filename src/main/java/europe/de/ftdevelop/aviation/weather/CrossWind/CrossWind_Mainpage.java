/*
 * Screen where the user enters runways, wind direction and wind speed and gets crosswind results.
 * The Calculate button clears the result area and adds the layout that
 * CrossWindCalculator.Calculate builds from the three field texts. The Import button asks for an
 * airport code and sends it in an intent with the ACTION_GET_RWY action under request code 200.
 * onActivityResult then writes the returned "RWY" extra into the runway field when the result code
 * is 101. Enter moves focus from the runway field to direction, then to speed.
 */
package europe.de.ftdevelop.aviation.weather.CrossWind;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.Tools;

public class CrossWind_Mainpage extends Activity {
    public static String ACTION_CROSSWIND_CALCULATE = "europe.de.ftdevelop.aviation.toolknife.crosswind.ACTION_CROSSWIND_CALCULATE";

    private EditText mDegreeEdit = null;
    private EditText mRWYEdit = null;
    private EditText mSpeedEdit = null;
    private Button mCalcButton = null;
    private Button mImportButton = null;
    private LinearLayout mResultLayout = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Theme.ShowTheme(this);
        setContentView(R.layout.crosswind_main);

        // Only above API 34, the window draws behind the system bars and the root view is padded
        // by the bar insets, so the inputs stay clear of them. Returning the insets leaves them
        // for other views.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            final LinearLayout mBase = (LinearLayout) findViewById(R.id.crosswind_root);
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(mBase, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        }

        mResultLayout = (LinearLayout) findViewById(R.id.CrossWindMainPage_Result_Layout);

        mRWYEdit = (EditText) findViewById(R.id.CrossWind_RWY_Edit);
        // Enter moves focus to the next field. Returning false still lets the field handle the key.
        mRWYEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // mDegreeEdit is assigned below, but this runs only on a key event, after
                    // onCreate has set all fields.
                    mDegreeEdit.requestFocus();
                }
                return false;
            }
        });

        mDegreeEdit = (EditText) findViewById(R.id.CrossWind_Degree_Edit);
        mDegreeEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    mSpeedEdit.requestFocus();
                }
                return false;
            }
        });

        mSpeedEdit = (EditText) findViewById(R.id.CrossWind_Speed_Edit);
        mSpeedEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The speed field is the last one, so Enter keeps focus there.
                    mSpeedEdit.requestFocus();
                }
                return false;
            }
        });

        mImportButton = (Button) findViewById(R.id.CrossWind_Import_Button);
        mImportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Importieren_InputBox();
            }
        });

        mCalcButton = (Button) findViewById(R.id.CrossWind_Calculate_Button);
        mCalcButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Old results are cleared first, so each press shows only the latest calculation.
                mResultLayout.removeAllViews();
                mResultLayout.addView(CrossWindCalculator.Calculate(CrossWind_Mainpage.this,
                        mRWYEdit.getText().toString(), mDegreeEdit.getText().toString(),
                        mSpeedEdit.getText().toString()));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200, the one Import starts, with result code 101 is handled; any other
        // result leaves the field unchanged.
        if (requestCode == 200 && resultCode == 101) {
            try {
                // A null data intent throws here, and the catch reports it with a toast instead of
                // letting the activity crash.
                mRWYEdit.setText(data.getStringExtra("RWY"));
                // Puts the cursor at the end of the imported text.
                mRWYEdit.setSelection(mRWYEdit.length());

            } catch (Exception ex) {
                Tools.ExcepToast(this, "RWY data could not be imported!");
            }
        }
    }

    private void Importieren_InputBox() {
        new InputBox(this, "ICAO Code", InputType.TYPE_CLASS_TEXT, new InputBox.OnInputBox_Input() {
            @Override
            public void onInputBox_Input(String Input) {
                // Empty input is ignored, so no lookup is started.
                if (Input.length() > 0) {
                    Import(Input);
                }
            }
        });
    }

    // Asks the airport codes app for the runways of the given code
    private void Import(String Code) {
        try {
            Intent mIntent = new Intent("europe.de.ftdevelop.aviation.airportcodes.ACTION_GET_RWY");
            mIntent.putExtra("Code", Code);
            // startActivityForResult throws ActivityNotFoundException when no installed app
            // handles this action; the catch turns that into a toast.
            startActivityForResult(mIntent, 200);

        } catch (Exception ex) {
            Tools.ExcepToast(this, "IATA/ICAO dictionary not installed");
        }
    }
}
