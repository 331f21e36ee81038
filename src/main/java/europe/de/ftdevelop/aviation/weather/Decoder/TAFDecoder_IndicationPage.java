/*
 * Shows a decoded TAF weather report as a scrolling list with one block per forecast segment.
 * onCreate reads the raw report from the launching intent's "Weather" extra, runs TAFDecoder on it
 * and hands the resulting segments to the inner adapter, which inflates a row per segment and
 * fills its labelled fields. Two off-screen TextViews act as style templates, one for field labels
 * and one for decoded text: their size, colour and typeface are loaded from two preference files
 * at start and copied onto every row view. The options menu opens pickers bound to these
 * templates; each change saves both styles and rebuilds the list. Snowtam entries of a segment
 * become clickable lines that launch a separate snowtam decoder app through an intent.
 */
package europe.de.ftdevelop.aviation.weather.Decoder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.toolbox.DialogBox;
import europe.de.ftdevelop.toolbox.MenuTools;
import europe.de.ftdevelop.toolbox.TextColorPicker;
import europe.de.ftdevelop.toolbox.TextSizePicker;
import europe.de.ftdevelop.toolbox.TextStylePicker;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

public class TAFDecoder_IndicationPage extends Activity
{
	
	private ListView mTabelle = null;
	
	private ArrayList<TAFSegment> mTAFSegmente = new ArrayList<TAFSegment>();
	private String mActualWeather = "";
	private LinearLayout mainLayout = null;
	
	private MenuTools menutools = null;
	private TextView textview_decodedtext = null;
	private TextView textview_header = null;
	
