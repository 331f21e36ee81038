/*
 * Fetches weather for a comma-separated station list, decodes it, writes it to a text file and
 * closes itself. onCreate reads the list from the "Bundle" extra and hands it to Selektion_laden.
 * Selektion_laden checks connectivity, resolves each code to a WeatherData, shows a progress
 * dialog and fetches the stations one by one on a worker thread. The thread reports through the
 * shared fields progress and progressName, which progressHandler reads on the UI thread. The value
 * -1 dismisses the dialog and starts decoding, and the decoder's finish callback saves the list
 * and finishes the activity.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.DiskTool;

import java.util.ArrayList;
import java.util.Date;

public class Alarm_Receiver_Display extends Activity {

	/**
	 * Flughaefen is filled by Eingaben_holen and read by the worker thread and by
	 * Wetter_decodieren. Wetter_Liste is passed to the decoder and written out by Liste_speichern.
	 */
	private ArrayList<WeatherData> Flughaefen = new ArrayList<WeatherData>();
	private ArrayList<Weather_Container> Wetter_Liste = new ArrayList<Weather_Container>();
	private AviationWeather_WeatherGetter mWeatherGetter = null;
	private WebView mWebVview = null;
	private ProgressDialog progressDialog = null;

	/**
	 * Written by the worker thread and read by progressHandler. progress counts the stations
	 * started so far, and -1 marks the end of the run.
	 */
	int progress = 0;
	String progressName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get selection to retrieve:
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("Bundle");
		String selection = bundle.getString("Stationen");
		Selektion_laden(this, selection);
	}

	private String Dateiname_erstellen() {
		Date aktuellesDatum = new Date();
		// getYear counts from 1900, so subtracting 100 gives a two-digit year from 2000 on, and
		// getMonth is zero-based, hence the +1. Fields are not zero-padded, so minute 7 appears as
		// "7".
		return aktuellesDatum.getDate() + "_" + (aktuellesDatum.getMonth() + 1) + "_" + (aktuellesDatum.getYear() - 100) + "_" + aktuellesDatum.getHours() + "_" + aktuellesDatum.getMinutes();
	}

	private void Liste_speichern() {
		ArrayList<String> Daten = new ArrayList<String>();
		for (int i = 0; i < Wetter_Liste.size(); i++) {
			// Newlines in the decoded text become spaces, so each station takes one "Code =
			// decoded" line.
			Daten.add(Wetter_Liste.get(i).Code + " = " + Wetter_Liste.get(i).Decoded.replace("\n", " "));
		}
		DiskTool.Textdatei_schreiben_File(this, "sdcard/wetter", Dateiname_erstellen() + ".txt", Daten);

	}

	private void Wetter_decodieren() {

		String Decoder_String = "";
		for (int i = 0; i < Flughaefen.size(); i++) {
			// METARs are joined with a blank line between them, so the decoder receives one string
			// for all stations.
			Decoder_String += Flughaefen.get(i).Get_Metar() + "\n\n";
		}
		AviationWeather_WeatherDecoder Decoder = new AviationWeather_WeatherDecoder();
		// Saving and finishing happen only in this callback, after Decode has been given
		// Wetter_Liste to fill.
		Decoder.Decode(this, Decoder_String, Wetter_Liste, new AviationWeather_WeatherDecoder.OnThreadFinish_Listener() {

			@Override
			public void thread_finshied() {
				Liste_speichern();
				finish();
			}
		});
	}

	private void Eingaben_holen(Context context, ArrayList<WeatherData> Weatherlist, String selection) {
		String[] codes = selection.split(",");
		for (int i = 0; i < codes.length; i++) {
			// Only the part before the first "_" is looked up, so an entry "JFK_1" resolves "JFK".
			String[] toks = codes[i].split("_");
			WeatherData airport = AviationWeather_AirportSelection.Get_Data(context, toks[0]);
			Weatherlist.add(airport);
		}
	}

	public void Selektion_laden(Context context, String selection) {

		// First check if the device is online:
		boolean available = DFUE_Tool.DFUE_verfuegbar(context);
		// Returns before the dialog or any fetch is started.
		if (!available) {
			Toast.makeText(context, "No internet connection available", Toast.LENGTH_SHORT).show();
			return;
		}

		// Collect the airports of the selection:
		Flughaefen.clear();
		Eingaben_holen(context, Flughaefen, selection);

		mWebVview = new WebView(this);

		progressDialog = new ProgressDialog(context);
		// The maximum equals the station count, so the bar is full once the last station has
		// started.
		progressDialog.setMax(Flughaefen.size());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(context.getResources().getString(R.string.ProgressPage_Title));
		progressDialog.setMessage("");
		progressDialog.show();

		new Thread() {

			@Override
			public void run() {
				// Gives this worker thread a looper for any code run on it that needs one.
				Looper.prepare();
				for (int i = 0; i < Flughaefen.size(); i++) {
					progress++;
					progressName = Flughaefen.get(i).Get_ICAO();
					// The handler runs on the UI thread, so every dialog change goes through it
					// rather than through this thread.
					progressHandler.sendEmptyMessage(0);

					AviationWeather_WeatherGetter getter = new AviationWeather_WeatherGetter();

					getter.Get_Weath(Alarm_Receiver_Display.this, Flughaefen.get(i), "", false);
				}
				// -1 makes the handler close the dialog and decode on the UI thread.
				progress = -1;
				progressHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so its messages are handled there. The
	 * messages carry no data, and each one reads the fields as they are when it is handled.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// With three stations, the messages show progress 1, 2 and 3, and then -1 dismisses
			// the dialog and starts decoding.
			if (progress >= 0) {
				progressDialog.setMessage(progressName + " - weather");
				progressDialog.setProgress(progress);
			} else {
				progressDialog.dismiss();
				Wetter_decodieren();
			}

		}
	};

}
