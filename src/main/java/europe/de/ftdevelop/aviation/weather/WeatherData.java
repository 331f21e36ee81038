/*
 * Serializable holder for one airport's weather: identifiers, name, city, coordinates, status
 * flags, METAR and TAF report arrays, and a list of runway headings. Reports come in either as a
 * whole array, which Set_Weather can split into METARs and a TAF, or one at a time without
 * duplicates. The string getters join the reports for display and can pass each one through the
 * crosswind check using this airport's ICAO and runways.
 */
package europe.de.ftdevelop.aviation.weather;

import com.google.android.gms.common.util.ArrayUtils;

import europe.de.ftdevelop.aviation.weather.crosswinddetector.CrossWindDetector;
import europe.de.ftdevelop.toolbox.TString;
import europe.de.ftdevelop.toolbox.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherData implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private String mICAO = "";
	private String mIATA = "";
	private String mAirportname = "";
	private String mCity = "";
	/**
	 * Null until set; index 0 is the entry shown first, and the rest are listed as past reports.
	 */
	private String[] mMetar = null;
	private String[] mTAF = null;
	private String mLatitude_dec = "";
	private String mLongitude_dec = "";
	private boolean mNoDataAvailable = false;
	private boolean mIsOutDated_Metar = false;
	private boolean mIsOutDated_TAF = false;
	public int mWidgetID = -1;
	/**
	 * Runway values from 1 to 180 without duplicates, as kept by addRWY.
	 */
	private ArrayList<Integer> mRunways = new ArrayList<Integer>();
	
	public WeatherData(String pICAO)
	 {
	  mICAO = pICAO;
	 }
	
	public WeatherData()
	{
	
	}
	
	public void SetICAO(String pICAO)
	{
		mICAO = pICAO.toUpperCase();
	}
	
	public void SetIATA(String pIATA)
	{
		mIATA = pIATA.toUpperCase();
	}
	
	public void Set_Airportname(String pAirportname)
	{
		mAirportname = pAirportname;
	}
	
	public void Set_City(String pCity)
	{
		mCity = pCity;
	}
	
	public void Set_Metars(String[] pMetars)
	{
		mMetar = pMetars;
	}
	
	public void Set_ClearMetar()
	{
		mMetar = new String[0];
	}
	
	public void Set_ClearTAF()
	{
		mTAF = new String[0];
	}
	
	/**
	 * Appends only if the same text is not already present, so repeated loads don't duplicate a
	 * report.
	 */
	public void Set_Metar(String pMetar)
	{
		if (ArrayUtils.contains(mMetar, pMetar) == false)
		 {
		  mMetar = ArrayUtils.appendToArray(mMetar, pMetar);
		 }
	}
	
	public void Set_TAFs(String[] pTAF)
	{
		mTAF = pTAF;
	}
	
	public void Set_TAF(String pTAF)
	{
		if (ArrayUtils.contains(mTAF, pTAF) == false)
		 {
		  mTAF = ArrayUtils.appendToArray(mTAF, pTAF);
		 }
		
	}
	
	public void Set_Weather(String[] pWeather)
	{
		// Null or empty input leaves both arrays unchanged.
		if (Tools.isLengthOrNulll(pWeather) == true)
		 {
		  return;
		 }
		  
		//Es muss was geladen worden sein 
		String mRest = pWeather[pWeather.length-1];
			
		//Wenn es eine Wetterdaten sind, dann enthalten sie am ende TAF.
		if (mRest.indexOf("TAF") > 0)
		  {
		   // The last element goes to mTAF only when "TAF" occurs after its first character. For
		   // example, {"a","b","x TAF"} gives mTAF {"x TAF"} and mMetar {"a","b"}, while a last
		   // element that starts with TAF stays among the METARs.
		   Tools.a("Wetter enthaelt TAF");
		   mTAF = new String[1];
		   System.arraycopy(pWeather, pWeather.length-1, mTAF, 0, 1);
		   mMetar = new String[pWeather.length-1];
		   System.arraycopy(pWeather, 0, mMetar, 0, pWeather.length-1);
		  }	   
		  else
		  {
		   // All entries become METARs here, and mTAF keeps its previous value.
		   mMetar = new String[pWeather.length];
		   System.arraycopy(pWeather, 0, mMetar, 0, pWeather.length);
		  }
	}
	
	public void addRWY(String pRWY)
	 {
	  if (Tools.isNotLengthOrNulll(pRWY) == true)
	   {
		// Values that parse to 0 or are above 180 are dropped, as are repeats; for example "27" is
		// kept and "270" is not.
		int mRWY = Tools.ParseInt(pRWY, 0);
	    if (Tools.Liste_contains_Integer(mRunways, mRWY) == -1)
		 {
		  if (mRWY > 0)
		   {
			if (mRWY <= 180)
			 {
			  mRunways.add(mRWY);
			 }
		   }
		 }
	   }
	 }
	
	public Integer[] GetRWYS()
	{
	  return mRunways.toArray(new Integer[mRunways.size()]);
	}
	
	/**
	 * Returns the live list, so changes made through it alter this object's runways.
	 */
	public ArrayList<Integer> GetRWYList()
	{
	  return mRunways;
	}
	
	
	
	public String Get_ICAO()
	{
		return mICAO;
	}
	
	public String Get_IATA()
	{
		return mIATA;
	}
	
	public String Get_Airportname()
	{
		return mAirportname;
	}

	public String Get_City()
	{
		return mCity;
	}

	public String Get_Latitude_dec() {
		return mLatitude_dec;
	}

	public void Set_Latitude_dec(String pLatitude_dec) {
		mLatitude_dec = pLatitude_dec;
	}

	public String Get_Longitude_dec() {
		return mLongitude_dec;
	}

	public void Set_Longitude_dec(String pLongitude_dec) {
		mLongitude_dec = pLongitude_dec;
	}
	
	public String Get_Metar()
	{
		if (mMetar != null)
		 {
		  if (mMetar.length > 0)
	       {
		    return mMetar[0].toString();
	       }
		 }  
		return "";
	}
	
	public int Get_CountOfMetar()
	{
		if (mMetar != null)
		 {
		  if (mMetar.length > 0)
	       {
		    return mMetar.length;
	       }
		 }  
		return 0;
	}
	
	
	public String Get_TAF()
	{
		if (mTAF != null)
		 {
		  if (mTAF.length > 0)
	       {
		    return mTAF[0].toString();
	       }
		 }  
		return "";
	}
	
	public String[] Get_Metars()
	 {
	   return mMetar;
	 }
	 
	/**
	 * Prüft den Seitenwind, wenn der CrossWindDetector aktiv ist.
	 * 
	 * Gradzahl + KT
	 * Gradzahl + Gxx + KT
	 * 
	 */
	
	private String AufCrossWindfPruefen(String pString)
	{
		String mIndication = pString;
		
		// A trailing KT gets a space appended because both regex alternatives need a space after
		// KT; for example "27015KT" becomes "27015KT ".
		if (pString.lastIndexOf("KT") == pString.length()-2)
		 {
		  mIndication = mIndication  + " ";
		 } 
			
		
		// With the detector off, the text is returned with only that space added.
		if (CrossWindDetector.GetState() == CrossWindDetector.StateTyp.Off)
		 {
		  return mIndication;
		 }
		 
		
		// Matches wind groups of 5 to 6 digits plus KT, or the same with a G and 2 to 3 gust
		// digits, for example "27015G25KT ".
		String[] mKursWindeintrag = TString.FindStrings(mIndication, "(([0-9]{5,6})(KT)) |(([0-9]{5,6})(G)([0-9]{2,3})(KT)) ");
		if (Tools.isLengthOrNulll(mKursWindeintrag) == false)
		 {
		  for (int a = 0; a < mKursWindeintrag.length;a++)
		   {
			if (Tools.isNotLengthOrNulll(mKursWindeintrag) == true) 
			 {   
			  // Each group found is handed to CrossWindDetector with this airport's ICAO and
			  // runways, and the result replaces the text for the next round.
			  mIndication = CrossWindDetector.CheckCrossWind(mIndication,mKursWindeintrag[a],mICAO,mRunways);
			 }
			   
		   }
		 }
		return mIndication;		
	} 
	
	
	
	private String String_Builder(String[] pWeather,boolean pShowPastData,boolean pShowWind)
	{
		String Weather_ = "";
		
		
		if (Tools.isLengthOrNulll(pWeather) == true)
		 {
		  return "";
		 }
		 
		// The first report is always included.
		Weather_ = pWeather[0].toString();
		
		if (pShowWind == true)
		 {
		  String mEntry =  pWeather[0].toString();
		  Weather_ = AufCrossWindfPruefen(mEntry);
		 }
		
		if (pShowPastData == true)
		{
		 if (pWeather != null)
		 { 
		  if (pWeather.length > 1)
		   {
		    // The header appears only when there is at least one more report.
		    Weather_ = Weather_ + "\n\nPast reports:\n\n"; 
		   }
		 }
		}
			
		// Later entries are added only with pShowPastData; those that are null or empty are
		// skipped. Each kept entry ends with a blank line.
		for (int a = 1; pShowPastData == true && a < pWeather.length;a++)
		{
		 if (Tools.isNotLengthOrNulll(pWeather[a]) == true)
		  {
		   if (pShowWind == true)
		    {
			 Weather_ = Weather_ + AufCrossWindfPruefen(pWeather[a]) + "\n\n";
		    }
		    else
		    {
		     Weather_ = Weather_ + pWeather[a] + "\n\n";	
		    }
		  }
		}
		 	 
		return Weather_;
	}
	
	public String GetMetarsAsString(boolean pShowPastData)
	{
		// Each of these four wrappers chooses the METAR or TAF array and whether to run the
		// crosswind check.
		return String_Builder(mMetar, pShowPastData, false);
	}
	
	public String GetMetarsAsStringWithCrossWind(boolean pShowPastData)
	{
		return String_Builder(mMetar, pShowPastData, true);
	}
	
	
	public String GetTAFsAsString(boolean pShowPastData)
	{
		return String_Builder(mTAF, pShowPastData, false);
	}
	
	public String GetTAFsAsStringWithCrossWind(boolean pShowPastData)
	{
		return String_Builder(mTAF, pShowPastData, true);
	}
	
	public String[] Get_TAFs()
	{
	    return mTAF; 
	}
	
	
	
	public void Set_NoDataAvailable(boolean pNoDataAvailable)
	{
		mNoDataAvailable = pNoDataAvailable;
	}
	
	public boolean Get_NoDataAvailable()
	{
		return mNoDataAvailable;
	}
	
	public void Set_OutdatedMetar(boolean pOutDated)
	 {
	  mIsOutDated_Metar = pOutDated; 
	 }
	
	public boolean isOutdatedMetar()
	 {
	  return mIsOutDated_Metar;
	 }
	
	public void Set_OutdatedTAF(boolean pOutDated)
	 {
	  mIsOutDated_TAF = pOutDated; 
	 }
	
	public boolean isOutdatedTAF()
	 {
	  return mIsOutDated_TAF;
	 }
	
}
