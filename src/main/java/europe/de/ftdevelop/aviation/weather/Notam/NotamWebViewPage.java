/*
 * Fetches NOTAM texts for a comma-separated list of airports by driving the public NOTAM search
 * web page inside a WebView, one airport at a time. NotamsHolenNew stores the caller's context,
 * activity, WebView and listener in static fields, configures the WebView and starts the first
 * airport. The page-finished callback then steps through the disclaimer, the search form and the
 * result page by injecting JavaScript. The result script hands the row texts back through
 * JsBridge, and NotamsBearbeitenNew turns them into one NotamResultListe per airport. It then
 * either reloads the search page for the next airport or closes the progress dialog and reports
 * the collected lists. All state is static and shared, so a second call while one is running
 * overwrites the first call's airports, WebView and listener.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.aviation.weather.Theme;
import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotamWebViewPage extends Activity
{
    public static String      ACTION_START_QUERY          = "europe.de.ftdevelop.aviation.weather.Notam.NotamWebViewPage.ACTION_START_QUERY";
    /**
     * Row texts from the latest result page; each JsBridge.onNotamsJson call replaces them
     * wholesale before NotamsBearbeitenNew reads them.
     */
    public static ArrayList<String> mSourceList = new ArrayList<>();
    /**
     * Airports still to be queried after the one in mAirports; loses one entry per finished
     * airport until it is empty.
     */
    private static String[]            mRemainingAirports;
    /**
     * Holds one NotamResultListe per queried airport, in query order; cleared at the start of
     * every NotamsHolenNew call and handed to the listener at the end.
     */
    private static ArrayList<NotamResultListe> mReturnlist = new ArrayList<>();
    public interface OnNotamRecieved
    {
        void NotamRecieved(ArrayList<NotamResultListe> list, boolean success);
    }

    public static OnNotamRecieved     onNotamRecieved             = null;                       // Pointer and clas interface for return value
    private static Activity           mActivity                   = null;
    private        Button             mStartButton;
    private static WebView            mWebView;
    private static String             mInput            = "EDDS,EHAM,ESSA";
    /**
     * True until the search form page first finishes loading; it is never set back to true here,
     * so only the very first form load in the process is skipped.
     */
    private static boolean            FirstCall         = true;
    private static Context            mContext;
    private static String             mURL_SearchLink   = "https://notams.aim.faa.gov/notamSearch/";
    private static String             mURL_Discalimer   = "https://notams.aim.faa.gov/notamSearch/disclaimer.html";
    private static String             mURL_SearchInput  = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/";
    private static String             mURL_SearchResult = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/results";
    private static ProgressDialog     mProgressDialog   = null;
    /**
     * Airport currently being queried; the form script submits it and it labels the list built
     * from its results.
     */
    private static String             mAirports         = "";
    private static boolean            mAbortQuery       = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only applies the theme; the query itself runs through the static methods and does not
        // use this activity instance.
        Theme.ShowTheme(this);
    }

    /**
     * Queries the airports in Input one after another. Example: "EDDS,EHAM,ESSA" queries "EDDS"
     * first and keeps ["EHAM","ESSA"] in mRemainingAirports for later rounds. A null webview gets a new
     * off-screen WebView. The WebView is configured even when the input yields no airport and the
     * method returns early.
     */
    public static void NotamsHolenNew(Context context, Activity activity, String Input, WebView webview, OnNotamRecieved listener)
    {
        mReturnlist.clear();
        onNotamRecieved = listener;
        mActivity       = activity;
        mContext        = context;
        if (webview == null)
        {
            mWebView = new WebView(context);
        }
        else
        {
            mWebView = webview;
        }
        WebViewInstall();

        mRemainingAirports = Input.split(",");
        if (Tools.isLengthOrNulll(mRemainingAirports))
        {
            return;
        }
        // Only the first entry is used untrimmed. Later entries are trimmed when they are taken
        // from mRemainingAirports.
        mAirports   = mRemainingAirports[0];
        mRemainingAirports = Arrays.copyOfRange(mRemainingAirports, 1, mRemainingAirports.length);

        Notam_holen_Thread();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static void WebViewInstall()
    {
        WebSettings s = mWebView.getSettings();

        // Allways needed
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setLoadsImagesAutomatically(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);

        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);

        // The name Android is what the injected scripts look up as window.Android, so it must
        // match the checks in loadAllNotamsThenSendJson.
        mWebView.addJavascriptInterface(new JsBridge(), "Android");

        s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);

        cookieManager.getCookie(mURL_SearchLink);

        // Page loads drive the whole query: the search link or disclaimer page gets its first
        // button clicked, the form page gets the airport filled in and submitted, and the result
        // page starts the collection script. URLs are matched as exact strings, so any other route
        // or a URL with extra parameters falls through without action.
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false; // stay in WebView
            }

            @Override
            public void onPageFinished(WebView view, String url)
                {
                    Tools.a("FAA PageFinished Start url " + url);

                    if (url.equals(mURL_Discalimer) || url.equals(mURL_SearchLink))
                    {
                        Disclaimer(view);
                    }
                    else if ( url.equals(mURL_SearchInput))
                    {
                        Tools.a("SetLocation");
                        if ( !FirstCall)     // Skip the first not necessary call
                        {
                            // Submits whatever mAirports holds at that moment, which is how each
                            // later airport set by NotamsBearbeitenNew gets searched.
                            setLocationsAndClickSearch(view, mAirports);
                        }
                        FirstCall = false;
                    }
                    else if ( url.equals(mURL_SearchResult))
                    {
                        Tools.a("extractNotamConditionsText");
                        loadAllNotamsThenSendJson(mWebView);
                    }

                }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                    // Errors are only logged; no step of the query chain reacts to them.
                    Tools.a("WebView error: " + error);
                }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
    }


    /**
     * Fills the location field of the search form and clicks the first primary button whose label
     * starts with Search; the script's result, OK, INPUT_NOT_FOUND or BUTTON_NOT_FOUND, is only
     * logged.
     */
    private static void setLocationsAndClickSearch(WebView view, String airports)
    {
        // Backslashes are escaped before quotes so the backslash added for a quote is not doubled;
        // for example O'K becomes O\'K and stays inside one JavaScript string literal. The input
        // and change events let the page's data binding pick up the value that was set from
        // outside.
        view.evaluateJavascript(
                "(function() {" +
                        "  var input = document.querySelector('input[name=\"designatorsForLocation\"]');" +
                        "  if (!input) return 'INPUT_NOT_FOUND';" +
                        "  input.focus();" +
                        "  input.value = '" + airports.replace("\\", "\\\\").replace("'", "\\'") + "';" +
                        "  input.dispatchEvent(new Event('input', { bubbles: true }));" +
                        "  input.dispatchEvent(new Event('change', { bubbles: true }));" +
                        "  var btn = Array.from(document.querySelectorAll('button.btn.btn-primary'))" +
                        "    .find(b => b.innerText.trim().startsWith('Search'));" +
                        "  if (!btn) return 'BUTTON_NOT_FOUND';" +
                        "  btn.click();" +
                        "  return 'OK';" +
                        "})();",
                value -> Log.d("WV", "Result: " + value)
        );
    }

    /**
     * Called from JsBridge on the thread that delivers JavaScript interface calls rather than the
     * UI thread, which is why the next page load is posted with runOnUiThread. Each row text is
     * wrapped in a NotamResult.
     */
    private static void NotamsBearbeitenNew(String airport)
    {
        String                     s;
        int i;
        NotamResultListe           liste;
        Tools.a("NotamsBearbeitenNew");
        liste             = new NotamResultListe();
        liste.mAirport    = airport;

        for (i = 0; i < mSourceList.toArray().length; i++)
        {
            s = mSourceList.get(i);
            liste.AddNotam(new NotamResult(s));
        }
        mReturnlist.add(liste);
        Tools.a("Finshed");

        for (i = 0; i < mReturnlist.toArray().length; i++)
            for (int j = 0; j < mReturnlist.get(i).getNotamCount(); j++)
            {
            }

        // The next entry is trimmed, so " EHAM" queries EHAM; an entry that is empty after
        // trimming, as in "EDDS,,EHAM", counts as the end, and the airports after it are not
        // queried.
        if (mRemainingAirports.length > 0)
        {
            mAirports = mRemainingAirports[0].trim();
        }
        else
        {
            mAirports = "";
        }
        if (mAirports.length() > 0)   // Query next Airport
        {
            mRemainingAirports = Arrays.copyOfRange(mRemainingAirports, 1, mRemainingAirports.length);
            mProgressHandler.sendMessage(Tools.GetMsg(1, "Loading notam " + mAirports));
            // Reloading the search link repeats the disclaimer, form and result steps for the new
            // mAirports.
            mActivity.runOnUiThread(() -> mWebView.loadUrl(mURL_SearchLink));

        }
        else    // We have received all we neet
        {
            mProgressDialog.dismiss();
            // The second argument is false on this path; the listener gets the lists of every
            // airport queried so far, in order.
            NotamRecieved(mReturnlist, false);
        }

    }
    /**
     * Clicks the first button element in the document, which is how the disclaimer is passed.
     */
    private static void Disclaimer(WebView webview)
     {
         Tools.a("Javascript");
         String js = "javascript:document.getElementsByTagName('button')[0].click()";
         webview.evaluateJavascript(js, null);
    }


    /**
     * Injects a script that waits for the result page's Angular app, keeps calling its loadMore()
     * to pull further pages, and then posts the collected condition-cell texts to
     * Android.onNotamsJson as {count, items}. Readiness is polled every 250 ms for attempts 0 to
     * 80, about 20 seconds, before the script gives up. Loading ticks run every 350 ms and stop
     * when the scope reports all NOTAMs loaded, when the count is unchanged on six ticks in a row,
     * or after 140 rounds; for example a count stuck at 40 is sent about 2.1 s later.
     */
    private static void loadAllNotamsThenSendJson(WebView webView) {
        String js =
                "(function() {" +
                        "  function hasAndroid() { return (window.Android && typeof Android.onStatus === 'function'); }" +
                        "  function status(m) { try { if (window.Android && Android.onStatus) Android.onStatus(m); } catch(e) {} }" +
                        "  function sendJson(obj) {" +
                        "    try {" +
                        "      if (window.Android && typeof Android.onNotamsJson === 'function') {" +
                        "        Android.onNotamsJson(JSON.stringify(obj));" +
                        "      } else {" +
                        "        status('onNotamsJson NOT FOUND on Android interface');" +
                        "      }" +
                        "    } catch(e) { status('sendJson ERROR: ' + e.message); }" +
                        "  }" +

                        "  status('loadAllNotamsThenSendJson START');" +

                        // selector: prefers td.condition with getConditionHtml, fallback without class
                        "  var TD_SEL = \"td.condition[ng-click*='openNotamDetails'][ng-bind-html*='getConditionHtml'],\" +" +
                        "               \"td[ng-click*='openNotamDetails'][ng-bind-html*='getConditionHtml']\";" +

                        "  function extract() {" +
                        "    var nodes = document.querySelectorAll(TD_SEL);" +
                        "    var items = [];" +
                        "    for (var i = 0; i < nodes.length; i++) {" +
                        "      var t = (nodes[i].innerText || nodes[i].textContent || '');" +
                        "      t = t.replace(/^\\s+|\\s+$/g, '');" +
                        "      if (t.length > 0) items.push(t);" +
                        "    }" +
                        "    return { count: items.length, items: items };" +
                        "  }" +

                        // Ready = Angular + infinite-scroll element exists
                        "  function ready() {" +
                        "    return !!(window.angular && document.querySelector('[infinite-scroll]'));" +
                        "  }" +

                        // Get the scope from the real infinite-scroll element and find scope with loadMore()
                        "  function findScopeWithLoadMore() {" +
                        "    try {" +
                        "      var el = document.querySelector('[infinite-scroll]');" +
                        "      if (!el || !window.angular) return null;" +
                        "      var sc = window.angular.element(el).scope();" +
                        "      for (var i = 0; i < 12 && sc; i++) {" +
                        "        if (typeof sc.loadMore === 'function') return sc;" +
                        "        sc = sc.$parent;" +
                        "      }" +
                        "      return null;" +
                        "    } catch(e) {" +
                        "      status('findScope ERROR: ' + e.message);" +
                        "      return null;" +
                        "    }" +
                        "  }" +

                        "  function waitForAngular(attempt) {" +
                        "    if (ready()) { start(); return; }" +
                        "    if (attempt > 80) { status('ANGULAR_NOT_READY_TIMEOUT'); sendJson(extract()); return; }" +
                        "    setTimeout(function() { waitForAngular(attempt + 1); }, 250);" +
                        "  }" +

                        "  function start() {" +
                        "    status('Angular ready. Looking for scope...');" +
                        "    var sc = findScopeWithLoadMore();" +
                        "    if (!sc) { status('SCOPE_NOT_FOUND'); sendJson(extract()); return; }" +

                        "    var rounds = 0;" +
                        "    var maxRounds = 140;" +
                        "    var lastCount = -1;" +
                        "    var stable = 0;" +

                        "    function tick() {" +
                        "      try {" +
                        "        var cur = extract();" +
                        "        var len = cur.count;" +

                        "        if (len === lastCount) stable++; else stable = 0;" +
                        "        lastCount = len;" +

                        "        var done = !!(sc.allNotamsLoaded || (sc.globalScope && sc.globalScope.allNotamsLoaded));" +
                        "        status('round=' + rounds + ' count=' + len + ' stable=' + stable + ' done=' + done);" +

                        // stop when done OR stable a few times OR rounds max
                        "        if (done || stable >= 6 || rounds >= maxRounds) {" +
                        "          status('STOP -> sending JSON');" +
                        "          sendJson(cur);" +
                        "          return;" +
                        "        }" +

                        // trigger Angular loading
                        "        sc.$applyAsync(function() { sc.loadMore(); });" +

                        "        rounds++;" +
                        "        setTimeout(tick, 350);" +
                        "      } catch(e) {" +
                        "        status('tick ERROR: ' + e.message);" +
                        "        sendJson(extract());" +
                        "      }" +
                        "    }" +

                        "    tick();" +
                        "  }" +

                        "  waitForAngular(0);" +
                        "})();";

        // The scope lookup climbs at most 12 parent scopes from the infinite-scroll element to
        // find one with loadMore. The timeout, missing-scope and tick-error paths each still send
        // the rows present at that moment, so the Java side always gets a payload to continue
        // with.
        webView.evaluateJavascript(js, null);
    }



    /**
     * Builds and shows the dialog, so it must be called on the UI thread; the worker thread only
     * posts the progress text and hands the page load back to the UI thread, because WebView calls
     * must run there.
     */
    private static void Notam_holen_Thread()
    {
       mProgressDialog  = new ProgressDialog(mContext);              // Progressbalken erzeugen
       mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       mProgressDialog.setIcon(mContext.getResources().getDrawable(R.drawable.acces));
       mProgressDialog.setTitle("Getting notams");
       mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
       {
           @Override
           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
           {
               // The back key only raises mAbortQuery; returning false leaves the key to the
               // dialog's normal handling.
               if (keyCode == KeyEvent.KEYCODE_BACK)
               {
                   mAbortQuery = true;
               }

               return false;
           }
       });
       mProgressDialog.show();                                                                 // Progressbalken anzeigen
       new Thread()
       {
           @Override
           public void run()
           {
               mProgressHandler.sendMessage(Tools.GetMsg(1, "Loading notam " + mAirports));
               mActivity.runOnUiThread(() -> mWebView.loadUrl(mURL_SearchLink));
           }
       }
       .start();
    }

    /**
     * Updates the progress dialog according to arg1: any value of 0 or more with an obj sets the
     * message, -2 with an obj sets the title, and -1 dismisses it. An obj that is not a String
     * leaves text empty, because the failed cast is swallowed.
     */
    private static Handler mProgressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message m)
        {
            super.handleMessage(m);
            if (m == null)
            {
                return;
            }
            String text = "";
            try
            {
                text = (String) m.obj;
            }
            catch (Exception fe) { }
            if ((m.arg1 >= 0) && (m.obj != null) && (mProgressDialog != null))
            {
                mProgressDialog.setMessage(text);
            }
            if ((m.arg1 == -2) && (m.obj != null) && (mProgressDialog != null))
            {
                mProgressDialog.setTitle(text);
            }
            if ((m.arg1 == -1) && (mProgressDialog != null))     // If Close Handler
            {
                mProgressDialog.dismiss();
            }
        }
    };
    /**
     * Forwards to the registered listener; with no listener the results are dropped.
     */
    public static void NotamRecieved(ArrayList<NotamResultListe> resultliste, boolean WasTimeout)
    {
        if (onNotamRecieved != null)
        {
            onNotamRecieved.NotamRecieved(resultliste, WasTimeout);
        }
    }

    // Standard JavaScript Interface
    private static class JsBridge
    {
        /**
         * Expects the {count, items} object from the collection script; the items replace
         * mSourceList and are processed for the airport in mAirports. A parse error is only
         * logged, so NotamsBearbeitenNew is not reached, no next airport is loaded and the
         * listener is not called.
         */
        @JavascriptInterface
        public void onNotamsJson(String payload)
        {
            Tools.a("onNotamsJson");
            try
            {
                JSONObject obj      = new JSONObject(payload);
                JSONArray  arr      = obj.getJSONArray("items");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++)
                {
                    list.add(arr.getString(i));
                }
                mSourceList.clear();
                mSourceList.addAll(list);
                NotamsBearbeitenNew(mAirports);
            }
            catch (Exception e)
            {
                Tools.a("NOTAMS", "catch " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void onStatus(String msg)
        {
            // Receives the script's progress texts, such as "round=3 count=40 stable=1
            // done=false", for the log only.
            Log.d("NOTAM_LOAD", msg);
        }
        @JavascriptInterface
        public void onFullHtml(String msg)
        {
            // just a placeholder (optional)
        }
   }

}
