/*
 * Listens for WiFi state broadcasts and, once WiFi turns on, schedules a one-shot wakeup alarm
 * that sends the alarm receiver's broadcast action.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import europe.de.ftdevelop.toolbox.Tools;

public class WiFiReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// The -1 default never equals WIFI_STATE_ENABLED, so a missing extra schedules
			// nothing.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
				if (WifiManager.WIFI_STATE_ENABLED == state){
					Tools.a("WiFiReceiver","WiFi On - Alarm setzen");
					AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					Intent i = new Intent(Alarm_Receiver.ACTION_ALARMReciever);
					// A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent,
					// so repeated WiFi-on events replace the pending alarm instead of adding more.
					PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					// Trigger the alarm receiver 6 seconds after WiFi was switched on
					am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+6000L, pi);
				}
		} catch (Exception e) {
			// Failures are only logged; no alarm is scheduled.
			Tools.a("WiFiReceiver - Exception");
		}
	}
}
