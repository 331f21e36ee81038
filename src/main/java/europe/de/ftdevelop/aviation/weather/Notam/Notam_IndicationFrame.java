/*
 * Shows the NOTAM texts of one tab as a list or as an HTML page, and lets the user save, export,
 * copy, mail, decode or delete them. onCreateView reads the serialized result lists and the mode
 * from the fragment arguments, then wires the buttons. NotamsAnzeigen runs on each onResume and
 * each filter change: it rebuilds mListe from the entry at mAktuellePosition, updates the host's
 * title, renders HTML and shows either the ListView or the WebView. Saving runs on a worker thread
 * that writes every result list to NotamDB. The worker reports back through the static
 * notam_handler, which dismisses the progress dialog and shows failure toasts. Several fields are
 * static, so every instance of the fragment shares them.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.aviation.weather.WeatherNotamTabHostNew;
import europe.de.ftdevelop.aviation.weather.Weather_HighLight;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.DiskTool;
import europe.de.ftdevelop.toolbox.InputBox;
import europe.de.ftdevelop.toolbox.MenuTools;
import europe.de.ftdevelop.toolbox.SelectionPicker;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.TextSizePicker;
import europe.de.ftdevelop.toolbox.TextStylePicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The same instance serves two modes, chosen by the INTENT argument: fresh results opened from a
 * tab host, or NOTAMs read back from storage.
 */
public class Notam_IndicationFrame extends Fragment{

	/**
	 * Decides which host activity class NotamsAnzeigen casts to when it updates the tab title.
	 */
	private static boolean mCalledFromNotamTabHost = false;
	/**
	 * Static so the static notam_handler can dismiss it. It is created in Notams_speichern_Thread
	 * and dismissed on a message whose arg1 is -1.
	 */
	private static ProgressDialog mProgressDialog = null;
	/**
	 * Static because the static Toast_Runable and the worker thread need a context. It is set
	 * first thing in onCreateView.
	 */
	private static Context mContext = null;
	/**
	 * One entry per tab of the host. mAktuellePosition selects the entry this fragment shows.
	 */
	private ArrayList<NotamResultListe> mNotamResult_Liste = null;
	/**
	 * The texts currently displayed. The list adapter receives this same list object, so
	 * rebuilding it changes what the rows show.
	 */
	private ArrayList<String> mListe = new ArrayList<String>();
	/**
	 * Airport codes of all result lists; null or empty codes are skipped. Used for the "saved"
	 * toast and for "delete all".
	 */
	private ArrayList<String> mSelectedCodes = new ArrayList<String>();
	private String mHTMLText = "";
	
	public enum ActualView 
	{
		NormalView, WebView  
	}
	
	private RelativeLayout mMainLayout = null;
	private LinearLayout Tabellen_Layout = null;
	private LinearLayout WebView_Layout = null;
	private LinearLayout Normal_Layout = null;
	private LinearLayout Recall_Layout = null;
	private ListView mTabelle = null; 
	private WebView mWebview = null;
	private Button mChangeViewButton = null;
	private Button SnowtamCheck_Button = null;
	private Button mSaveButton = null;
	private CheckBox mAktiveCheckBox = null;
	private CheckBox mOnlyUnreadCheckBox = null;
	
	private MenuTools menutools = null;
	private TextView TabelleItem_View = null;
	private String mAktuellerAirport = "";
	/**
	 * Index into mNotamResult_Liste, read from the "ActualPosition" argument. It stays -1 when
	 * that argument is absent.
	 */
	private int mAktuellePosition = -1;

	private boolean mAutoSave = false;
	
	/**
	 * The arg1 value that notam_handler treats as a save failure.
	 */
	private static int mMessage_Failure = 2;

	private String Dateiname_Textstyle = "NotamIndication_Textstyle";
	private ArrayList<String> Snowtam_ApCodes_Liste = new ArrayList<String>();
	
	/**
	 * Current display mode. It starts from the "WebView" argument, WebView_setzen and
	 * Tabelle_setzen rewrite it, and NotamsAnzeigen and ChangeView read it. Being static, it
	 * carries over to the next instance.
	 */
	private static boolean mAsWebView = false;
	
	/**
	 * Key of the mode string in the arguments. Its value is one of the two ACTION constants below.
	 */
	public static String INTENT = "MODE";
	public static String ACTION_FROM_TABHOST = "ACTION_FROM_TABHOST";
	public static String ACTION_STORED_NOTAMS = "ACTION_STORED_NOTAMS";
	
	protected static Handler SetTitleHandler = null;
	
	// Runnable to display a toast when executed from the handler
	private static String mToast_Failure_Text = "Failure during saving. (1) could not be saved.";

