/*
 * Shows a decoded SNOWTAM as a list of rows, each pairing an original line with its decoded text.
 * The activity reads the raw text from the Snowtam intent extra, decodes it with Snowtam_Decoder
 * and feeds the first two arrays of the result, decoded and original, to an adapter. Two
 * off-screen TextViews hold the chosen color, size and typeface: they are loaded from preferences
 * on create, edited through the options menu, copied into every row and saved on stop. The Report
 * button asks for confirmation and then offers the raw text for sending by mail.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.MenuTools;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.TextSizePicker;
import europe.de.ftdevelop.toolbox.TextStylePicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class Notam_DecoderPage extends Activity implements OnClickListener
{
	/**
	 * Decoder output; index 0 holds the decoded rows and index 1 the matching original rows.
	 */
	ArrayList<String[]>					Decoded_Liste			= null;
	Button								OK_Button				= null;
	Button								Report_Button			= null;
	ListView							Tabelle					= null;
	/**
	 * Raw text from the intent, kept so it can be sent in the report mail.
	 */
	String								mSnowtam				= "";
	String[]							mResult					= null;
	String[]							mOrginal				= null;
	MenuTools							menutools				= null;
	/**
	 * Never added to the layout; these two views only hold the text style that every row copies.
	 */
	TextView							Tabelle_Orginal			= null;
	TextView							Tabelle_Decoded			= null;
	
	/**
	 * Each picker change rebuilds the adapter, so all rows pick up the new style from the holder
	 * TextViews.
	 */
	private TextColorPicker.OnTextColorChanged	textcolor_listner	= new TextColorPicker.OnTextColorChanged()
																		{
																			@Override
																			public void onTextColorChanged(int newcolor)
																			{
																				Tabelle_laden();
																			}
																		};
	private TextSizePicker.OnTextSizeChanged	textsize_listener	= new TextSizePicker.OnTextSizeChanged()
																		{
																			@Override
																			public void onTextSizeChanged(float newsize)
																			{
																				Tabelle_laden();
																			}
																		};
	private TextStylePicker.OnTextStyleChanged	textstlye_listener	= new TextStylePicker.OnTextStyleChanged()
																		{
																			@Override
																			public void onTextStyleChanged(Typeface newstyle)
																			{
																				Tabelle_laden();
																			}
																		};
	
	/**
	 * Name of the preferences file that stores the text style between runs.
	 */
	String	Dateiname_Textstyle		= "SnowtamIndication_Textstyle";
	private DialogBox.OnOkButtonListener Report_Ok_Listner = new europe.de.ftdevelop.toolbox.DialogBox.OnOkButtonListener()
							{
								@Override
								public void OnOkButton_Listener()
								{
									SendMail(mSnowtam);
								}
							};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notam_decoderpage);
		
		Tabelle					= (ListView) findViewById(R.id.Notam_DecoderPage_Tabelle_ListView);
		OK_Button				= (Button) findViewById(R.id.Notam_DecoderPage_OK_Button);
		OK_Button.setOnClickListener(this);
		Report_Button			= (Button) findViewById(R.id.Notam_DecoderPage_Report_Button);
		Report_Button.setOnClickListener(this);
		
		// Requires the Snowtam string extra; an empty string skips decoding and leaves the list
		// without an adapter.
		mSnowtam				= getIntent().getStringExtra("Snowtam");
		if (mSnowtam.length() > 0)
		{
			Decoded_Liste = Snowtam_Decoder.decode_snowtams(this, mSnowtam);
		}
		if (Decoded_Liste != null && Decoded_Liste.size() > 0)
		{
			// Rows are only inflated when the list lays out after onCreate, and by then the holder
			// TextViews below exist.
			Tabelle_laden();
		}
		Tabelle_Orginal = new TextView(this);
		Tabelle_Decoded = new TextView(this);
		// MenuTools gets the holder views so its pickers change their style; Textstyle_laden must
		// come after they are created because it reads their default color.
		menutools = new MenuTools(this, new TextView[] { Tabelle_Orginal }, new TextView[] { Tabelle_Decoded }, null);
		Textstyle_laden();
	}
	
	@Override
	public void onClick(View view)
	{
		if (view == Report_Button)
		{
			Reporting_Dialog();
		}
		if (view == OK_Button)
		{
			finish();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Saving in onStop keeps style changes for the next run, since onCreate reads the same
		// preferences file.
		Textstyle_speichern();
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SubMenu sub;
		menu.add(0, 200, 0, "Export Notams");
		sub = menu.addSubMenu("Set Textstyle");
		menutools.onCreateOptionsMenu_SingleTextview_SelectionPicker(sub, "Header", "Line", "");
		return super.onCreateOptionsMenu(menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean menuresult = super.onOptionsItemSelected(item);
		// Every selected item id is passed to MenuTools together with the three listeners, after
		// the superclass call whose result is returned.
		menutools.onOptionsItemSelected_SelectionPicker(item.getItemId(), textcolor_listner, textsize_listener, textstlye_listener);
		return menuresult;
	}
	
	private void Textstyle_laden()
	{
		SharedPreferences prefs = getSharedPreferences(Dateiname_Textstyle, Context.MODE_PRIVATE);
		// Values used when nothing is stored: the holder's current text color, size 15 and normal
		// style.
		Tools.Load_TextProperty(prefs, new TextView[] { Tabelle_Orginal, Tabelle_Decoded }, Tabelle_Orginal.getTextColors().getDefaultColor(), 15, TextStylePicker.NORMAL);
	}
	
	private void Textstyle_speichern()
	{
		SharedPreferences prefs = getSharedPreferences(Dateiname_Textstyle, Context.MODE_PRIVATE);
		Tools.Save_TextProperty(this, prefs, new TextView[] { Tabelle_Orginal, Tabelle_Decoded });
	}
	
	private void Reporting_Dialog()
	{
		new DialogBox(this, DialogBox.ButtonTyp.YesNO, "Report", "Cancel","Report Snowtam",
				"If there is an failure in the decoding it would be very kind of you if you could send me the snowtam" +
				" to improve the decoding function.", Report_Ok_Listner, null);
	}
	
	private void SendMail(String snowtam)
	{
		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Define the recipient and subject
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Snowtam Report");
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, snowtam);
		mailIntent.setType("text/plain"); // Set the type of content
		// The chooser lets the user pick the mail app; the raw SNOWTAM text becomes the mail body.
		startActivity(Intent.createChooser(mailIntent, "Send mail"));
	}
	
	private void Tabelle_laden()
	{
		// Requires at least two arrays in Decoded_Liste.
		Tabellen_Adapter adapter = new Tabellen_Adapter(this, Decoded_Liste.get(0), Decoded_Liste.get(1)); // Result, Orginal
		Tabelle.setAdapter(adapter);
	}
	
	private class Tabellen_Adapter extends BaseAdapter
	{
		Context		context;
		String[]	Decoded;
		String[]	Orginal;
		
		// Constructor
		public Tabellen_Adapter(Context context, String[] Tabelle1, String[] Tabelle2)
		{
			this.context = context;
			Decoded = Tabelle1;
			Orginal = Tabelle2;
		}
		
		@Override
		public int getCount()
		{
			// The row count follows the decoded array; if the original array is shorter, the
			// failed index is caught in getView and those original cells keep their inflated text.
			return Decoded.length;
		}
		
		@Override
		public Object getItem(int position)
		{
			return Decoded[position];
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView		tv;
			LinearLayout	L1		= null;
			LayoutInflater	inflater	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every position and styled from the holder TextViews; sizes
			// are copied in pixels because getTextSize returns pixels.
			L1							= (LinearLayout) inflater.inflate(R.layout.notam_decoded_tabelle_item, null);
			// Notam
			tv							= (TextView) L1.findViewById(R.id.Notam_Decoded_Tabelle_Orginal);
			tv.setTextColor(Tabelle_Orginal.getTextColors().getDefaultColor());
			tv.setTypeface(Tabelle_Orginal.getTypeface());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tabelle_Orginal.getTextSize());
			try
			{
				tv.setText(Orginal[position]);
			}
			catch (Exception e)
			{}
			// Dekodiert
			tv = (TextView) L1.findViewById(R.id.Notam_Decoded_Tabelle_Result);
			tv.setTextColor(Tabelle_Decoded.getTextColors().getDefaultColor());
			tv.setTypeface(Tabelle_Decoded.getTypeface());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tabelle_Decoded.getTextSize());
			try
			{
				tv.setText(Decoded[position]);
			}
			catch (Exception e)
			{}
			return L1;
		}
	} // End Class
}
