/*
 * Runs one-time upgrade steps after an app update and records which steps are done as boolean
 * flags in the "Update" SharedPreferences file, keyed by the step number as a decimal string.
 * Updatecheck is the entry point: on a first start it marks the known step numbers as done so a
 * fresh install gets no upgrade messages; otherwise it reads the installed versionCode and hands
 * control to ProcessUpdate. ProcessUpdate walks step numbers from 27 up to that versionCode. For
 * each number that has a case and whose flag is still false, the case usually sets the flag, may
 * run a helper that copies, moves or patches the airport, notam and weather databases or prunes
 * widget settings, and may show a dialog. Update_reseten clears a flag so that step runs again on
 * a later check.
 */
package europe.de.ftdevelop.aviation.weather;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import europe.de.ftdevelop.aviation.weather.Notam.NotamDB;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector.StateTyp;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.aviation.weather.database.DBWeather;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DiskTool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Map;

/**
 * All members are static, so the only state is the flags in SharedPreferences and the shared
 * version bound in maktuelle_Version.
 */
public class Update
{
	/**
	 * Holds the same file name that Update_registrieren and Update_auslesen write as a literal;
	 * changing only this value would make Update_reseten clear flags in a different file from the
	 * one the other methods read.
	 */
	public static String Dateiname_Pref = "Update";
	/**
	 * The initial 17 never reaches the loop in ProcessUpdate: Updatecheck overwrites it with the
	 * real versionCode before calling ProcessUpdate, and if reading the package info throws,
	 * ProcessUpdate is not called.
	 */
	private static int maktuelle_Version = 17;


	/**
	 * Returns false only when something in the non-first-start branch throws, including any
	 * exception from a step inside ProcessUpdate, because the whole call sits in the try; both
	 * other paths return true.
	 */
	public static boolean Updatecheck(Context context)
	{

		if (!AviationWeather.mIstErsterStart)
		{
			try
			{
				PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// The value is stored in the static field because the loop in ProcessUpdate takes
				// its upper bound from maktuelle_Version, not from its aktuelleVersion parameter;
				// on this call both hold the same number.
				maktuelle_Version = packInfo.versionCode;
				ProcessUpdate(context, packInfo.versionCode);
			}
			catch (Exception ex)
			{
				// A failing step ends the whole pass, so later pending steps wait for the next
				// check, while steps already flagged in this pass stay flagged.
				return false;
			}
		}
		else
		{

			// Registrieren aller Updates, damit die User nur Erhalten, was Sie noch
			// nicht Besitzen
			Update_registrieren(context, 27);
			Update_registrieren(context, 28);
			Update_registrieren(context, 29);
			Update_registrieren(context, 30);
			Update_registrieren(context, 31);
			Update_registrieren(context, 32);
			Update_registrieren(context, 33);
			Update_registrieren(context, 34);
			Update_registrieren(context, 35);
			Update_registrieren(context, 36);
			Update_registrieren(context, 37);
			Update_registrieren(context, 38);
			Update_registrieren(context, 39);
			Update_registrieren(context, 40);
			Update_registrieren(context, 41);
			Update_registrieren(context, 42);
			Update_registrieren(context, 43);
			Update_registrieren(context, 44);
			Update_registrieren(context, 45);
			Update_registrieren(context, 46);
			Update_registrieren(context, 47);
			Update_registrieren(context, 48);
			Update_registrieren(context, 49);
			Update_registrieren(context, 50);
			Update_registrieren(context, 51);
			Update_registrieren(context, 51);
			Update_registrieren(context, 52);
			Update_registrieren(context, 53);
			Update_registrieren(context, 54);
			Update_registrieren(context, 55);
			Update_registrieren(context, 56);
			Update_registrieren(context, 57);
			Update_registrieren(context, 58);
			Update_registrieren(context, 59);
			Update_registrieren(context, 60);
			Update_registrieren(context, 61);
			Update_registrieren(context, 62);
			Update_registrieren(context, 63);
			Update_registrieren(context, 64);
			Update_registrieren(context, 65);
			Update_registrieren(context, 66);
			Update_registrieren(context, 67);
			Update_registrieren(context, 68);
			Update_registrieren(context, 69);
			Update_registrieren(context, 70);
			Update_registrieren(context, 71);
			Update_registrieren(context, 72);
			Update_registrieren(context, 73);
			Update_registrieren(context, 74);
			Update_registrieren(context, 75);
			Update_registrieren(context, 76);
			Update_registrieren(context, 77);
			Update_registrieren(context, 78);
			Update_registrieren(context, 79);
			Update_registrieren(context, 80);
			Update_registrieren(context, 81);
			Update_registrieren(context, 82);
			Update_registrieren(context, 83);
			Update_registrieren(context, 84);
			Update_registrieren(context, 85);
			Update_registrieren(context, 86);
			Update_registrieren(context, 87);
			Update_registrieren(context, 88);
			Update_registrieren(context, 89);
			Update_registrieren(context, 90);
			Update_registrieren(context, 91);
			Update_registrieren(context, 92);
			Update_registrieren(context, 93);
			Update_registrieren(context, 94);
			Update_registrieren(context, 95);
			Update_registrieren(context, 96);
			Update_registrieren(context, 97);
			Update_registrieren(context, 98);
			Update_registrieren(context, 99);
			Update_registrieren(context, 100);
			Update_registrieren(context, 101);
			Update_registrieren(context, 102);
			Update_registrieren(context, 103);
			// Numbers 104 to 106 are not flagged here, and ProcessUpdate has no case for them, so
			// nothing reads those keys.
			Update_registrieren(context, 107);
			Update_registrieren(context, 108);
			Update_registrieren(context, 109);
			Update_registrieren(context, 110);

		}

		// Reached both after a first-start registration and after a complete processing pass.
		return true;

	}

