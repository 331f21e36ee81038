/*
 * Activity that lists logged texts from DBLogcat for one app at a time, chosen in a spinner, and
 * lets the user delete that app's entries from the options menu. Every reload goes through
 * TabelleAbfragen, which first closes the previous cursor and its database and then sets a new
 * CursorAdapter on the list. onDestroy closes the last cursor the same way.
 */
package europe.de.ftdevelop.aviation.weather;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import europe.de.ftdevelop.toolbox.DB_Tool;
import europe.de.ftdevelop.toolbox.DialogBox;

 public class DBLogcatViewer extends Activity
 {
  private ListView mTabelle = null;
  private Spinner mFilterSpinner = null;

  @Override
  public void onCreate(Bundle savedInstanceState)
   {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logcatviewer);
    
    mTabelle = (ListView) findViewById(R.id.logcatviewer_tabelle_listview);
    
    // The App name constants from DBLogcat, used directly as the filter value.
    String[] mArray = {DBLogcat.App_Weather,DBLogcat.App_Solar};
    
    mFilterSpinner = (Spinner) findViewById(R.id.logcatviewer_filter_spinner);
    mFilterSpinner.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mArray));
    // Each selection reloads the list for the chosen app.
    mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
       {

        @Override
        public void onItemSelected(AdapterView<?> pParent, View pView, int pPosition,  long pId) 
         {
          TabelleAbfragen();         
         }

        @Override
        public void onNothingSelected(AdapterView<?> pParent) {}
         
       });
    
    // Loads the list for the spinner's initial selection, the first app.
    TabelleAbfragen();
   }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu pMenu)
   {
    boolean mExecuted = super.onPrepareOptionsMenu(pMenu);
    // Clearing first keeps the Delete item from being added again each time the menu is prepared.
    pMenu.clear();
   
    
    // Item id 200 is the value onOptionsItemSelected checks for.
    pMenu.add(0, 200, 0, "Delete");
    
    return mExecuted;
   } 
 
 
 
  @Override
  public boolean onOptionsItemSelected(MenuItem pItem)
   {
    boolean mExecuted = super.onOptionsItemSelected(pItem);
    
    if (pItem.getItemId() == 200)
     {
      DeleteDialog();
     }
    
    return mExecuted;   
   }
  
  private void DeleteDialog()
   {
	new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Information", "Delete?", new DialogBox.OnOkButtonListener() 
    {
        @Override
        public void OnOkButton_Listener() 
         {
          // Removes every row for the selected app, then reloads so the list shows the result.
          DBLogcat.Delete(DBLogcatViewer.this, mFilterSpinner.getSelectedItem().toString());
          TabelleAbfragen();  
         }
    });
   }
  
  @Override
  protected void onDestroy()
   {
    super.onDestroy();
    CursorSchliessen();
   }

  private void TabelleAbfragen()
   {
    CursorSchliessen();
    // The empty log text means only the app filter applies.
    Cursor mCursor = DBLogcat.Read(this, mFilterSpinner.getSelectedItem().toString(), "");
    mTableview mTable = new mTableview(this, mCursor);
    mTabelle.setAdapter(mTable);
   }

  // Closes the listed cursor and the database that DBLogcat.Read opened for it.
  private void CursorSchliessen()
   {
    // Skips when no adapter is set yet, as on the first load, or when Read returned null.
    if (mTabelle.getAdapter() != null && ((CursorAdapter) mTabelle.getAdapter()).getCursor() != null)
     {
      // The database must be closed here because DBLogcat.Read leaves it open for this cursor.
      SQLiteCursor mCursor = (SQLiteCursor) ((CursorAdapter) mTabelle.getAdapter()).getCursor();
      mCursor.close();
      mCursor.getDatabase().close();
     }
   }
   
  private class mTableview extends CursorAdapter
   {
    public mTableview(Context pContext,Cursor pCursor)
     {
      // Flag 0 turns off automatic requery and content observing, so the list changes only through
      // TabelleAbfragen.
      super(pContext, pCursor,0);
     }
	     
     @Override
     public void bindView(View pView, Context pContext, Cursor pCursor)
      {
       LinearLayout mLine = (LinearLayout) pView;
       TextView mtext1 = (TextView) mLine.findViewById(R.id.logvieweritem_text1);
       // Each row shows only the log text column; time and app are not displayed.
       mtext1.setText(DB_Tool.getString(pCursor, DBLogcat.LogText));
      }
       
      @Override
      public View newView(Context pContext, Cursor pCursor, ViewGroup pParent)
       {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mLineView = mLayoutInflater.inflate(R.layout.logcatvieweritem,null);
        return mLineView;
       }
    }
  }