	String Preference_Weatherview_Header = "TAF_Indication_Pref_Header";
	String Preference_Weatherview_TAF = "TAF_Indication_Pref_TAF";
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tafdecoder_indicationpage);
		
		setTitle("TAF Decoder (menu for options)");
		
		// Only on API levels newer than UPSIDE_DOWN_CAKE does the content draw behind the system
		// bars, with the root layout padded by the bar insets instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.taf_decoder_root);
			
			// Disable automatic fitting of system windows
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			
			// Apply padding based on system bars insets
			ViewCompat.setOnApplyWindowInsetsListener(ll, (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				
				// Set padding for the layout to avoid overlapping with status/nav bars
				v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
				
				// The insets are returned unconsumed, so child views can still read them.
				return insets;
			});
		}
		
		
		
		textview_header = new TextView(this); // prepare the text views for the text property picker later on
		textview_decodedtext = new TextView(this);
		
		// The picker menus are bound to these two template views, and their properties are later
		// copied onto every row, so they must exist before anything below uses menutools or builds
		// the table.
		menutools = new MenuTools(this, new TextView[] { textview_header }, new TextView[] { textview_decodedtext }, null);
		
		// This must run after both templates are created and before Tabelle_updaten, because rows
		// copy size, colour and typeface from the templates at inflation time.
		TextStyle_laden();
		
		mTabelle = (ListView) findViewById(R.id.TAFDecoder_IndicationPage_ListView);
		
		// Weather parsen
		
		if (getIntent() != null)
		{
			// When the extra is missing this yields null, and the check below then skips decoding,
			// which leaves the list empty.
			mActualWeather = getIntent().getStringExtra("Weather");
		}
		
		if (!Tools.isLengthOrNulll(mActualWeather))
		{
			
			TAFDecoder decoder = new TAFDecoder();
			// This replaces the initial empty list, so later style changes rebuild the table from
			// the decoded segments.
			mTAFSegmente = decoder.decode(mActualWeather);
			Tabelle_updaten(mTAFSegmente);
			
		} // if (!Tools.isLengthOrNulll(mActualWeather))
		
	} // public void onCreate(Bundle savedInstanceState)
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		
		boolean retval = super.onPrepareOptionsMenu(menu);
		// onPrepareOptionsMenu runs before each display of the menu, so clearing it first keeps
		// entries from piling up on every opening.
		menu.clear();
		
		SubMenu textstyle = menu.addSubMenu("Change textstyle").setIcon(android.R.drawable.ic_menu_preferences);
		menutools.onCreateOptionsMenu_SingleTextview_SelectionPicker(textstyle, "Header", "Decoded Text", "");
		
		// Item id 200 is matched again in onOptionsItemSelected.
		menu.add(0, 200, 0, "Send to developer");
		
		return retval;
	} // public boolean onPrepareOptionsMenu(Menu menu)
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		// MenuTools handles the picker items and its result is what gets returned; id 200 is
		// handled here in addition and does not change that result.
		boolean temp = menutools.onOptionsItemSelected_SelectionPicker(item.getItemId(), MyTextColorListener, MyTextSizeListener, MyTextStyle_Listener);
		
		if (item.getItemId() == 200) // send to developer
		{
			// The mail body is the raw report as received, not the decoded text.
			Tools.SendMail(this, "developer@tafdecoder.example", "TAF Decoder", mActualWeather);
		}
		
		
		return temp;
		
	} // public boolean onOptionsItemSelected(MenuItem item)
	
	/**
	 * Each of the three picker listeners saves both styles and then builds a new adapter, because
	 * rows copy the template styles only when inflated and would otherwise keep the old look.
	 */
	private TextSizePicker.OnTextSizeChanged MyTextSizeListener = new TextSizePicker.OnTextSizeChanged()
	{
		public void onTextSizeChanged(float text_size)
		{
			TextStyle_speichern();
			Tabelle_updaten(mTAFSegmente);
			
		} // public void onTextSizeChanged(float text_size)
	}; // private OnTextSizeChanged MyTextSizeListener = new OnTextSizeChanged();
	
	private TextColorPicker.OnTextColorChanged MyTextColorListener = new TextColorPicker.OnTextColorChanged()
	{
		public void onTextColorChanged(int text_color)
		{
			TextStyle_speichern();
			Tabelle_updaten(mTAFSegmente);
			
		} // public void onTextColorChanged(int text_color)
	}; // private OnTextColorChanged MyTextColorListener = new OnTextColorChanged();
	
	private TextStylePicker.OnTextStyleChanged MyTextStyle_Listener = new TextStylePicker.OnTextStyleChanged()
	{
		public void onTextStyleChanged(Typeface style)
		{
			TextStyle_speichern();
			Tabelle_updaten(mTAFSegmente);
		}
	}; // private OnTextStyleChanged MyTextStyle_Listener = new OnTextStyleChanged()
	
	/**
	 * Writes the current properties of both template views, so a change to either template is
	 * persisted even when only one was edited.
	 */
	private void TextStyle_speichern()
	{
		// Header and decoded-text styles go to separate preference files.
		Tools.Save_TextProperty(this, getSharedPreferences(Preference_Weatherview_Header, MODE_PRIVATE), new TextView[] { textview_header });
		Tools.Save_TextProperty(this, getSharedPreferences(Preference_Weatherview_TAF, MODE_PRIVATE), new TextView[] { textview_decodedtext });
	}
	
	private void TextStyle_laden()
	{
		// These defaults apply when nothing has been saved: labels green, 16, serif bold italic;
		// decoded text white, 16, normal.
		Tools.Load_TextProperty(getSharedPreferences(Preference_Weatherview_Header, MODE_PRIVATE), new TextView[] { textview_header }, getResources().getColor(R.color.green),
				16, TextStylePicker.SERIF_BOLD_ITALIC);
		Tools.Load_TextProperty(getSharedPreferences(Preference_Weatherview_TAF, MODE_PRIVATE), new TextView[] { textview_decodedtext }, getResources().getColor(android.R.color.white), 16,
				TextStylePicker.NORMAL);
	}
	
	// Resets text sizes outside 10..65 to 16 and tells the user about it
	private void Textgroesse_pruefen()
	{
		boolean gross = false;
		
		// getTextSize returns pixels while the reset uses sp, so the 10..65 bounds are checked in
		// pixels; at density 2 the default 16 sp becomes 32 px, inside the range.
		float test = textview_decodedtext.getTextSize();
		
		if (test < 10 || test > 65)
		{
			textview_decodedtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			gross = true;
		}
		
		if (textview_header.getTextSize() < 10 || textview_header.getTextSize() > 65)
		{
			textview_header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			gross = true;
		}

		// Both styles are saved even when no size was reset.
		TextStyle_speichern();
		
		if (gross)
		{
			new DialogBox(this, "Information", "The textsize was automatically reset to the default size of 16.\n\n" + "You can adjust it at the menu.");
		}
	}
	
	/**
	 * Carries the clicked snowtam text to SnowtamRunable, since Runnable.run takes no arguments;
	 * each click overwrites it.
	 */
	private String mRunnable_SnowtamVar = "";
	
	private Runnable SnowtamRunable = new Runnable()
	{
		@Override
		public void run()
		{
			Snowtamdecoder_starten(mRunnable_SnowtamVar);
		}
	}; // private Runnable SnowtamRunable = new Runnable();
	
	private void Snowtamdecoder_starten(String Snowtam)
	{
		
		// An implicit intent by action string; the package name and the message for the
		// not-installed case are handed to Tools.Fremd_App_starten together with it.
		Intent SnowtamdecoderIntent = new Intent("europe.de.ftdevelop.aviation.snowtamdecoder.SnowtamDecoder_DecodedPage.ACTION_SNOWTAM_DECODE");

		SnowtamdecoderIntent.putExtra("Code", Snowtam);
		
		Tools.Fremd_App_starten(this, SnowtamdecoderIntent, "europe.de.ftdevelop.aviation.snowtamdecoder", "The snowtam decoder is not installed!");
		
	}

	private void Tabelle_updaten(ArrayList<TAFSegment> TAFSegmente)
	{
		// A new adapter, rather than a data-change notification, makes every visible row
		// re-inflate and pick up the current template styles.
		mTabelle.setAdapter(new MTabelleAdapter(this, TAFSegmente));
		
	} // private void Tabelle_updaten(ArrayList<TAFSegment> TAFSegmente)

	
	
	/**
	 * Builds one row per TAFSegment. getView points the shared field mainLayout at the freshly
	 * inflated row, and every helper below looks its views up in mainLayout, so the helpers only
	 * work when called from getView after that assignment.
	 */
	private class MTabelleAdapter extends BaseAdapter
	{
		private Context mContext = null;
		private ArrayList<TAFSegment> mListe = new ArrayList<TAFSegment>();
		
		public MTabelleAdapter(Context context, ArrayList<TAFSegment> Liste)
		{
			mContext = context;
			// The list is kept by reference, not copied.
			mListe = Liste;
		} // public MTabelleAdapter(Context context, ArrayList<TAFSegment> Liste)
		
		public int getCount()
		{
			
			return mListe.size();
		}
		
		public Object getItem(int position)
		{
			return mListe.get(position);
		}
		
		public long getItemId(int position)
		{
			return 0;
		}
		
		private void addNewTextView(LinearLayout var_layout, String var_text, boolean isSnowtam)
		{
			TextView NewView = new TextView(TAFDecoder_IndicationPage.this);

			// Pixel units are needed because getTextSize returns pixels; passing 32 px as sp at
			// density 2 would give 64 px.
			NewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textview_decodedtext.getTextSize());
			NewView.setTextColor(textview_decodedtext.getTextColors().getDefaultColor());
			NewView.setTypeface(textview_decodedtext.getTypeface());
			NewView.setText(var_text);
			NewView.setPadding(0, 10, 0, 10);

			if (isSnowtam)
			{
				// Only snowtam lines get the click listener; the trailing hint line is added with
				// false.
				NewView.setOnClickListener(SnowtamClick);
			}

			var_layout.addView(NewView);
		} // private void addNewTextView(LinearLayout var_layout, String var_text, boolean isSnowtam)
		
		private void SnowtamView_setzen(ArrayList<String> Snowtam_Liste)
		{
			LinearLayout parent_layout = (LinearLayout) mainLayout.findViewById(R.id.TAF_Segment_Layout_Snowtam);
			
			// A null or empty list hides the whole snowtam section, label included.
			if (Tools.isLengthOrNulll(Snowtam_Liste))
			{
				parent_layout.setVisibility(View.GONE);
				
			}
			else
			{
				LinearLayout var_layout = (LinearLayout) mainLayout.findViewById(R.id.TAF_Segment_VarLayout_Snowtam);
				
				for (int ij = 0; ij < Snowtam_Liste.size(); ij++)
				{
					
					addNewTextView(var_layout, Snowtam_Liste.get(ij), true);
					
				} // for (int ij = 0; ij < Snowtam_Liste.size(); ij++)

				// The hint goes after all snowtam entries inside the same variable layout.
				addNewTextView(var_layout, "Click on snowtam to decode", false);
			}
			
		} // private void SnowtamView_setzen(ArrayList<String> Snowtam_Liste)
		
		private void TextView_setzen(int layout_id, int textview_id, String text)
		{
			LinearLayout lokalesLayout = (LinearLayout) mainLayout.findViewById(layout_id);
			TextView lokalesTextView = (TextView) mainLayout.findViewById(textview_id);
			
			// The style is applied before the emptiness check, so it is set even on views that are
			// then hidden.
			lokalesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textview_decodedtext.getTextSize());
			lokalesTextView.setTextColor(textview_decodedtext.getTextColors().getDefaultColor());
			lokalesTextView.setTypeface(textview_decodedtext.getTypeface());
			
			if (!Tools.isLengthOrNulll(text))
			{
				lokalesTextView.setText(text);
			}
			else
			{
				// Hiding the enclosing layout removes both the field label and its empty value
				// from the row.
				lokalesLayout.setVisibility(View.GONE);
			}
			
		} // private void TextView_setzen(int layout_id, int textview_id, String text)
		
		private void Header_setzen(int layout_id)
		{
			// Here the id names the label TextView itself, styled from the header template rather
			// than the decoded-text one.
			TextView lokalesTextView = (TextView) mainLayout.findViewById(layout_id);
			
			lokalesTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textview_header.getTextSize());
			lokalesTextView.setTextColor(textview_header.getTextColors().getDefaultColor());
			lokalesTextView.setTypeface(textview_header.getTypeface());
			
		} // private void Header_setzen(int layout_id)
		
		public View getView(int index, View view, ViewGroup viewgroup)
		{
			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Each call inflates a new row with no parent and makes it the target of the helper
			// methods below.
			mainLayout = (LinearLayout) inflater.inflate(R.layout.tafdecoder_segment_layout, null);
			
			// Underscores in the segment's weather text are shown as spaces.
			TextView_setzen(R.id.TAF_Segment_Layout_Header, R.id.TAF_Segment_Var_Header, mListe.get(index).getWetterText().replace("_", " "));
			TextView_setzen(R.id.TAF_Segment_Layout_Period, R.id.TAF_Segment_Var_Period, mListe.get(index).getPeriodText());
			TextView_setzen(R.id.TAF_Segment_Layout_Type, R.id.TAF_Segment_Var_Type, mListe.get(index).getForecastTypeText());
			TextView_setzen(R.id.TAF_Segment_Layout_Visibility, R.id.TAF_Segment_Var_Visibility, mListe.get(index).getVisibilityText());
			TextView_setzen(R.id.TAF_Segment_Layout_Clouds, R.id.TAF_Segment_Var_Clouds, mListe.get(index).getCloudText());
			TextView_setzen(R.id.TAF_Segment_Layout_Wind, R.id.TAF_Segment_Var_Wind, mListe.get(index).getWindText());
			TextView_setzen(R.id.TAF_Segment_Layout_Weather, R.id.TAF_Segment_Var_Weather, mListe.get(index).getWeatherCondText());
			TextView_setzen(R.id.TAF_Segment_Layout_Temp, R.id.TAF_Segment_Var_Temp, mListe.get(index).getTemperatureText());
			TextView_setzen(R.id.TAF_Segment_Layout_Remark, R.id.TAF_Segment_Var_Remark, mListe.get(index).getRemarkText());
			TextView_setzen(R.id.TAF_Segment_Layout_NotDecoded, R.id.TAF_Segment_Var_NotDecoded, mListe.get(index).getNotDecodedText());
			// The snowtam list is read straight from the segment's field.
			SnowtamView_setzen(mListe.get(index).mSnowtams);
			
			Header_setzen(R.id.TAF_Segment_Header_Header);
			Header_setzen(R.id.TAF_Segment_Header_Period);
			Header_setzen(R.id.TAF_Segment_Header_Type);
			Header_setzen(R.id.TAF_Segment_Header_Wind);
			Header_setzen(R.id.TAF_Segment_Header_Visibility);
			Header_setzen(R.id.TAF_Segment_Header_Clouds);
			Header_setzen(R.id.TAF_Segment_Header_Weather);
			Header_setzen(R.id.TAF_Segment_Header_Temp);
			Header_setzen(R.id.TAF_Segment_Header_Snowtam);
			Header_setzen(R.id.TAF_Segment_Header_Remark);
			Header_setzen(R.id.TAF_Segment_Header_Notdecoded);
			
			
			return mainLayout;
		} // public View getView(int index, View view, ViewGroup viewgroup)
		
		private View.OnClickListener SnowtamClick = new View.OnClickListener()
		{
			public void onClick(View lokalerTextView_Click)
			{
				
				try
				{
					// The clicked view's text is the snowtam code itself, so it can be passed on
					// unchanged.
					String SnowtamText = ((TextView) lokalerTextView_Click).getText().toString();
					
					if (!Tools.isLengthOrNulll(SnowtamText))
					{
						mRunnable_SnowtamVar = SnowtamText;
						// The text is stored in mRunnable_SnowtamVar first, because SnowtamRunable
						// reads it from there when it runs on the UI thread.
						runOnUiThread(SnowtamRunable);
					}
				}
				catch (Exception e)
				{
					
				}
				
			}
		}; // private OnClickListener SnowtamClick = new OnClickListener()
		
	} // private class MTabelleAdapter extends BaseAdapter
	
	
	
} // public class TAFDecoder_IndicationPage extends Activity
