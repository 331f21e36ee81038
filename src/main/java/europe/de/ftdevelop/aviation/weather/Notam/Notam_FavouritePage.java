/*
 * Shows the headers of the saved NOTAM favourites in a plain ListView and turns a tap into a NOTAM
 * request. onCreate opens DBNotamFav once and fills mHeader through Liste_laden. Both click
 * listeners look up the header at the clicked position in mHeader, which backs the adapter. A tap
 * joins the favourite's airport codes and hands them to Notam_SettingPage; a long press deletes
 * the favourite after a Yes and reloads the list. The database stays open for the page's life and
 * is closed in onDestroy.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;

import java.util.ArrayList;

/**
 * Lists the NOTAM favourites that Notam_SettingPage saved in DBNotamFav; a pick fetches the
 * NOTAMs of its airports on Notam_SettingPage, a long press asks to delete it.
 */
public class Notam_FavouritePage extends Activity
{
	private DBNotamFav mDatenbank = null;
	/**
	 * This is the list the adapter shows, so a list position indexes it directly; Liste_laden
	 * rebuilds it in place.
	 */
	private ArrayList<String> mHeader = new ArrayList<String>();
	private ListView mListe = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);
		setTitle("Notam Favourites");

		mListe = new ListView(this);
		setContentView(mListe);

		mDatenbank = new DBNotamFav(this);
		Liste_laden();
		mListe.setOnItemClickListener((parent, view, position, id) -> Notams_holen(mHeader.get(position)));
		mListe.setOnItemLongClickListener((parent, view, position, id) -> {
			Fav_Loeschen_Dialog(mHeader.get(position));
			return true;
		});
	}

	private void Liste_laden()
	{
		// Cleared first so that a reload after a delete does not append the old headers a second
		// time.
		mHeader.clear();
		Cursor cursor = mDatenbank.getHeader(true);
		// The null check leaves the list empty when the query gives no cursor.
		while (cursor != null && cursor.moveToNext())
		{
			mHeader.add(DB_Tool.getString(cursor, DBNotamFav.KEY_HEADER));
		}

		mListe.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mHeader));
	}

	private void Fav_Loeschen_Dialog(final String aHeader)
	{
		new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Attention", "Do you want to delete this Favourite?\n\n" + aHeader, () -> {
			DBNotamFav.Delete(this, aHeader);
			Liste_laden();
		});
	}

	private void Notams_holen(String Header)
	{
		StringBuilder Airports = new StringBuilder();
		Cursor cursor = mDatenbank.getEntries(Header, true);
		while (cursor != null && cursor.moveToNext())
		{
			// The separator goes only between codes, so entries "ABCD" and "EFGH" give
			// "ABCD,EFGH", and a single entry gives no comma.
			if (Airports.length() > 0)
			{
				Airports.append(",");
			}
			Airports.append(DB_Tool.getString(cursor, DBNotamFav.KEY_CODE));
		}

		Intent intent = new Intent(this, Notam_SettingPage.class);
		intent.setAction(Notam_SettingPage.ACTION_GET_NOTAM);
		intent.putExtra("Airports", Airports.toString());
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		// Closed only here because the list listeners above use the database for the whole
		// lifetime of the page.
		mDatenbank.close();
		super.onDestroy();
	}
}
