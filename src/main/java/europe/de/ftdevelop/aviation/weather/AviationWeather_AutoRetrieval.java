/*
 * Lets the user start and stop a repeating alarm that fetches weather for the stations in the edit
 * box. Start puts the action and the station list into a bundle, wraps it in a broadcast
 * PendingIntent for Alarm_Receiver and registers it. End, or destroying the activity, cancels the
 * alarm through the PendingIntent stored in pending.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

public class AviationWeather_AutoRetrieval extends Activity implements View.OnClickListener {
	ArrayList<WeatherData> Flughaefen = new ArrayList<WeatherData>();
	ArrayList<Weather_Container> Wetter_Liste = new ArrayList<Weather_Container>();
	Button Start_Button = null;
	Button Ende_Button = null;
	EditText EingabeBox = null;
	PendingIntent pending = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Theme.ShowTheme(this);
		setContentView(R.layout.aviationweather_autoretrieval);

		LinearLayout rootView = (LinearLayout) findViewById(R.id.AutoRecall_root);
		// The root is padded by the system bar insets only on releases after UPSIDE_DOWN_CAKE,
		// keeping content clear of the bars when drawing edge to edge.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
				v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
				return windowInsets;
			});
		}
		EingabeBox = (EditText) findViewById(R.id.AutoRecall_EditBox);
		// A default list the user may edit. It is read each time Start is pressed.
		EingabeBox.setText("NRT,JNB,JFK,ORD,SAN,LAX,SEA,IAD,MIA,DFW,BOS,BKK,ATL,SYD,LIM,ANC,GIG,WLG,MEL");
		Start_Button = (Button) findViewById(R.id.AutoRecall_Start_Button);
		Start_Button.setOnClickListener(this);
		Ende_Button = (Button) findViewById(R.id.AutoRecall_Ende_Button);
		Ende_Button.setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling here ties the alarm's lifetime to this activity.
		Alarm_loeschen();
	}

	@Override
	public void onClick(View v) {
		if (v == Start_Button) {
			// Start stays visible, so it can be pressed again while an alarm is set.
			Ende_Button.setVisibility(View.VISIBLE);
			Alarm_setzen();
		}
		if (v == Ende_Button) {
			Ende_Button.setVisibility(View.GONE);
			Start_Button.setVisibility(View.VISIBLE);
			Alarm_loeschen();
		}
	}

	private void Alarm_setzen() {

		Intent intent = new Intent(this, Alarm_Receiver.class);
		Bundle bundle = new Bundle();
		// These keys and the "Bundle" extra name must match what Alarm_Receiver and
		// Alarm_Receiver_Display read.
		bundle.putString("Alarm_Wetter", "Abruf");
		bundle.putString("Stationen", EingabeBox.getText().toString());

		intent.putExtra("Bundle", bundle);

		// Stored so that Alarm_loeschen can cancel with the same PendingIntent.
		pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		// The first broadcast comes 5000 ms from now, then every INTERVAL_DAY / 48, which is 30
		// minutes. Elapsed-realtime wakeup also fires while the device sleeps.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5000, AlarmManager.INTERVAL_DAY / 48, pending);
	}

	private void Alarm_loeschen() {
		// No alarm has been set yet
		if (pending == null)
			return;
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pending);
	}

}