	/**
	 * Gibt an, dass das Update bereits installiert wurde.
	 *
	 * @param context
	 * @param Versionsnummer
	 */
	private static void Update_registrieren(Context context, int Versionsnummer)
	{
		// commit writes synchronously, so the flag is stored before the calling step continues
		// with its own work.
		SharedPreferences prefs = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(Integer.toString(Versionsnummer), true);
		editor.commit();
	}

	/**
	 * Liefert zurück ob das Update durchgeführt wurde.
	 * @param context
	 * @param Versionsnummer
	 */
	private static boolean Update_auslesen(Context context, int Versionsnummer)
	{
		SharedPreferences prefs = context.getSharedPreferences("Update", Context.MODE_PRIVATE);
		// The default false means a number that was never registered counts as pending.
		return prefs.getBoolean(Integer.toString(Versionsnummer), false);
	}

	/**
	 * Verarbeitet die zu Erledigenden Update Schritte.
	 *
	 * @param context
	 * @param aktuelleVersion
	 */
	private static void ProcessUpdate(Context context, int aktuelleVersion)
	{
		// sInfo is shared by every case in the loop, so a case that shows it without assigning it
		// first displays whatever an earlier case left in it.
		String sInfo = "";
		// Example: versionCode 110 with flags 27 to 103 set runs the loop from 27 to 110, finds
		// 107, 109 and 110 pending and shows three dialogs in that order; a versionCode below 27
		// leaves the loop body unrun.
		for (int i = 27; i <= maktuelle_Version; i++)
		{
			// Numbers without a case label fall through the switch and do nothing, whatever their
			// flag says.
			switch (i)
			{
				case 27:
				{
					if (Update_auslesen(context, 27) == false)
					{
						// The flag is set before the helper runs, so if the helper throws, step 27
						// stays marked as done and is not retried on the next start.
						Update_registrieren(context, i);
						Update_27_durchfuehren(context);
						sInfo = "Runway filter option for \"Airport in the vicinity\"";
						ShowUpdateMsg(context, "Update 4.0", sInfo);
					}
					break;
				}
				case 28:
				{
					if (Update_auslesen(context, 28) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Layout problem at the Metar Decoder Page fixed.";
						ShowUpdateMsg(context, "Update 4.1", sInfo);
					}
					break;
				}
				case 29:
				{
					if (Update_auslesen(context, 29) == false)
					{
						Update_registrieren(context, i);
						sInfo = "If you don\u0491t see any Metar or Taf please check if the textsize has a correct size (menu options at the indication page).\n\nIf you have still problems please write me, I can not help you if you only write a comment.";
						ShowUpdateMsg(context, "Update 4.2", sInfo);
					}
					break;
				}
				case 31:
				{
					if (Update_auslesen(context, 31) == false)
					{
						Update_registrieren(context, i);
						Update_31_durchfuehren(context);
						sInfo = "Bug at Notam download fixed.";
						ShowUpdateMsg(context, "Update 4.3", sInfo);
					}
					break;
				}
				case 32:
				{
					// From here on, the cases pass i instead of a literal; inside each case i
					// equals the case label, so the key is the same.
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Android 4 WiFi bug fixed";
						ShowUpdateMsg(context, "Update 4.4", sInfo);
					}
					break;
				}
				case 33:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "New:\n\nTAF Decoder\n\nBackup option for stored weather";
						ShowUpdateMsg(context, "Update 4.5", sInfo);
					}
					break;
				}
				case 34:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "TAF Decoder updated";
						ShowUpdateMsg(context, "Update 4.5.2", sInfo);
					}
					break;
				}
				case 35:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Weather download link adapted.\n\nTAF Decoder updated";
						ShowUpdateMsg(context, "Update 4.5.3", sInfo);
					}
					break;
				}

				case 36:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Weather and notam can be downloaded together";
						ShowUpdateMsg(context, "Update 4.5.4", sInfo);
					}
					break;
				}

				case 37:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "TAF Decoder update";
						ShowUpdateMsg(context, "Update 4.5.5", sInfo);
					}
					break;
				}

				case 38:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "TAF Decoder update\n\nNew widget settings";
						ShowUpdateMsg(context, "Update 4.5.6", sInfo);
					}
					break;
				}

				case 39:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "New mainpage\n(The old one can be set at the setting menu)\n\nNew Themes at the setting menu\n\nNew weather and notam layout";
						ShowUpdateMsg(context, "Update 5.0", sInfo);
					}
					break;
				}

				case 40:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Link to snowtam decoder fixed\n\n(Themes can be set at the setting menu)";
						ShowUpdateMsg(context, "Update 5.1", sInfo);
					}
					break;
				}
				case 41:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Layout and men changes";
						ShowUpdateMsg(context, "Update 5.2", sInfo);
					}
					break;
				}
				case 42:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						Update_42_durchfuehren(context);
						sInfo = "Changes at airport database";
						ShowUpdateMsg(context, "Update 5.3", sInfo);
					}
					break;
				}
				case 43:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Link for weather download updated";
						ShowUpdateMsg(context, "Update 5.4", sInfo);
					}
					break;
				}

				case 44:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "New: Filter for NOTAMs";
						ShowUpdateMsg(context, "Update 5.5", sInfo);
					}
					break;
				}

				case 45:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						// Copies the airport database from the app assets again, using the same
						// call as the step 42 and step 81 helpers.
						DB_Tool.DB_kopieren_Assest(context, DBCreator.DB_Path, DBCreator.DB_Name);
						sInfo = "Airport DB update";
						ShowUpdateMsg(context, "Update 5.6", sInfo);
					}
					break;
				}
				case 46:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "NOAA link updated";
						ShowUpdateMsg(context, "Update 5.7", sInfo);
					}
					break;
				}
				case 47:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Widget and US weather bug fixed";
						ShowUpdateMsg(context, "Update 5.8", sInfo);
					}
					break;
				}
				case 48:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "US weather updated";
						ShowUpdateMsg(context, "Update 5.9", sInfo);
					}
					break;
				}
				case 49:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Layout changes\n\nMenu options added to Setting button";
						ShowUpdateMsg(context, "Update 5.10", sInfo);
					}
					break;
				}
				case 50:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						DB_Tool.DB_kopieren_Assest(context, DBCreator.DB_Path, DBCreator.DB_Name);
						sInfo = "TAF Decoder:\n\nUTC - Local Time Indication";
						ShowUpdateMsg(context, "Update 5.11", sInfo);
					}
					break;
				}

				case 51:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Widget updated";
						ShowUpdateMsg(context, "Update 5.12", sInfo);
					}
					break;
				}

				case 52:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Bug at hightlight function fixed";
						ShowUpdateMsg(context, "Update 5.13", sInfo);
					}
					break;
				}

				case 53:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Metars are available again";
						ShowUpdateMsg(context, "Update 5.14", sInfo);
					}
					break;
				}

				case 54:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						// No text is assigned here: the dialog shows whatever sInfo last held, for
						// example step 53's text when step 53 also ran in this pass.
						ShowUpdateMsg(context, "Update 5.14", sInfo);
					}
					break;
				}

				case 55:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}

				case 56:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Notam Source 2 fixed";
						ShowUpdateMsg(context, "Update 5.16", sInfo);
					}
					break;
				}

				case 57:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "New Notam Sources\n\nBackground picture deleteable";
						ShowUpdateMsg(context, "Update 5.17", sInfo);
					}
					break;
				}

				case 58:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "New Notam Sources\n\nBackground picture deleteable";
					}
					break;
				}

				case 59:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "";
					}
					break;
				}

				case 61:
				{
					if (Update_auslesen(context, i) == false)
					{
						// Steps run in a fixed order: the airport copy first, then each target
						// directory is ensured before its file is copied, and the column insert
						// follows the notam copy so it changes the new file, not the old one.
						DB_Tool.DB_kopieren_Assest(context, DBCreator.DB_Path, DBCreator.DB_Name);

						// The true argument is passed so the target directory can be made
						// available before the copy that follows needs it.
						DiskTool.isDirectoryAvailable(NotamDB.GetDBPath(context), true);
						DiskTool.copyFile(NotamDB.GetDBPath_Alt() + NotamDB.DB_NAME, NotamDB.GetDBPath(context) + NotamDB.DB_NAME);
						// Adds the ISAKTUELL column as boolean to the notam table in the copied
						// database at the new path.
						DB_Tool.ColumnInsert(NotamDB.GetDBPath(context), NotamDB.DB_NAME, NotamDB.mTablename, NotamDB.ISAKTUELL, "boolean");
						DiskTool.isDirectoryAvailable(DBWeather.GetDBPath(context), true);
						DiskTool.copyFile(DBWeather.GetDBPath_Alt() + DBWeather.DB_NAME, DBWeather.GetDBPath(context) + DBWeather.DB_NAME);
						// Unlike most cases, the flag is set only after all copies succeed; if any
						// call throws, step 61 stays pending and the whole sequence runs again on
						// the next check.
						Update_registrieren(context, i);
						sInfo = "New Notam Filter function\n\nCrosswind limitation indicator";
						ShowUpdateMsg(context, "Update 5.20", sInfo);

					}
					break;
				}
				case 62:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}
				case 63:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}

				case 64:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}
				case 65:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Problems with widgets fixed (outdated message)";
						ShowUpdateMsg(context, "Update 5.24", sInfo);
					}
					break;
				}

				case 66:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}

				case 67:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						// Runs the crosswind state helper without a dialog.
						Update_67_durchfuehren(context);
					}
					break;
				}

				case 68:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Widget: Weather highlighting";
						ShowUpdateMsg(context, "Update 5.26", sInfo);
					}
					break;
				}

				case 69:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Widget: Weather highlighting";
					}
					break;
				}
				case 70:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "";
					}
					break;
				}

				case 71:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Widget update\n\nWidget now resizeable.\nLong click on widget to resize it.\n\n30 min widget removed";
						ShowUpdateMsg(context, "Update 5.30", sInfo);
					}
					break;
				}
				case 72:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Link to NOAA fixed. Weather reports available again.";
						ShowUpdateMsg(context, "Update 5.31", sInfo);
					}
					break;
				}
				case 73:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "TAF Link to NOAA fixed. TAF reports available again.";
						ShowUpdateMsg(context, "Update 5.32", sInfo);
						sInfo = "TAF Link to NOAA fixed. TAF reports available again.";
					}
					break;
				}
				case 74:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "TAF Link to NOAA fixed. TAF reports available again.";
						ShowUpdateMsg(context, "Update 5.33", sInfo);
						sInfo = "TAF Link to NOAA fixed. TAF reports available again.";
					}
					break;
				}

				case 75:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Updated to Android 9";
						ShowUpdateMsg(context, "Update 5.34", sInfo);
					}
					break;
				}
				case 77:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "HTML Layout for notams fixed";
						ShowUpdateMsg(context, "Update 5.35", sInfo);
					}
					break;
				}
				case 78:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Notam source 1 fixed and Radius option for enroute Notams added";
						ShowUpdateMsg(context, "Update 5.36", sInfo);
					}
					break;
				}
				case 79:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Notam source 2 not available anymore";
						ShowUpdateMsg(context, "Update 5.37", sInfo);
					}
					break;
				}
				case 80:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Broken link to weather server fixed";
						ShowUpdateMsg(context, "Update 5.38", sInfo);
					}
					break;
				}
				case 81:
				{
					if (Update_auslesen(context, i) == false)
					{
						// The database copy runs before the flag is set, so a failing copy leaves
						// step 81 pending for a retry.
						Update_81_durchfuehren(context);
						Update_registrieren(context, i);
						sInfo = "Airport database changed";
						ShowUpdateMsg(context, "Update 5.39", sInfo);
					}
					break;
				}
				case 84:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Unfortunately there are connection problems "
								+ "with the server. There problem should be solved until "
								+ "Wednesday. I'm very sorry.";
						ShowUpdateMsg(context, "Update 5.39", sInfo);
					}
					break;
				}
				case 85:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Notam source fixed. Notam should be downloadable again.";
						ShowUpdateMsg(context, "Update 5.40", sInfo);
					}
					break;
				}
				case 86:
				{
					Update_auslesen(context, i);
					break;
				}

				case 87:
				{
					break;
				}

				case 88:
				{
					if (Update_auslesen(context, i) == false)
					{
						// Step 88 runs the storage move in Update_87_durchfuehren before setting
						// its flag, so an exception during the move leaves step 88 pending.
						Update_87_durchfuehren(context);
						Update_registrieren(context, i);
						sInfo = "Due to storage policy of Android the weather "
								+ "and notam database will be moved to\n"
								+ "external storage\\android\\data\\europe.de.ftdevelop.aviationweather\\\n";
						ShowUpdateMsg(context, "Update 5.41", sInfo);
					}
					break;
				}

				case 89:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "https://www.aviationweather.gov/ is responding with an error code of 503. "
								+ "This means that the server is overloaded or down.\n"
								+ "\nThat is the reason why the query is working "
								+ "only temporarily and incomplete.";
						ShowUpdateMsg(context, "Update 5.41", sInfo);
					}
					break;
				}

				case 90:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Weather data should be working again without any problems.";
						ShowUpdateMsg(context, "Update 5.42", sInfo);
					}
					break;
				}

				case 91:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Problems with Favourite Page are fixed.";
						ShowUpdateMsg(context, "Update 5.43", sInfo);
					}
					break;
				}

				case 92:
				{
					if (Update_auslesen(context, i) == false)
					{
						sInfo = "";
						Update_registrieren(context, i);
					}
					break;
				}

				case 93:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Past hour bug fixed if no hour is inserted.";
						ShowUpdateMsg(context, "Update 5.44", sInfo);
					}
					break;
				}

				case 94:
				{
					if (Update_auslesen(context, i) == false)
					{
						sInfo = "";
						Update_registrieren(context, i);
					}
					break;
				}
				case 95:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Past reports are available again.";
						ShowUpdateMsg(context, "Update 5.46", sInfo);
					}
					break;
				}
				case 96:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "";
					}
					break;
				}
				case 97:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						// Prunes settings of widgets that no longer exist; the flag is already
						// set, so a failure here is not retried.
						Update_97_durchfuehren(context);
						sInfo = "Widget Update for Android 11 and above";
						ShowUpdateMsg(context, "Update 5.47", sInfo);
					}
					break;
				}

				case 98:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "NOAA changed download link temporarily because of a new layout";
						ShowUpdateMsg(context, "Update 5.49", sInfo);
					}
					break;
				}

				case 99:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "";
					}
					break;
				}

				case 100:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}
				case 101:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "NOAA changed the download link.\nFixed with this update.";
						ShowUpdateMsg(context, "Update 5.51", sInfo);
					}
					break;
				}
				case 102:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
					}
					break;
				}

				case 103:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Widget fixed for Android 14";
						ShowUpdateMsg(context, "Update 5.52", sInfo);
					}
					break;
				}

				case 107:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Link to NOAA fixed.\n\n"
								+ "FAA NOTAMs are no longer directly accessible. "
								+ "They can only be retrieved via a web browser. "
								+ "We are working on a solution to find a free source.";
						ShowUpdateMsg(context, "Update 5.53", sInfo);
					}
					break;
				}

				case 109:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Weather from favourite page fixed";
						ShowUpdateMsg(context, "Update 5.54", sInfo);
					}
					break;
				}
				case 110:
				{
					if (Update_auslesen(context, i) == false)
					{
						Update_registrieren(context, i);
						sInfo = "Notams available again.";
						ShowUpdateMsg(context, "Update 5.55", sInfo);
					}
					break;
				}


			}
		}
	}

	/**
	 * Dient dem Reseten des Updates.
	 *
	 * @param context
	 * @param aVersionsnummer
	 */
	public static void Update_reseten(Context context, int aVersionsnummer)
	{
		// Writing false has the same effect for Update_auslesen as an absent key: the step counts
		// as pending again and runs on the next pass if its number is at most the installed
		// versionCode and it has a case.
		SharedPreferences prefs = context.getSharedPreferences(Dateiname_Pref, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(Integer.toString(aVersionsnummer), false);
		editor.commit();
	}

	private static void ShowUpdateMsg(Context aContext, String aTitle, String aMessage)
	{
		// The DialogBox object is created and not kept; this method does nothing else, so any
		// display comes from the DialogBox constructor.
		new DialogBox(aContext, aTitle, aMessage);
	}

	//#########################################################################################################################################################################
	// Für Update notwendige Funktionen
	//#########################################################################################################################################################################

	// Lösche altes Airportdatei DB und lasse die Neue anlegen
	public static void Update_27_durchfuehren(Context context)
	{

		// Removes the airport database by name from the app's database storage so that the asset
		// copy below writes a fresh file.
		context.deleteDatabase(DBCreator.DB_Name);

		// Warte 2 Sekunden mit dem Kopieren
		try
		{
			// Blocks the calling thread for two seconds; an interruption is swallowed and the copy
			// still runs.
			Thread.sleep(2000);
		}
		catch (Exception ex)
		{
		}
		DB_Tool.DB_kopieren_Assest(context, DBCreator.DB_Path, DBCreator.DB_Name);

	}

	/**
	 * Opens the notam database at the old path and queries every row of its table; when the query
	 * fails or returns no rows, the database named NotamDB.DB_NAME is deleted through the context.
	 */
	private static void Update_31_durchfuehren(Context context)
	{
		// Notam Datenbank öffnen
		SQLiteDatabase aDatenbank = DB_Tool.Datenbank_oeffnen(NotamDB.GetDBPath_Alt(), NotamDB.DB_NAME);

		// Anfrage nach Einträgen
		String anfrage = "Select * from " + NotamDB.mTablename;
		Cursor cursor = null;
		try
		{
			// If Datenbank_oeffnen gives back null, the call here throws a NullPointerException,
			// which the catch absorbs, so cursor stays null and the delete branch below is taken.
			cursor = aDatenbank.rawQuery(anfrage, null); // rawQuery
		}
		catch (Exception e)
		{
		}

		// Wenn nichts vorhanden ist, lösche Datenbank zum wiederherstellen
		if (cursor == null || !cursor.moveToFirst())
		{
			context.deleteDatabase(NotamDB.DB_NAME);
		}
	}

	private static void Update_42_durchfuehren(Context context)
	{
		DB_Tool.DB_kopieren_Assest(context, DBCreator.DB_Path, DBCreator.DB_Name);
	}

	private static void Update_67_durchfuehren(Context context)
	{

		// Any state other than On is written out explicitly as Off through SetState; a state that
		// is already On is left untouched.
		if (CrossWindDetector.GetState() != StateTyp.On)
		{
			CrossWindDetector.SetState(context, StateTyp.Off);
		}
	}

	private static void Update_81_durchfuehren(Context context)
	{
		DB_Tool.DB_kopieren_Assest(context, DBCreator.DB_Path, DBCreator.DB_Name);
	}

	private static void Update_87_durchfuehren(Context context)
	{
		// Clears the old-directory setting in AviationWeather before the files are moved.
		AviationWeather.SetOldDirectory(context, false);
		// Each database is copied from the shared external storage path into the app-specific
		// external "Weather" or "Notam" directory before its source is deleted, so the data exists
		// at the new place before the old file goes.
		DiskTool.copyFile(Environment.getExternalStorageDirectory().toString() + DBWeather.DB_PATH + "/" + DBWeather.DB_NAME,
				context.getExternalFilesDir("Weather") + "//" + DBWeather.DB_NAME);
		DiskTool.deleteFileOrDirectory(Environment.getExternalStorageDirectory().toString() + DBWeather.DB_PATH + "/" + DBWeather.DB_NAME);
		DiskTool.copyFile(Environment.getExternalStorageDirectory().toString() + NotamDB.DB_PATH + "/" + NotamDB.DB_NAME,
				context.getExternalFilesDir("Notam") + "//" + NotamDB.DB_NAME);
		DiskTool.deleteFileOrDirectory(Environment.getExternalStorageDirectory().toString() + NotamDB.DB_PATH + "/" + NotamDB.DB_NAME);
		// The shared directory is removed last, after both database files have been moved out of
		// it.
		DiskTool.deleteDirectory(Environment.getExternalStorageDirectory().toString() + DBWeather.DB_DIRECTORY);
	}

	/**
	 * Collects widget IDs from the keys of the "ImagesWidgetPrefs" file; the result is never null
	 * and is empty when no key matches.
	 */
	private static ArrayList<String> GetWidgetIDs(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
		Map<String, ?> aList = prefs.getAll();

		String[] listkeys = aList.keySet().toArray(new String[0]);
		String[] aStrings;
		ArrayList<String> aIDs = new ArrayList<String>();

		for (int i = 0; i < listkeys.length; i++)
		{
			try
			{
				// Example: the key "UpdateRate-42" splits into "UpdateRate" and "42", adding "42",
				// while "Time_1-42" splits into "Time_1" and "42" and adds nothing, so each widget
				// is counted once through its UpdateRate key.
				aStrings = listkeys[i].split("-");

				// contains, not equals, is used, so any prefix that merely includes "UpdateRate"
				// also qualifies.
				if (aStrings[0].contains("UpdateRate"))
				{
					// A matching key without a dash has no second part; the resulting index
					// exception is caught and that key is skipped.
					aIDs.add(aStrings[1]);
				}
			}
			catch (Exception ex)
			{
			}

		}

		return aIDs;

	}

	/**
	 * For each widget ID found in the settings, asks AppWidgetManager whether the widget still
	 * exists and removes all of its per-widget keys when it does not.
	 */
	private static void Update_97_durchfuehren(Context context)
	{
		ArrayList<String> aIDs;

		aIDs = GetWidgetIDs(context);

		if (aIDs != null && aIDs.size() > 0)
		{
			for (int i = 0; i < aIDs.size(); i++)
			{
				// An ID that is not a valid integer becomes -1 through the fallback argument.
				int iD = Tools.ParseInt(aIDs.get(i), -1);
				// A null AppWidgetInfo means the manager knows no widget with this ID, so its
				// stored settings are treated as orphaned.
				if (AppWidgetManager.getInstance(context).getAppWidgetInfo(iD) == null)
				{
					Tools.a("Update 97: Loeschen Widget ID: " + iD);

					// This is the same file GetWidgetIDs read.
					SharedPreferences prefs = context.getSharedPreferences("ImagesWidgetPrefs", Context.MODE_PRIVATE);
					Editor editor = prefs.edit();
					// Each removed key uses the same "name-id" pattern that GetWidgetIDs splits on
					// the dash.
					editor.remove(String.format("UpdateRate-%d", iD));
					editor.remove(String.format("Time_1-%d", iD));
					editor.remove(String.format("Time_2-%d", iD));
					editor.remove(String.format("Aiport-%d", iD));
					editor.remove(String.format("Wetter-%d", iD));
					editor.remove(String.format("Textsize-%d", iD));
					editor.remove(String.format("Textcolor-%d", iD));
					editor.remove(String.format("Header-%d", iD));
					editor.remove(String.format("OldTaf-%d", iD));
					editor.remove(String.format("OldMetar-%d", iD));
					editor.remove(String.format("HighLighting-%d", iD));
					editor.remove(String.format("SPREFS_INSTALLING-%d", iD));
					editor.remove(String.format("OUTDATED-%d", iD));
					// All removals for one widget are written in a single synchronous commit.
					editor.commit();
				}
			}

		}
	}

}