	/**
	 * Shows mToast_Failure_Text. It is posted by notam_handler rather than run directly.
	 */
	private static Runnable Toast_Runable = new Runnable()
	{
		public void run()
		{
			Toast.makeText(mContext, mToast_Failure_Text, Toast.LENGTH_SHORT).show();
		}
	};
	
	
	// Handler
	private static Handler notam_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// arg1 -1 arrives at the end of each Notams_speichern call and when the list to save
			// is null. arg1 1, sent once per inserted NOTAM, has no branch here.
			if ( msg.arg1 == -1 )
			{
				mProgressDialog.dismiss();
			}
			if(msg.arg1 == mMessage_Failure )
			{
				mToast_Failure_Text = mToast_Failure_Text.replace("(1)" , String.valueOf(msg.arg2) );
				// Posting runs the toast after handleMessage returns, on this handler's looper.
				notam_handler.post( Toast_Runable );
			}
		}
	};
	
	String Notam_Director = "/AviationApps/AviationWeather/Notams";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Assigned before anything else because every helper below, and the static toast code,
		// uses mContext.
		mContext = container.getContext();
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// An off-screen TextView that only carries the chosen text style. MenuTools edits it, and
		// the adapter copies its color, size and typeface onto each row.
		TabelleItem_View = new TextView( mContext );
		menutools = new MenuTools( mContext , new TextView[] { TabelleItem_View} , null , null );
        
        // Without this, onCreateOptionsMenu is not called for the fragment.
        setHasOptionsMenu( true );
		
		mMainLayout = (RelativeLayout)inflater.inflate(R.layout.notam_indication_layout, null );
		
		try
		{
			// The values are read only when the nested "NotamIndication" bundle exists. Any
			// exception is swallowed, leaving the field defaults in place.
			if( getArguments() != null)
			{
				if( getArguments().getBundle("NotamIndication") != null )
				{
					mAktuellePosition =  getArguments().getInt("ActualPosition", -1);
					mAktuellerAirport =  getArguments().getString("ActualAirport"); 
					mAsWebView =  getArguments().getBoolean("WebView"); 
					
					mCalledFromNotamTabHost = getArguments().getBoolean( "CalledFromNotamTabHost" );
					mNotamResult_Liste = (ArrayList<NotamResultListe>)getArguments().getBundle("NotamIndication").getSerializable("NotamResults");
					mAutoSave =  getArguments().getBoolean("AutoSave"); 
					
					Liste_kopieren_Neu();
				}
			}
		}
		catch(Exception ex){}

		// Runs after the arguments are read. It returns early when there are no result lists.
		SelectedCode_Liste_erstellen();
		
		Normal_Layout = (LinearLayout) mMainLayout.findViewById( R.id.Notam_Indication_Normal_Layout );
		Recall_Layout = (LinearLayout) mMainLayout.findViewById( R.id.Notam_Indication_Recall_Layout );
		
		mAktiveCheckBox = (CheckBox) mMainLayout.findViewById( R.id.Notam_Indication_ActiveNotam_CheckBox );
		// Hidden by default and shown only in stored mode. Toggling it redraws through
		// NotamsAnzeigen.
		mAktiveCheckBox.setVisibility( View.GONE );
		mAktiveCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				NotamsAnzeigen();
			}
		});
		
		SnowtamCheck_Button = (Button)mMainLayout.findViewById(R.id.Notam_Indication_SnowtamCheck_Button);
		
		// With a theme set, the button text shrinks by 5 pixels; for example, 30 px becomes 25 px.
		if( Theme.mThemeTyp != null )
		{
			SnowtamCheck_Button.setTextSize( TypedValue.COMPLEX_UNIT_PX, SnowtamCheck_Button.getTextSize() - 5 );
		}
		
		SnowtamCheck_Button.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) 
			{
				SnowtamCheck();
			}
		
		});
		
		mSaveButton = (Button)mMainLayout.findViewById(R.id.Notam_Indication_Save_Button);
		mSaveButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) 
			{
				Notams_speichern_Thread( mListe );
			}
		});		
		
		// Besides filtering, the visibility of this box selects the list builder in
		// NotamsAnzeigen: visible means fresh results, gone means stored NOTAMs.
		mOnlyUnreadCheckBox = (CheckBox)mMainLayout.findViewById(R.id.Notam_Indication_OnlyUnread_CheckBox);
		mOnlyUnreadCheckBox.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				NotamsAnzeigen();			
			}
		});
		
		mChangeViewButton = (Button)mMainLayout.findViewById(R.id.Notam_Indication_ChangeView_Button);
		
		if( Theme.mThemeTyp != null )
		{
			mChangeViewButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, mChangeViewButton.getTextSize() - 5 );
		}
		
		mChangeViewButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick( View v ) 
			{
				ChangeView();
			}
		});
		
		Tabellen_Layout = (LinearLayout)mMainLayout.findViewById(R.id.Notam_Indication_Tabellen_Layout);
		WebView_Layout = (LinearLayout)mMainLayout.findViewById(R.id.Notam_Indication_WebView_Layout);
		
		mTabelle = (ListView)mMainLayout.findViewById( R.id.Notam_Indication_Tabelle_Listview );
		// Row TextViews have their own long-click handler, set in Tabellenadapter.getView.
		mTabelle.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Tabelle_ItemSelected_Menu( parent );
				return false;
			}
		});
		
		// The style view and MenuTools are created again here. Textstyle_laden below loads the
		// saved style onto this second instance, which the adapter and menu then use.
		TabelleItem_View = new TextView( mContext );
		menutools = new MenuTools( mContext , new TextView[] { TabelleItem_View} , null , null );
        
        Textstyle_laden();

		// Built in code and added to WebView_Layout. It starts with zoom controls and JavaScript
		// enabled.
		mWebview = new WebView( mContext );
		mWebview.setLayoutParams( new ViewGroup.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT ));
		
		mWebview.getSettings().setBuiltInZoomControls( true );
		mWebview.getSettings().setJavaScriptEnabled( true );
		WebView_Layout.addView( mWebview );	
		
		// Both modes show Normal_Layout. Stored mode also hides Save and the unread filter and
		// shows the active filter. Hiding the unread box is what switches NotamsAnzeigen to
		// Liste_kopieren_Gespeicherte.
		String mode = getArguments().getString( INTENT );

		if( mode.equals( ACTION_FROM_TABHOST ) )
		{
			Normal_Layout.setVisibility( View.VISIBLE );
			Recall_Layout.setVisibility( View.GONE );
		}
		if( mode.equals( ACTION_STORED_NOTAMS ) )
		{
			Normal_Layout.setVisibility( View.VISIBLE );
			Recall_Layout.setVisibility( View.GONE );
			
			mSaveButton.setVisibility( View.GONE );
			mAktiveCheckBox.setVisibility( View.VISIBLE );
			mOnlyUnreadCheckBox.setVisibility( View.GONE );
		}
		
		return mMainLayout;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Redraws whenever the fragment becomes visible again, so filter and database changes show
		// up.
		NotamsAnzeigen();
	}
	
	/**
	 * Lets the host force a redraw.
	 */
	public void Update()
	{
		NotamsAnzeigen();
	}
	
	/*
	 * Indicates the notams at the actual position (Tab)
	 * in the actual view (WebView or ListView)
	 */
	private void NotamsAnzeigen()
	{
		// Only the tab-host mode shows the unread filter, so its visibility tells the two modes
		// apart.
		if( mOnlyUnreadCheckBox.getVisibility() == View.VISIBLE )
		{
			Liste_kopieren_Neu();
		}
		else
		{
			Liste_kopieren_Gespeicherte();
		}
		
		try
		{
			// The count includes any placeholder line. With no unread NOTAMs, mListe holds one
			// explanatory text, so the title shows 1. A host of a different class throws here, and
			// the exception is swallowed.
			if( mCalledFromNotamTabHost )
			{
				((Notam_Indication_TabhostNew)getActivity() ).ChangeTitle( mAktuellePosition , mListe.size() );	
			}
			else
			{
				((WeatherNotamTabHostNew)getActivity() ).ChangeTitle( mAktuellePosition , mListe.size() );	
			}
		}
		catch(Exception ex){}
		
		// Get the notams for the aktual airport as a html page (webview)
		mHTMLText = Tabelle_erstellen_Einfach( mListe , mAktuellerAirport );
		
		// The HTML is built even for list view, so ChangeView can switch to the web view without
		// rebuilding it.
		if( mAsWebView )
		{
			WebView_setzen();	
		}
		else
		{
			Tabelle_setzen();
		}
		
	}
	
	/*
	 * Loads the textstyle for all textviews (in blocks)
	 */
	private void Textstyle_laden()
	{
		// Textstyle laden
		SharedPreferences Preferences = mContext.getSharedPreferences( Dateiname_Textstyle, Context.MODE_PRIVATE );
		// Without saved preferences, the defaults are the view's current color, size 15 and normal
		// style.
		Tools.Load_TextProperty( Preferences	, 
								new TextView[] { TabelleItem_View }	, 
								TabelleItem_View.getTextColors().getDefaultColor()				, 	
								15 																, 
								TextStylePicker.NORMAL );
		
	}

	/*
	 * Saves the textstyle of the table items
	 */
	private void Textstyle_speichern()
	{
		// Writes to the same preferences file that Textstyle_laden reads.
		Tools.Save_TextProperty( mContext , 
								mContext.getSharedPreferences( Dateiname_Textstyle ,
								Context.MODE_PRIVATE ) 	, 
								new TextView [] 
								{ TabelleItem_View } 	);
		
	}

	
	/*
	 * Checks if the actual notam has been read
	 */
	private boolean NotamIsGelesen( NotamDB db , String NotamText )
	{
		// "Read" means the exact text is already in NotamDB, which happens once the user has saved
		// it.
		return db.NotamAlreadyStored( NotamText );
	}
	
	/*
	 * Copy all new notams fo the calling
	 * aktual tab in a seperate array for adapter
	 */
	private void Liste_kopieren_Neu()
	{
		// Each text gets "<br/>" turned into newlines before use; for example, "A<br/>B" becomes
		// "A\nB". With the unread filter checked, texts already in the database are dropped. A
		// fresh NotamDB is opened and closed on each call.
		mListe.clear();
		
		String NotamText = "";
	
		NotamDB db = new NotamDB( mContext );
		
		for( int i = 0 ; i < mNotamResult_Liste.get(mAktuellePosition).getNotamCount() ; i ++ )
		{
			NotamText = mNotamResult_Liste.get(mAktuellePosition).getNotam( i ).GetText().replace("<br/>", "\n");
			
			if( mOnlyUnreadCheckBox.isChecked() )
			{
				if( mOnlyUnreadCheckBox.isChecked() && !NotamIsGelesen( db , NotamText ) )
				{
					mListe.add( NotamText );
				}
			}
			else
			{
				mListe.add( NotamText );
			}
		}
		
		// The placeholder is added only in tab-host mode, and only when the filter left nothing.
		if( mOnlyUnreadCheckBox.getVisibility() == View.VISIBLE )
		{
			if( mListe.size() == 0 )
			{
				mListe.add( "There is no new notam since the last query." );
			}	
		}
		
		db.close();
	}
	
	/**
	 * Takes every NOTAM of the tab, or only those whose IsActive() is true when the active filter
	 * is checked. Texts get the same "<br/>" to newline conversion.
	 */
	private void Liste_kopieren_Gespeicherte()
	{
		mListe.clear();
		String NotamText = "";
		
		for( int i = 0 ; i < mNotamResult_Liste.get(mAktuellePosition).getNotamCount() ; i ++ )
		{
			boolean IsActive = mNotamResult_Liste.get(mAktuellePosition).getNotam( i ).IsActive();
			
			if( mAktiveCheckBox.isChecked() )
			{
				if( mAktiveCheckBox.isChecked() && IsActive )
				{
					NotamText = mNotamResult_Liste.get(mAktuellePosition).getNotam( i ).GetText().replace("<br/>", "\n");					
					mListe.add( NotamText );
				}
			}
			else
			{
				NotamText = mNotamResult_Liste.get(mAktuellePosition).getNotam( i ).GetText().replace("<br/>", "\n");
				mListe.add( NotamText );
			}
		}
		
		// Only stored mode shows this box, so the hint appears only there when the filter leaves
		// nothing.
		if( mAktiveCheckBox.getVisibility() == View.VISIBLE )
		{
			if( mListe.size() == 0 )
			{
				mListe.add( "You may have to reload the notams due to the new function." );
			}	
		}
	}

	/**
	 * Skips entries whose mAirport is null or empty. When there are no result lists, the old codes
	 * stay in place.
	 */
	private void SelectedCode_Liste_erstellen()
	{
		if( Tools.isLengthOrNulll( mNotamResult_Liste ) )
		{
			return;
		}
		
		mSelectedCodes.clear();
		
		for( int i = 0 ; i < mNotamResult_Liste.size() ; i ++ )
		{
			String Aktuell = mNotamResult_Liste.get( i ).mAirport;
			
			if( !Tools.isLengthOrNulll( Aktuell ) )
			{
				mSelectedCodes.add( Aktuell );	
			}
		}
	}
	
	/*
	 * Check for Notams that contains the string SNOWTAM
	 * and indicates their airports
	 */
	private void SnowtamCheck()
	{
		// An entry between two empty entries is taken as the airport code for the entries after
		// it. For example, in ["", "EDDF", "", "SNOWTAM .."], step 0 sets the airport to "EDDF"
		// and step 3 records it. The bound i < size-2 keeps i+2 in range. This reassigns
		// mAktuellerAirport, which the HTML header and the delete menu also use.
		for( int i = 0 ; i < mListe.size() ; i ++ )
		{
			if( i < mListe.size() - 2 )
			{
				if( mListe.get(i).length() == 0 &&
					mListe.get(i+2).length() == 0 )
				{
					try
					{
						mAktuellerAirport = mListe.get( i + 1 );
					}
					catch(Exception ex){}
				}
			}
			if( mListe.get(i).toUpperCase( Tools.GetLocale( mContext )).contains("SNOWTAM") )
			{
				// The code is added only when Tools.in_Liste_vorhanden reports it absent. The list
				// is never cleared, so codes from earlier presses remain.
				if( Tools.in_Liste_vorhanden( Snowtam_ApCodes_Liste, mAktuellerAirport ) == false )
				{
					Snowtam_ApCodes_Liste.add( mAktuellerAirport );	
				}
			}
		}
		
		SnowtamCheck_DialogBox();
	}
	
	/*
	 * Indicates a dialog that shows the
	 * airports with notams that contains the string SNOWTAM
	 */
	private void SnowtamCheck_DialogBox()
	{
		new DialogBox( 	mContext						, 
						"Snowtams present for" 			, 
						"(Select resp. snowtam to decode)\n\n" 		+ 
						Tools.ArrayList_to_String( Snowtam_ApCodes_Liste ) );
	}
	
	private void Delete_Notam_Dialog( final View view )
	{
		new DialogBox( mContext, DialogBox.ButtonTyp.YesNO, "Information", 
				"Do you want to delete this notam", new DialogBox.OnOkButtonListener(){

					@Override
					public void OnOkButton_Listener() 
					{
						Delete_Items( view );
					}
				} );
	}
	
	/*
	 * Indicates a selection menu for the listview
	 */
	private void Tabelle_ItemSelected_Menu( View view )
	{
		// The view is cast to TextView, and a failed cast is swallowed. "Decode Snowtam" is
		// offered only when the upper-cased text contains SNOWTAM.
		if( view == null )
		{
			return;
		}
		
		ArrayList<String> List = new ArrayList<String>();
		List.add( "Copy to clipboard"		);
		List.add( "Send as email"			);
		
		try
		{
			if( ((TextView) view).getText().toString().toUpperCase( Tools.GetLocale( mContext )).contains("SNOWTAM") )
			{
				List.add( "Decode Snowtam"	);
			}
			
			Tabelle_Selection_Picker( view , List.toArray( new String[] { } ) );	
		}
		catch(Exception ex){}
	}
	
	/*
	 * Inits the listview with the notam adapter
	 */
	private void Tabelle_laden()
	{
		// An empty list gets a placeholder row, so the list is never blank. The adapter gets
		// mListe itself, not a copy.
		if( mListe == null || mListe.size() == 0 )
		{
			mListe.add( "Not notams available" );
		}
		
		mTabelle.setAdapter( new Tabellenadapter( mContext , mListe  ));			
	}
	
	/*
	 * Indicates a selection picker for the listview
	 */
	private void Tabelle_Selection_Picker( View v, String[] Liste )
	{
		// The row text includes the blank lines that getView adds around each NOTAM, so copy, mail
		// and decode all receive them.
		final String ThisNotamText = ((TextView) v).getText().toString();
		
		new SelectionPicker( 	mContext				, 
								SelectionPicker.ItemTyp.NormalItem							, 
								Liste										, 
								new SelectionPicker.OnSelectionSelected(){

			@Override
			public void onSelectionSelected( String Item, int Position ) 
			{
				// The first two choices are matched by position because their order is fixed. The
				// others are matched by label.
				if( Position == 0 )
				{
					Tools.Clipboard_Function( mContext , ThisNotamText );	
				}
				if( Position == 1 )
				{
					Tools.SendMail( mContext , "" , "" , ThisNotamText );
				}
				
				if( Item.equals( "Decode Snowtam" ) )
				{
					Snowtam_Decoder( v );
				}
				if( Item.equals( "Delete" ) )
				{
					Delete_Notam_Dialog( v );
				}
			}});	
	}

	
	/**
	 * Passes the whole row text to Notam_DecoderPage under the "Snowtam" extra. Failures while
	 * starting the page are swallowed.
	 */
	private void Snowtam_Decoder(View v)
	{
		if( v == null )
		{
			return;
		}
		
		try
		{
			String Message = ((TextView) v).getText().toString();
			
			Intent coming = new Intent( mContext , Notam_DecoderPage.class );
			coming.putExtra("Snowtam", Message );
			startActivity( coming );
		}
		catch( Exception ex )
		{
			
		}
	}
	
	/**
	 * The page is built from mHTMLText; the base URL argument does not point to any loaded
	 * resource. The mode flag is updated so ChangeView and the next redraw know which view is
	 * showing.
	 */
	private void WebView_setzen()
	{
		WebView_Layout.setVisibility( View.VISIBLE );
		Tabellen_Layout.setVisibility( View.GONE );
		mWebview.loadDataWithBaseURL("fake://not/needed", mHTMLText, "text/html", "utf-8", "");
		mAsWebView = true;
	}
	
	/**
	 * Unlike the web view, the list is rebuilt by installing a new adapter.
	 */
	private void Tabelle_setzen()
	{
		WebView_Layout.setVisibility( View.GONE );
		Tabellen_Layout.setVisibility( View.VISIBLE );
		mAsWebView = false;
		Tabelle_laden();
	}
	
	/**
	 * Flips between the two views, based on the static mode flag.
	 */
	private void ChangeView()
	{
		if( mAsWebView )
		{
			Tabelle_setzen();
		}
		else
		{
			WebView_setzen();
		}
	}
	
	/*
	 * Saves the Notams as thread
	 */
	private void Notams_speichern_Thread( final ArrayList<String> Notams )
	{
		// Created and shown on the UI thread before the worker starts. The handler dismisses it on
		// an arg1 of -1.
		mProgressDialog = new ProgressDialog( mContext );
		mProgressDialog.setTitle( "Saving Notams" );
		mProgressDialog.show();
		
		new Thread(new Runnable(){

			@Override
			public void run() 
			{
				// Prepares a looper for the worker thread. All messages still go to notam_handler
				// on its own looper.
				Looper.prepare();
				// Writes every result list, one per tab, not only the tab being shown.
				Notams_speichern_ResultListe( mNotamResult_Liste );
				
				// The toast is built on the UI thread after all result lists have been written,
				// also when the screen has been left meanwhile.
				notam_handler.post( new Runnable(){

					@Override
					public void run() 
					{
						String Message = "Notams of:\n";
						// With codes ["EDDF", "EDDM"], the text is "Notams of:\nEDDF EDDM
						// \nsaved". It is posted even when an insert failed.
						for( int i = 0 ; i < mSelectedCodes.size() ; i ++ )
						{
							Message += mSelectedCodes.get(i) + " ";
						}
						Message += "\nsaved";
						try
						{
							Toast.makeText( mContext , Message, Toast.LENGTH_LONG ).show();
						}
						catch(Exception ex){}
					}
				});	
			}
		}).start();	
	}
	
	/*
	 * Saves the Notams stored in the Resultliste
	 * 
	 */
	private void Notams_speichern_ResultListe( ArrayList<NotamResultListe> Liste )
	{
		// With nothing to save, the only effect is closing the progress dialog.
		if( Liste == null )
		{
			notam_handler.sendMessage(Tools.GetMsg( -1 ) );
			return;
		}
		
		for( int i = 0 ; i < Liste.size() ; i ++ )
		{
			NotamResultListe notamresult = Liste.get( i );
			Notams_speichern( notamresult , notamresult.mAirport , notamresult.mAirportname );
		}
	}
	
	/*
	 * Saves the notams of one result list in the database
	 */
	private void Notams_speichern( NotamResultListe NotamList, String NotamCode , String Airportname )
	{
		NotamDB db = new NotamDB( mContext );
		
		// Runs before any insert, so it runs even for a list with no NOTAMs.
		db.AktuellFlagLoeschen( NotamCode );
		
		boolean Transaction_Failure = false;
		
		for( int i = 0 ; i < NotamList.getNotamCount() ; i ++ )
		{
			String NotamText = NotamList.getNotam( i ).GetText();
			NotamText = NotamText.trim();
			
			// Texts of 10 characters or fewer after trimming are skipped; for example, "NIL" (3)
			// is never stored.
			if( NotamText.length() > 10 )
			{
				// A return of 0 marks a failure, but the loop keeps inserting the remaining
				// NOTAMs.
				if( db.insert( NotamCode , Airportname.trim() , NotamText , true ) == 0 )
				{
					Transaction_Failure = true;
				}
				
				notam_handler.sendMessage(Tools.GetMsg( 1 ) );
			}
		}
		
		// Sent once per result list. With three tabs, three dismiss messages arrive, and the first
		// one closes the dialog.
		notam_handler.sendMessage(Tools.GetMsg( -1 ) );
		
		db.close();
		
		if( Transaction_Failure )
		{
			// Sent after the database is closed, only if some insert returned 0.
			notam_handler.sendMessage(Tools.GetMsg( mMessage_Failure , 0 ));
		}
	}
	
	private void Export_Notam_InputBox()
	{
		new InputBox( mContext , "Enter Filename" , new InputBox.OnInputBox_Input(){

			@Override
			public void onInputBox_Input( String Input ) 
			{
				// An empty file name cancels the export silently.
				if( Input.length() > 0 )
				{
					Export_Notam( Input );	
				}
			}
		});
	}
	
	private void Export_Notam( String Filename )
	{
		String Path = Environment.getExternalStorageDirectory().toString() + "/AviationApps/AviationWeather/";
		
		// Walk backwards so an inserted line does not shift entries not yet visited. For each
		// entry containing "A)", a "\n" goes in before the entry just ahead of it. Example: [h, q,
		// "Q) ..", "A) .."] becomes [h, q, "\n", "Q) ..", "A) .."]. Indices 0 and 1 are never
		// tested. A copy is changed, so the shown list stays as it is.
		ArrayList<String> Export = new ArrayList<String>( mListe );
		for( int i = Export.size() - 1 ; i > 1 ; i -- )
		{
			if( Export.get( i ).contains("A)") )
			{
				Export.add( i - 1 , "\n");
			}
		}
		
		DiskTool.isDirectoryAvailable( Path , true );
		
		// The confirmation with the full path appears only when the write succeeds. A failed write
		// shows nothing.
		if( DiskTool.Textdatei_schreiben_File( mContext , Path + Filename , Export ) )
		{
			new DialogBox( mContext , "Stored" , "Notams stored at:\n" + Path + Filename );
		}
	}
	
	/*
	 * Indicates the delete dialog for delete all notams or
	 * only notams for a specific airport
	 */
	private void Delete_First_Dialog( String AirportOrReportorRoute )
	{
		// The YES button is labelled with the airport and deletes only its NOTAMs. The other
		// button, labelled "All", deletes every code in mSelectedCodes. Both close the host
		// activity.
		String Body = "Do you want to delete all Notams or only notams of " + AirportOrReportorRoute;
		
		try
		{
			new DialogBox( mContext, DialogBox.ButtonTyp.YesNO, AirportOrReportorRoute, "All",
					"Information", Body, ThisDeleteDialog_Airport_Listener, ThisDeleteDialog_All_Listener);
		}
		catch(Exception ex){}
	}
	
	/*
	 * Listener for the delete dialog (delete all notams or
	 * only notams for a specific airport)
	 */
	private DialogBox.OnOkButtonListener ThisDeleteDialog_Airport_Listener  = new DialogBox.OnOkButtonListener() 
	{
		// Deletes without toasts, then finishes the host activity.
		public void OnOkButton_Listener() 
		{
			Delete_Items_Range( mAktuellerAirport , false );
			getActivity().finish();
		}
	};
	
	/*
	 * Listener for the delete dialog (delete all notams or
	 * only notams for all airports)
	 */
	private DialogBox.OnCancelButtonListener ThisDeleteDialog_All_Listener  = new DialogBox.OnCancelButtonListener() 
	{
		public void OnCancelButton_Listener(){
			
			// "All" covers only the airports in this result set, not the whole database.
			Delete_Indicated_Notams();
			
			getActivity().finish();
		};
	};
	
	
	/*
	 * Delete the notams for all indicated notams (their Codes)
	 */
	private void Delete_Indicated_Notams()
	{
		// Each code opens its own database connection and reloads the list.
		for( int i = 0 ; i < mSelectedCodes.size() ; i ++ )
		{
			Delete_Items_Range( mSelectedCodes.get( i ) , false );
		}
	}
	
	/*
	 * Deletes only a specific item
	 */
	private void Delete_Items( View v )
	{
		try
		{
			TextView Tabname = (TextView) v;
			// The tag is the adapter position set in getView, so the same index is removed from
			// mListe.
			int TabPos = (Integer) Tabname.getTag();
			String Text = Tabname.getText().toString();
			
			NotamDB db = new NotamDB( mContext );
			
			// Any result above -1 counts as success for the toast.
			if( db.delete( Text ) > -1 )
			{
				Toast.makeText( mContext , "Item deleted", Toast.LENGTH_SHORT ).show();
			}
			
			db.close();
			
			if( TabPos > -1 )
			{
				mListe.remove( TabPos );
			}
			
			mHTMLText = Tabelle_erstellen_Einfach( mListe, mAktuellerAirport );
			Tabelle_setzen();
		}
		catch( Exception ex )
		{
			
		}
	}
	
	/*
	 * Delete all items for the given airport
	 */
	private void Delete_Items_Range( String AirportCode , boolean ShowMessages )
	{
		NotamDB db = new NotamDB( mContext );
		
		// With ShowMessages, a count above 0 gives the success toast, and 0 or less the failure
		// toast.
		int Ok = db.deleteByCode( AirportCode );

		if( ShowMessages )
		{
			if( Ok > 0 )
			{
				Toast.makeText( mContext , " Notams deleted", Toast.LENGTH_SHORT ).show();
			}
			else
			{
				Toast.makeText( mContext , "Could not delete the Notams", Toast.LENGTH_SHORT ).show();
			}
		}
		
		db.close();
		
		// Redisplays mListe as it is; the deleted texts are not removed from mListe here.
		Tabelle_laden();
	}
	
	/*
	 * Creates the html text for a webview
	 * Each notam is wrapped in a <PRE> block
	 */
	private String Tabelle_erstellen_Einfach( ArrayList<String> Text_Liste, String Airportname )
	{
		// Builds the header, then one airport block holding a PRE element per entry, then the
		// footer. Texts are HTML-escaped; for example, "A<B" becomes "<PRE>A&lt;B</PRE>". The
		// airport name is inserted into the heading as is.
		String Body = "";
		
		Body = TabelleHeader_Source2();
		
		String NotamText = "";
		String BlockText = "";
		
		for( int i = 0 ; i < Text_Liste.size() ; i ++ )
		{
			NotamText = Text_Liste.get( i );
			// Notam text is shown as plain text, not as markup
			NotamText = "<PRE>" + TextUtils.htmlEncode( NotamText ) + "</PRE>";
			
			BlockText += NotamText;
		}

		Body += TabelleNotamBlock_Source2( Airportname , BlockText );
		
		Body += TabelleEnde_Source2();
		
		return Body;
	}
	
	
	private String TabelleNotamBlock_Source2( String Airportname, String NotamText )
	{
		String BlockText = "<div><span id=\"lblBaslik\"><h2>" + Airportname + "</h2></span>";
		
		BlockText += NotamText;

		BlockText += "</span></div>";

		return BlockText;
	}
	
	
	private String TabelleEnde_Source2()
	{
		String Table = "";
		
		Table += "</body>\n</html>";
		
		return Table;
	}
	
	private String TabelleHeader_Source2()
	{
		String Table = "";
		
		Table += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";
		
		Table += "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<body>";
		
		return Table;
	}
	
	/*
	 * Adapter for the listview
	 * Contains the single notam entries
	 */
	public class Tabellenadapter extends BaseAdapter{

		/**
		 * Inhalt is the caller's list object, so later changes to mListe are visible to it.
		 */
		Context context;
		ArrayList<String> Inhalt;
    
		public Tabellenadapter( Context c, ArrayList<String> Text){
			super();
			context = c;
			Inhalt = Text;
		}

		@Override
		public int getCount() { return Inhalt.size();}

		@Override
		public Object getItem( int position ) { return Inhalt.get( position );}

		@Override
		public long getItemId( int position ) { return 0;}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
  
			LinearLayout tabelle = (LinearLayout)inflater.inflate( R.layout.notam_indication_tabelle_item , null );
      
			final String NotamText = Inhalt.get( position );
			
			// Highlighting
			SpannableString ThisNotam = new SpannableString( NotamText );

			// Spans from Weather_HighLight are added for every source type except FAA_Plain.
			// FAA_Plain text stays unstyled.
			if( Notam_SettingPage.mSourceType != Notam_SettingPage.SourceTyp.FAA_Plain )
			{
				// Parse icao notam
				ThisNotam = Weather_HighLight.ParseNotamQCode( Weather_HighLight.ParseNotam( NotamText ) , context , NotamText );
			}
			

			TextView Zeile = (TextView) tabelle.findViewById( R.id.Notam_TabelleItem_Zeile1_TextView );
			// Needed so clickable spans produced by the highlighter respond to taps.
			Zeile.setMovementMethod( LinkMovementMethod.getInstance() );
			Zeile.setText( TextUtils.concat( "\n" , ThisNotam , "\n" ));
			// Style values are copied from TabelleItem_View on each call, so a style change shows
			// after Tabelle_laden sets a new adapter.
			Zeile.setTextColor( TabelleItem_View.getTextColors().getDefaultColor() );		
			Zeile.setTextSize(TypedValue.COMPLEX_UNIT_PX, TabelleItem_View.getTextSize() );
			// Delete_Items reads this tag back to know which mListe index to remove.
			Zeile.setTag( position );
			Zeile.setOnLongClickListener( new View.OnLongClickListener() {
				@Override
				public boolean onLongClick( View view ) 
				{
					Tabelle_ItemSelected_Menu( view );
					return false;
				}
			});
			
			Zeile.setTypeface( TabelleItem_View.getTypeface() );
			
			return tabelle;
		}
	}

	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) 
	{
    	// The ids 200 and 300 must match the switch in onOptionsItemSelected. The text style
    	// submenu is filled by MenuTools.
    	menu.add( 0, 200, 0, "Export Notams");
    	menu.add( 0, 300, 0, "Delete"		);
		
    	SubMenu TextstyleMenu = menu.addSubMenu( "Set Textstyle" );
    	menutools.onCreateOptionsMenu_SingleTextview( TextstyleMenu );
        
		super.onCreateOptionsMenu(menu, inflater);
	}
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
            boolean result = super.onOptionsItemSelected( item );
            
            // Every item passes through MenuTools first. Style changes come back through the three
            // listeners below, which save the style and reload the list.
            menutools.onOptionsItemSelected( item.getItemId() , textcolor_listner , textsize_listener , textstlye_listener );
            
            switch( item.getItemId() )
            {
            	case 200:
            		Export_Notam_InputBox();
            		break;
            	case 300:
            		// The current airport is both the dialog label and the target of the
            		// single-airport delete.
            		Delete_First_Dialog( mAktuellerAirport );
            		break;
            }
  
             
            return result;
    }
    
    /*
     * Listener for menu, called, when the style is changed (color, size, style ...)
     */
	private TextColorPicker.OnTextColorChanged textcolor_listner = new TextColorPicker.OnTextColorChanged() 
	{
		// All three style listeners do the same thing: persist the style, then rebuild the list so
		// the rows pick it up.
		public void onTextColorChanged( int Color )
		{
			Textstyle_speichern();
			Tabelle_laden();
		}
	};
	
	/*
     * Listener for menu, called, when the style is changed (color, size, style ...)
     */
	private TextSizePicker.OnTextSizeChanged textsize_listener = new TextSizePicker.OnTextSizeChanged() 
	{
		public void onTextSizeChanged( float Size ) 
		{
			Textstyle_speichern();
			Tabelle_laden();
		}
	};
	
	/*
     * Listener for menu, called, when the style is changed (color, size, style ...)
     */
	private TextStylePicker.OnTextStyleChanged textstlye_listener = new TextStylePicker.OnTextStyleChanged() 
	{
		public void onTextStyleChanged( Typeface Style ) 
		{
			Textstyle_speichern();
			Tabelle_laden();
		}
	};

	/**
	 * Returns the last match, or "" when nothing matches. For example, regex \d+ on "A1 B22" gives
	 * "22". The pattern is compiled on every call, and an invalid regex throws
	 * PatternSyntaxException.
	 */
	public static String ScannPattern( String Regex , String Text ) 
	{ 
		String Match = "";	
		
		Pattern pattern = Pattern.compile( Regex );
		Matcher matcher = pattern.matcher( Text );
		 
		while ( matcher.find() )
		{
			Match = matcher.group();	
		}
		 
		return Match;
	}
}
