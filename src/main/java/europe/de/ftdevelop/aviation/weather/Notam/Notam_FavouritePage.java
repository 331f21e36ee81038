package europe.de.ftdevelop.aviation.weather.Notam;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.DB_Tool;

import java.util.ArrayList;

/**
 * Lists the NOTAM favourites that Notam_SettingPage saved in DBNotamFav; a pick fetches the
 * NOTAMs of its airports on Notam_SettingPage.
 */
public class Notam_FavouritePage extends Activity
{
	private DBNotamFav mDatenbank = null;
	private ArrayList<String> mHeader = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Theme.ShowTheme(this);
		setTitle("Notam Favourites");

		ListView Liste = new ListView(this);
		setContentView(Liste);

		mDatenbank = new DBNotamFav(this);
		Cursor cursor = mDatenbank.getHeader(true);
		while (cursor != null && cursor.moveToNext())
		{
			mHeader.add(DB_Tool.getString(cursor, DBNotamFav.KEY_HEADER));
		}

		Liste.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mHeader));
		Liste.setOnItemClickListener((parent, view, position, id) -> Notams_holen(mHeader.get(position)));
	}

	private void Notams_holen(String Header)
	{
		StringBuilder Airports = new StringBuilder();
		Cursor cursor = mDatenbank.getEntries(Header, true);
		while (cursor != null && cursor.moveToNext())
		{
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
		mDatenbank.close();
		super.onDestroy();
	}
}
