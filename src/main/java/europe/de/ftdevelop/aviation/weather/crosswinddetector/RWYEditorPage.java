/*
 * Shows the runways whose Excluded column is 1 and lets the user clear that flag again. onCreate
 * opens the airport database into mDatabase and fills the list through Tabelle_laden.
 * Tabelle_laden runs again after every edit of the filter field and after every un-exclusion. A
 * long press on a row passes the row's _id and its "Code Orientation" text to DeleteDialog.
 * Confirming runs an UPDATE through DBCreator.ExecuteRAW, which opens its own handle, and then
 * reloads the list from mDatabase.
 */
package europe.de.ftdevelop.aviation.weather.crosswinddetector;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.aviation.weather.database.DBCreator;
import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;

public class RWYEditorPage extends Activity
{
	
	private ListView			mTabelle						= null;
	private EditText			mFilterEdit					= null;
	private SQLiteDatabase		mDatabase 					= null;
	private Cursor				mCursor						= null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Theme.ShowTheme(this);
		
		setContentView(R.layout.runwayeditorpage);

		//Stellt initial für ListView ein ChoiceMode auf Multiple
		mFilterEdit = (EditText) findViewById(R.id.RunwayEditorPage_Filter_EditText);
		// Reloading in afterTextChanged makes the list follow every keystroke, including deleting
		// back to an empty filter, which shows all excluded runways again.
		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				Tabelle_laden();
			}	
		});
		
		mTabelle = (ListView) findViewById(R.id.RunwayEditorPage_Tabelle_ListView);
		mTabelle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		// mDatabase must be set before Tabelle_laden because the query runs on it; the text
		// listener above only fires on later user edits, so mTabelle is already assigned by then.
		mDatabase = DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name);
		Tabelle_laden();
	
	}
	
	
	/**
	 * aNummer is the row's _id and aText the row label; only the OK listener is given, so the
	 * update happens only when that button fires.
	 */
	private void DeleteDialog(final int aNummer,final String aText)
	{
		final String aMessage = "Do you want to add this runway?\n\n" + aText;
		new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Information",aMessage, new DialogBox.OnOkButtonListener() {
			
			@Override
			public void OnOkButton_Listener() 
			{
				DeleteFromExcluded(aNummer, aText);
			}
		});
	}
	
	private void DeleteFromExcluded(int ID, String aText)
	{
		// Setting Excluded to 0 drops the row from this list, because Tabelle_laden selects only
		// Excluded=1 rows; the ID goes into the SQL text as a plain number.
		DBCreator.ExecuteRAW(ID, "Update " + DBCreator.mTablename_RWY + " set " + DBCreator.EXCLUDED + "=0 where (" + DBCreator.ID + "=" + String.valueOf(ID) + ")");
		Tabelle_laden();
	}
	
	private void Tabelle_laden()
	{
		// Returns without touching the list when the database cannot be opened; the query itself
		// still runs on the mDatabase from onCreate.
		if (DB_Tool.DatabaseIsNotOpen(DB_Tool.Datenbank_oeffnen(DBCreator.DB_Path, DBCreator.DB_Name)))
		{
			return;
		}
		
		// Any failure, including a null mDatabase, ends in the catch and leaves the previous list
		// and title in place.
		try
		{
			String aLike = "Select * from " + DBCreator.mTablename_RWY + " where (" + DBCreator.EXCLUDED + "=1)";
			String [] aArgs = null;
			if (mFilterEdit.getText().toString().length() > 0)
			{
				// The closing parenthesis lets "and(" follow without a space. Example: the filter
				// "ED" gives the argument "%ED%", so any Code containing ED matches; the text is
				// bound as a parameter, so quotes typed in the filter do not change the SQL.
				aLike = aLike + "and(" + DBCreator.CODE +" like ?)";
				aArgs = new String[] { "%" + mFilterEdit.getText().toString() + "%" };
			}
		    mCursor = mDatabase.rawQuery(aLike, aArgs);

			if (mCursor == null){return;}
			setTitle("Excluded runways (" + String.valueOf(mCursor.getCount()) + ")");
			// A new adapter is built on each reload, and the title count comes from the same
			// cursor, so both match the current filter.
			mTabelle.setAdapter(new MTabellenAdapter(this, mCursor) );
		}
		catch (Exception e) { return;}
		
	}

	
	
	//################################################################################################
	//Adapter für ListView
		
	private class MTabellenAdapter extends CursorAdapter
	{
		
		public MTabellenAdapter(Context context, Cursor c)
		{
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) 
		{
			//Code aus Datenbank Spalte
			TextView aAirportCode = (TextView) view.findViewById(R.id.RunwayEditorPage_ListItem_AirportCode);
			aAirportCode.setText(DB_Tool.getString(cursor, DBCreator.CODE) + " " + DB_Tool.getString(cursor, DBCreator.ORIENT) );
			// The _id is kept as an Integer tag so that the long-click handler can read it back
			// without another query.
			aAirportCode.setTag(DB_Tool.getInt(cursor, DBCreator.ID));
		
			LinearLayout aLayout = (LinearLayout) view.findViewById(R.id.RunwayEditorPage_ListItem_MainLayout);
			aLayout.setOnLongClickListener(new View.OnLongClickListener() 
			{
				@Override
				public boolean onLongClick(View v) 
				{
					try
					{
						TextView aTextView = (TextView) v.findViewById(R.id.RunwayEditorPage_ListItem_AirportCode);
						// A missing tag or a missing text field throws here and is swallowed, so
						// the long press then does nothing.
						int aNummer = (Integer) aTextView.getTag();
						String aText = aTextView.getText().toString();
						DeleteDialog(aNummer, aText);
					}
					catch (Exception e) {}
					
					// Returning true consumes the long press, so no normal click follows.
					return true;
				}
			});
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			 final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 // The inflated row is filled by bindView, which also attaches the long-click
			 // listener.
			 return inflater.inflate(R.layout.runwayeditorpage_listitem, null);
		}
		
	}


}
