package europe.de.ftdevelop.aviation.weather;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import europe.de.ftdevelop.aviation.weather.Notam.NotamResultListe;
import europe.de.ftdevelop.aviation.weather.Notam.Notam_IndicationFrame;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;

/**
 * Page 0 shows the weather and pages 1..n show one NOTAM result each, mirrored as action bar tabs.
 */
public class WeatherNotamTabHostNew extends AppCompatActivity implements  ActionBar.TabListener
{
	/**
	 * The adapter that provides the weather page and one NOTAM page per airport.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	
	private String mAction = "";
	private int mAnzahlTabs = 0;
	private ArrayList<NotamResultListe> mResultListe = new ArrayList<NotamResultListe>();
	// Pages before the NOTAM pages: 1 for the weather page, 0 in Notam_Indication_TabhostNew.
	protected int mWetterSeiten = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is inflated with this theme.
		setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
		setContentView(R.layout.activity_main);
	
		
		 if (getIntent() != null)
		  {
		   if (getIntent().getAction() != null)
		    {
			 mAction = getIntent().getAction();
		    }
			
			// The bundle must carry "NotamResults"; that list defines the NOTAM tabs.
			Bundle mMainBundle = getIntent().getBundleExtra("NotamIndication");
		    mResultListe = (ArrayList<NotamResultListe>) mMainBundle.getSerializable("NotamResults");	
		  }
		 
		 // The weather page is counted too, so three results give four tabs here.
		 mAnzahlTabs = mResultListe.size() + mWetterSeiten;
		 
		 
		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();

		// Failures while setting the title or icon are ignored, so the pages are still built.
		try
		{
		  actionBar.setDisplayHomeAsUpEnabled(true);
		  actionBar.setTitle("Aviation Weather");
		  getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		}
		catch (Exception e) {}

		
		
		// Create the adapter that will return a fragment for each of the
		// sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Keeps up to 15 pages on each side alive, so NOTAM fragments are not recreated while
		// swiping.
		mViewPager.setOffscreenPageLimit(15);

		// When swiping between different sections, select the corresponding
		// tab.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() 
		{
			@Override
			public void onPageSelected(int position) 
			 {
				// Keeps the tab selection in step with swipes; onTabSelected does the reverse.
				actionBar.setSelectedNavigationItem(position);
				if (position >= mWetterSeiten)
				 {
				  // For a FragmentPagerAdapter this returns the fragment already created for that
				  // page. The cast holds only for positions after the weather page, which are always NOTAM
				  // frames.
				  Notam_IndicationFrame mFrame = (Notam_IndicationFrame) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
				  mFrame.Update();
				 }
				
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) 
		 {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(this));
		 }
		
		try
		{
		  actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		catch (Exception e1){}
	 }
	
	
	
	public void ChangeTitle(int pListenPosition,int pTreffer)
	 {
	   // List position p maps to tab p+1 when tab 0 is the weather page. For example, position
	   // 0 with 5 hits titles tab 1 as "<airport> (5)".
	   String mTitle = mResultListe.get(pListenPosition).mAirport + " (" + String.valueOf(pTreffer) + ")" ; 
	   
	   final ActionBar actionBar = getSupportActionBar();
       actionBar.getTabAt(pListenPosition + mWetterSeiten).setText(mTitle);
	 }

	public class SectionsPagerAdapter extends FragmentPagerAdapter 
	 {

		public SectionsPagerAdapter(FragmentManager fm) 
		 {
			super(fm);
		 }

		@Override
		public Fragment getItem(int i)  
		 {
		  Fragment mFragment = null;
		  Bundle mArgument = new Bundle();
		  
		  if (i < mWetterSeiten)
		   {
		    mFragment = new AviationWeather_IndicationPageNew();
		    mArgument.putSerializable("Inhalt", getIntent().getSerializableExtra("Inhalt"));
		    
		    
		    mArgument.putBoolean("AutoSave", Tools.getIntentBoolean(getIntent(), "AutoSave", true));
		   }
		   else
		   {
			mFragment = new Notam_IndicationFrame();
			String mAirportName = mResultListe.get(i - mWetterSeiten).mAirport;
			
			// Without an intent action the NOTAM page gets ACTION_FROM_TABHOST; any action selects
			// stored NOTAMs.
			if (Tools.isLengthOrNulll(mAction) == true)
			 {
			  mArgument.putString(Notam_IndicationFrame.INTENT,Notam_IndicationFrame.ACTION_FROM_TABHOST); 
			 }
			 else
			 {
			  mArgument.putString(Notam_IndicationFrame.INTENT, Notam_IndicationFrame.ACTION_STORED_NOTAMS);  
			 }
		      
		    mArgument.putBundle("NotamIndication", getIntent().getBundleExtra("NotamIndication"));
		    mArgument.putBoolean("WebView", getIntent().getBundleExtra("NotamIndication").getBoolean("WebView",false));
		    mArgument.putInt("SourceTyp", getIntent().getIntExtra("SourceTyp", -1));
		    mArgument.putString("ActualAirport", mAirportName);
		    // The fragment receives its index in mResultListe, not its page index.
		    mArgument.putInt("ActualPosition", i - mWetterSeiten);
		   
		    mArgument.putBoolean("CalledFromNotamTabHost", mWetterSeiten == 0);
		    mArgument.putBoolean("AutoSave", Tools.getIntentBoolean(getIntent(), "AutoSave", true));
		   }
		  
		  mFragment.setArguments(mArgument);
		  return mFragment;
		 }

		@Override
		public int getCount() 
		 {
			// Show Anzahl total pages.
			return mAnzahlTabs;
		 }

		@Override
		public CharSequence getPageTitle(int position) 
		 {
		  String mTitle = "";
		  if (position < mWetterSeiten)
		   {
		    mTitle = "Weather";
		   }
		  else
		   {
			mTitle = mResultListe.get(position - mWetterSeiten).mAirport + " (" + mResultListe.get(position - mWetterSeiten).getNotamCount() + ")";
	       }
		  return mTitle;
		 }
	 }

	@Override
	public void onTabSelected(ActionBar.Tab pTab,FragmentTransaction pFragmentTransaction) 
	 {
	  mViewPager.setCurrentItem(pTab.getPosition());
	 }

	@Override
	public void onTabReselected(ActionBar.Tab pTab,FragmentTransaction pFragmentTransaction) {}

	@Override
	public void onTabUnselected(ActionBar.Tab pTab,FragmentTransaction pFragmentTransaction) {}
}
