/*
 * Fetches METAR and TAF reports for the stations in a WeatherData list by loading the
 * aviationweather.gov metar API page in a WebView, then parses the page text and writes each
 * report back into the matching WeatherData entry. The constructor builds the URL only when
 * DFUE_Tool.DFUE_verfuegbar returns true; otherwise it reports false to the listener at once.
 * Browser runs a callable on a single-thread executor that posts WebView setup to the main looper;
 * when the page finishes, injected JavaScript passes its HTML to MyJavaScriptInterface.showHTML,
 * which runs weather_bearbeiten and WetterArraySplitten and then notifies the listener with true.
 * The list given to the constructor is updated in place and is the one handed to the listener.
 */
package europe.de.ftdevelop.aviation.weather;

import static europe.de.ftdevelop.aviation.weather.widget.AviationWeather_WidgetGrund.mLogCatInsert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import europe.de.ftdevelop.toolbox.DFUE_Tool;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AviationWeather_WeatherGetterNew
{
	/**
	 * (1) is replaced by the joined station codes and (2) by the hour count; %2C is a URL-encoded
	 * comma, and with taf=true the page can hold TAF lines next to METARs, which is why parsing
	 * has to tell them apart.
	 */
	private static String mURL_Adresse_Metar = "https://aviationweather.gov/api/data/metar?ids=(1)&hours=(2)&order=id%2C-obs&sep=true&taf=true";
	private static String mURL_Adresse_TAF = "https://www.aviationweather.gov/taf/data?ids=(1)&format=raw&submit=Get+TAF+data";	
	
	private ArrayList <WeatherData> mWeatherDataListe = new ArrayList <WeatherData>();
	private WebView mWebView = null;
	
	private String mAirportCode="";
	private String mPastHours = "";
	
	/**
	 * Station codes joined by %2C, e.g. EDDF and EDDM give "EDDF%2CEDDM".
	 */
	private String mAirportCodes = null;
	
	private int mZaehler = 0;
	
	private ExecutorService executorService = null;
	
	private Context mContext;
	
	
	/**
	 * Receives the result once per fetch: from the constructor on the failure path, or from
	 * showHTML after parsing.
	 */
	public DownloadCompleteListener mDownloadCompleteListener = null;
	
	public AviationWeather_WeatherGetterNew(Context pContext, WebView pWebView, ArrayList <WeatherData> pWeatherDataListe, String pPastHours, DownloadCompleteListener pDownloadCompleteListener)
	{
		mContext = pContext;

		mDownloadCompleteListener = pDownloadCompleteListener;
				
		if (DFUE_Tool.DFUE_verfuegbar(pContext))
		{		
			DBLogcat.Insert(mLogCatInsert, pContext, DBLogcat.App_Weather, "WeatherGetterNew - DFUE vorhanden");			
			
			mWebView = pWebView;
			mWeatherDataListe = pWeatherDataListe;
									
			StringBuilder Builder = new StringBuilder();

			// Each code gets a trailing %2C, which the substring then cuts by dropping the last 3
			// characters; an empty list leaves nothing to cut, so the substring call throws.
			for (int i = 0; i < pWeatherDataListe.size(); i++)
			{
				Builder.append(pWeatherDataListe.get(i).Get_ICAO() + "%2C");
			}

			mAirportCodes = Builder.toString().substring(0, Builder.length() - 3);


			// An empty hour count becomes 2, so the hours parameter always has a value; e.g. "3"
			// yields ids=EDDF%2CEDDM&hours=3.
			if (pPastHours.length() == 0)
			{
				pPastHours = "2";
			}
			
			mPastHours = "1";
			
			String URL_Adresse = mURL_Adresse_Metar.replace("(1)", mAirportCodes).replace("(2)", pPastHours);
			
			// Exceptions from Browser, including a failed or interrupted wait on the executor, are
			// swallowed, and the listener is not called from here in that case.
			try
			{
				Browser(pContext, URL_Adresse);
			}
			catch(Exception e)
			{
				
			}		
		}
		else
		{
			DBLogcat.Insert(mLogCatInsert, pContext, DBLogcat.App_Weather, "WeatherGetterNew - Kein DFUE");
			DownloadCompleteListener(false, pWeatherDataListe);
		}	
	}

    /**
     * Takes the text between the first <pre tag and the first </pre>, splits it into lines, joins
     * continuation lines onto their report and drops blank lines. Without a <pre tag the text is
     * empty and the result is an empty array rather than null; e.g. "TAF EDDF ..." followed by an
     * indented "BECMG ..." line comes out as one line with a single space between them.
     */
    private String [] weather_bearbeiten(Context pContext, String pWebsite)
    {               	    	    		
    	DBLogcat.Insert(mLogCatInsert, pContext, DBLogcat.App_Weather, "WeatherGetterNew - wetter bearbeiten Start");
    	
    	int Pos = pWebsite.indexOf("<pre");
    	
    	String Bereich = "";
    	
    	if (Pos >= 0)
    	{
    		Pos = pWebsite.indexOf(">", Pos);
    		// Pos now points at the > closing the <pre tag, so the slice starts just after it.
    		Bereich = pWebsite.substring(Pos + 1, pWebsite.indexOf("</pre>"));
    	}

    	DBLogcat.Insert(mLogCatInsert, pContext, DBLogcat.App_Weather, "WeatherGetterNew - wetter bearbeiten ende");

		String [] Zeilen = Bereich.split("\n");
    				    	
    	// Continuation lines are joined onto the preceding METAR/TAF/SPECI line
    	for (int i = Zeilen.length - 1; i > 0; i--)
    	{
    		// Walking backwards lets a report spread over several lines collapse into its first
    		// line, since a merged line can itself be merged again on a later step; index 0 is
    		// never merged because the loop stops at 1.
    		if (Zeilen[i].indexOf("METAR") == 0 || Zeilen[i].indexOf("TAF") == 0 || Zeilen[i].indexOf("SPECI") == 0)
    		{
    			
    		}
    		else    		
    		{
    			// The # marks the seam so it can later become a space; the emptied line is dropped
    			// below.
    			Zeilen[i-1] = Zeilen[i-1] + "#" + Zeilen[i].trim();
    			Zeilen[i] = "";
    		}
    	}
    	
    	ArrayList <String>ZeilenListe = new ArrayList <String>();
    	
		for (int i = 0; i < Zeilen.length; i++)
		{
			if (Zeilen[i].length() > 0)
			{
				String Zeile = Zeilen[i];
				// The "METAR " prefix is removed, while TAF lines keep their "TAF" prefix. The "#"
				// joins become spaces.
				Zeile = Zeile.replace("METAR ", "");
				Zeile = Zeile.replace("#", " ").trim();
				
				ZeilenListe.add(Zeile);
			}			
		}
		
		return(ZeilenListe.toArray(new String[ZeilenListe.size()]));	
    }	

    /**
     * A line counts as TAF when it contains four capitals, six digits and Z, then two four-digit
     * groups joined by a slash, e.g. "XXXX 123456Z 1234/5678"; every other line is treated as
     * METAR. The loop only records whether any match exists.
     */
    private boolean isNotTAF(String pString)
    {    	
    	String Muster_Regex = "([A-Z]{4} [0-9]{6}Z [0-9]{4}/[0-9]{4})";
    	
    	Matcher Match = Pattern.compile(Muster_Regex).matcher(pString);    	
    	
    	boolean Ergebniss = true;
    	
    	while (Match.find())
    	{
    		Ergebniss = false;
    	}
    	
    	return(Ergebniss);
    }
    
    private void WetterArraySplitten(Context pContext, String [] pWetterString)
    {
    	DBLogcat.Insert(mLogCatInsert, pContext, DBLogcat.App_Weather, "WeatherGetterNew - wetter splitten start");
    	
    	// When Tools.isLengthOrNulll flags the array, the method returns before clearing any
    	// station, so old reports stay in place.
    	if (Tools.isLengthOrNulll(pWetterString))
    	{
    		return;
    	}

    	String [] Wetters = pWetterString.clone();
    			    	
		for (int i = 0; i < mWeatherDataListe.size(); i++)
		{
			// Both reports are cleared first, so a station missing from the response ends with no
			// stale METAR or TAF. Every line containing the (non-empty) ICAO code anywhere is
			// assigned to that station.
			mWeatherDataListe.get(i).Set_ClearMetar();
			mWeatherDataListe.get(i).Set_ClearTAF();

			for (int t = 0; t < Wetters.length; t++)
			{
				if (mWeatherDataListe.get(i).Get_ICAO().length() > 0 && Wetters[t].contains(mWeatherDataListe.get(i).Get_ICAO()))
				{
					if (isNotTAF(Wetters[t]) == true)
					{
						mWeatherDataListe.get(i).Set_Metar(Wetters[t]);
					}
					else
					{
						mWeatherDataListe.get(i).Set_TAF(Wetters[t]);
					}
				}
			}						
		}
		
		DBLogcat.Insert(mLogCatInsert, pContext, DBLogcat.App_Weather, "WeatherGetterNew - wetter splitten ende");		
    }
       
    /**
     * Posts WebView creation and loading to the main thread from a new single-thread executor,
     * since a WebView must be used on the UI thread, then blocks on get() until the callable
     * returns; it does not wait for the page itself. The WebView passed to the constructor is
     * replaced by the new one.
     */
    private void Browser(Context pContext, String PostURL) throws ExecutionException, InterruptedException
	{
		final Context aContext = pContext;
		
		executorService = Executors.newSingleThreadExecutor();
		
		final String URL_Adresse = PostURL;

		Callable <String> callable = () ->
		{		
			DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - Callable gestartet");
	 
			Handler LooperHandle = new Handler(Looper.getMainLooper());
	    		    				
		    LooperHandle.post(() ->
			{				
				try
				{
					DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - handle 1");
					
					// A new WebView is created for every fetch and stored in mWebView.
					mWebView = new WebView(aContext);
					
					CookieManager.getInstance().setAcceptCookie(true);
					CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setDomStorageEnabled(true);
					mWebView.getSettings().setLoadWithOverviewMode(true);
					mWebView.getSettings().setUseWideViewPort(true);
					mWebView.getSettings().setBuiltInZoomControls(true);
					mWebView.getSettings().setDisplayZoomControls(false);
					mWebView.getSettings().setSupportZoom(true);
					mWebView.getSettings().setDefaultTextEncodingName("utf-8");    

					DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - handle 2");
	    			    			    			    				
					// Registered under HTMLOUT, the name the script injected in onPageFinished
					// calls.
					mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");					    			
					
					mWebView.setWebViewClient(new WebViewClient()
					{							
						@Override
						public void onPageFinished(WebView view, String url)
						{
							DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - onPageFinished");								
							// Hand the loaded page's HTML to MyJavaScriptInterface.showHTML
							view.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
						}						
					});	
					
					DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - URL laden");
					
					mWebView.loadUrl(URL_Adresse);
					
					DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - Browser starten");						
				}
				catch (Exception e)
				{
					DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - exception ------------------------------ " + e.getMessage());
				}	
								
		    });
		    
	        DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - Ende callable " + Tools.getDateAsString(aContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm:ss"));
	    	
	    	try
	    	{
	    		DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - Thread.sleep");    		
	    	}
	    	catch (Exception e)
	    	{
		    	DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - exception Thread sleep -------------------- ");	    		
	    	}
	    	
			return("");
		};
		
    	DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - before suubmit " + Tools.getDateAsString(aContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm:ss"));	    	
    	// Blocks the calling thread only until the callable has posted the setup; an exception
    	// inside the callable reaches the constructor's catch as an ExecutionException.
    	executorService.submit(callable).get();
    	DBLogcat.Insert(mLogCatInsert, aContext, DBLogcat.App_Weather, "WeatherGetterNew - nach submit " + Tools.getDateAsString(aContext, Calendar.getInstance().getTimeInMillis(), "dd.MM.yy HH:mm:ss"));		
	}    
       
    /**
     * showHTML is called by the WebView on its JavaScript bridge thread rather than the main
     * thread, so parsing and the listener call run there too.
     */
    private class MyJavaScriptInterface
    {
    	@JavascriptInterface
		public void showHTML(String html)
    	{    			
    		DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "WeatherGetterNew - showHTML - Start");
    		
    		String [] Weather = weather_bearbeiten(mContext, html);
    		
    		DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "WeatherGetterNew - showHTML - Wetter geholt");
    		
    		if (Weather != null)
    		{
        		WetterArraySplitten(mContext, Weather);
        		DownloadCompleteListener(true, mWeatherDataListe);		
        		
        		DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "WeatherGetterNew - showHTML - Ende");
        		
        		// The executor's only task has already finished, because Browser waited on it, so
        		// shutting it down here ends its thread.
        		executorService.shutdown();
    		}
    		else
    		{
    			DBLogcat.Insert(mLogCatInsert, mContext, DBLogcat.App_Weather, "WeatherGetterNew - showHTML - Wetter = null");
    		}   		
        }    		    								        
    }
    
    /**
     * Forwards to the registered listener if one is set; with none, the result is dropped.
     */
    public void DownloadCompleteListener(boolean Ok,ArrayList <WeatherData> pWeatherDataListe)
    {
        if (mDownloadCompleteListener != null)
        {
        	mDownloadCompleteListener.DownloadCompleted(Ok, pWeatherDataListe);
    }}     
    
    /**
     * Ok is false only on the failed DFUE_Tool check in the constructor; with true the list is the
     * constructor's list, updated in place.
     */
    public static interface DownloadCompleteListener
    {
        public abstract void DownloadCompleted(boolean Ok, ArrayList <WeatherData> pList);
    }    
}
