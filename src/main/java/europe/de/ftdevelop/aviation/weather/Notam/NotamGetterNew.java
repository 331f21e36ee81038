/*
 * Fetches NOTAM texts for a comma-separated list of airport codes by driving the FAA NOTAM search
 * web page in an off-screen WebView, then groups the texts per airport for a listener. The
 * constructor resets the shared static state, and Browser loads the search page on the main
 * thread. onPageFinished then acts on each page by its URL: it clicks the disclaimer button,
 * enters the airports and presses Search, or scrapes the result cells. The scraped JSON passes
 * through jsonToStringList into mSourceList, NotamsBearbeitenNew groups it, and NotamRecieved
 * hands the lists to the callback. Every field is static, so a new instance replaces the state of
 * the previous one.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import europe.de.ftdevelop.toolbox.Tools;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotamGetterNew {

    private static ArrayList<NotamResultListe> Notams_Liste = new ArrayList<>();
    private static WebView mWebView;
    private static Context mContext;
    /**
     * Raw NOTAM texts scraped from the result page. The constructor clears it, jsonToStringList
     * appends to it, and NotamsBearbeitenNew rewrites its entries in place with code prefixes.
     */
    public static ArrayList<String> mSourceList = new ArrayList<>();
    /**
     * Shared by all instances, so the latest constructor call replaces it. NotamRecieved does
     * nothing while it is null.
     */
    public static OnNotamRecieved onNotamRecieved;

    /**
     * onPageFinished tells pages apart by exact string equality with these URLs, so a URL with any
     * other query or fragment is ignored.
     */
    private static String mURL_SearchLink = "https://notams.aim.faa.gov/notamSearch/";
    private static String mURL_Discalimer = "https://notams.aim.faa.gov/notamSearch/disclaimer.html";
    private static String mURL_SearchInput = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/";
    private static String mURL_SearchResult = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/results";
    private static String mCookie = "";
    private static String mAirports = "";
    /**
     * Makes the first finish of the search input page a no-op. Only later finishes of that page
     * enter the airports and press Search.
     */
    private static boolean FirstCall = true;

    /**
     * Exceptions thrown while posting the browser setup are swallowed, so a failure here produces
     * no callback at all.
     */
    public NotamGetterNew(Context context, WebView webView, String airports, OnNotamRecieved onNotamRecieved){
        Tools.a("NotamGetter " + airports);
        this.onNotamRecieved = onNotamRecieved;
        mWebView = webView;
        mAirports = airports;
        FirstCall = true;
        // Must be cleared before loading starts, because jsonToStringList only appends to this
        // list.
        mSourceList.clear();
        try {
            Browser(context);
        }catch (Exception ex){}
    }

    private static void Browser(Context context) throws ExecutionException, InterruptedException {
        Tools.a("Browser");
        // The WebView is created and used inside a task posted to the main looper, so the
        // constructor returns before any page loads.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                CookieManager.getInstance().setAcceptCookie(true);
                // Third-party cookies are enabled for the WebView passed to the constructor,
                // before that view is replaced by the new one below.
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

                // From here on, mWebView is this new off-screen view, and the view from the
                // constructor is never loaded.
                mWebView = new WebView(context);
                // JavaScript and DOM storage are enabled because the code below drives the page
                // through evaluateJavascript.
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setDisplayZoomControls(false);
                mWebView.getSettings().setSupportZoom(true);
                mWebView.getSettings().setDefaultTextEncodingName("utf-8");
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Tools.a("FAA PageFinished Start url " + url);
                        if (url.equals(mURL_Discalimer))
                            Disclaimer(view);
                        else if (url.equals(mURL_SearchInput)) {
                            Tools.a("SetLocation");
                            // The flag is cleared after the check, so the first finish only arms
                            // it. For example, two finishes of the input page lead to one search,
                            // started on the second.
                            if (FirstCall == false)
                              setLocationsAndClickSearch(view, mAirports);
                          FirstCall = false;                          
                        }else if (url.equals(mURL_SearchResult)){
                            Tools.a("extractNotamConditionsText");
                            extractNotamConditionsText(view);
                        }
                    }

                });
                Tools.a("loadurl");
                // Loading the base search link starts the chain, and each later page is handled in
                // onPageFinished.
                mWebView.loadUrl(mURL_SearchLink);
            } catch (Exception ex) {
                Tools.a("exception");
            }
        });
    }

    /**
     * With nothing scraped, each code in airports becomes an empty NotamResultListe and the
     * callback gets parsed=false. If Tools.isNotLengthOrNulll rejects the split array, an empty
     * list is sent with parsed=true instead.
     */
    private static void NotamsBearbeitenNew(String airports) {
        Tools.a("NotamsBearbeitenNew");
        if (mSourceList.toArray().length == 0){
            ArrayList<NotamResultListe> ergebnis_liste = new ArrayList<>();
            String[] ICAOs = airports.split(",");
            if (Tools.isNotLengthOrNulll(ICAOs)) {
                for (int i0 = 0; i0 < ICAOs.length; i0++) {
                    ergebnis_liste.add(new NotamResultListe(ICAOs[i0]));
                }
                NotamRecieved(ergebnis_liste, false);
            } else
                NotamRecieved(new ArrayList<>(), true);
        }else {
            for (int i = 0; i < mSourceList.toArray().length; i++) {
                String line = mSourceList.get(i);
                // The "+ 2" lands on the space after "A)", which trim removes. For example, "A)
                // EDDF B) 2401" gives "EDDF". A line without both items gets an empty code.
                int vonIndex = line.indexOf("A) ") + 2;
                int bisIndex = line.indexOf("B)", vonIndex);
                String ICAO = (vonIndex > 1 && bisIndex > -1 ? line.substring(vonIndex, bisIndex).trim() : "") + "##";
                // Prefixing each line with its code and "##" lets the following sort bring all
                // NOTAMs of one airport together.
                mSourceList.set(i, ICAO + line);
            }
            // Descending order keeps lines with the same code next to each other, which the
            // grouping loop relies on. Lines with an empty code start with "##", and because '#'
            // sorts below letters and digits, they end up last.
            mSourceList.sort((a, b) -> a.compareTo(b) * -1);

            String alt_ICAO = "";
            ArrayList<NotamResultListe> ergebnis_liste = new ArrayList<>();
            NotamResultListe airport_liste = new NotamResultListe();
            for (int i = 0; i < mSourceList.toArray().length; i++) {
                String line = mSourceList.get(i);
                // The prefixed line still contains the original "A) " field, so the same lookup
                // works. The stored NotamResult text is the line without the prefix.
                int vonIndex = line.indexOf("A) ") + 2;
                int bisIndex = line.indexOf("B)", vonIndex);
                String ICAO = vonIndex > 1 && bisIndex > -1 ? line.substring(vonIndex, bisIndex).trim() : "";
                // A new group starts whenever the code differs from the previous line, so each
                // airport's adjacent run becomes one NotamResultListe.
                if (!ICAO.equals(alt_ICAO)) {
                    airport_liste = new NotamResultListe();
                    airport_liste.mAirport = ICAO;
                    ergebnis_liste.add(airport_liste);
                    alt_ICAO = ICAO;
                }
                // Cutting the code length plus two removes the prefix. For example, "EDDF##A) EDDF
                // B) ..." becomes "A) EDDF B) ...".
                airport_liste.AddNotam(new NotamResult(line.substring(ICAO.length() + 2)));
            }
            NotamRecieved(ergebnis_liste, true);
        }
    }

    private static void Disclaimer(WebView webView) {
        Tools.a("Javascript");
        // Clicks the first button element in the document. The result callback is null, so nothing
        // confirms that the click happened.
        webView.evaluateJavascript("javascript:document.getElementsByTagName('button')[0].click()", null);
    }

    /**
     * The script returns a JSON string {count, items}: count is the number of matched cells, and
     * items holds their trimmed texts with empty ones dropped.
     */
    private static void extractNotamConditionsText(WebView webView) {
        Tools.a("extractNotamConditionsText");
        // Selector: any <td> that is clickable to open NOTAM details
        // Scrapes the *visible text* of the condition cell
        mWebView.evaluateJavascript(
                "(function() {" +
                        "  var nodes = document.querySelectorAll(" +
                        "    'td.condition[ng-click*=\"openNotamDetails\"]' +" +
                        "    ', td[ng-click*=\"openNotamDetails\"][ng-bind-html*=\"getConditionHtml\"]'" +
                        "  );" +
                        "  var out = Array.from(nodes).map(function(n) {" +
                        "    var t = (n.innerText || n.textContent || '').trim();" +
                        "    return t;" +
                        "  }).filter(function(s){ return s.length > 0; });" +
                        "  return JSON.stringify({ count: nodes.length, items: out });" +
                        "})();",
                result -> {  Tools.a("extractNotamConditionsText.evaluateJavascript"); jsonToStringList(result); });
    }

    private static void jsonToStringList(String jsResult) {
        Tools.a("jsonToStringList");
        String json = jsResult;
        // Android JS returns a JSON-stringified value; unwrap if it's wrapped in quotes
        try {
            // evaluateJavascript reports a returned JS string as a JSON string literal. For
            // example, a quoted {\"items\":[]} is unwrapped and unescaped to {"items":[]} before
            // parsing.
            if (jsResult.startsWith("\"") && jsResult.endsWith("\"")) {
                // It's a JSON string containing JSON; unescape it
                json = jsResult.substring(1, jsResult.length() - 1)
                        .replace("\\\"", "\"")
                        .replace("\\\\", "\\");
            }
            // A parse failure leaves mSourceList unchanged, but processing still continues below.
            // If nothing was collected, that yields empty per-airport lists.
            JSONObject obj = new JSONObject(json);
            JSONArray items = obj.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                mSourceList.add(items.getString(i));
            }
        } catch (Exception e) {
            Tools.a("Failed to parse JS result");
        }
        Tools.a("jsontoList1 " + mSourceList.toArray().length);
        // Passes the stored airport list so the empty-result branch can still name each requested
        // airport.
        NotamsBearbeitenNew(mAirports);
    }

    private static void setLocationsAndClickSearch(WebView webView, String locationsCsv) {
        // Backslashes are escaped before quotes so that the backslash added for a quote is not
        // doubled. For example, O'X becomes O\'X inside the JavaScript single-quoted literal.
        String value = locationsCsv.replace("\\", "\\\\").replace("'", "\\'");
        // The script returns INPUT_NOT_FOUND, BUTTON_NOT_FOUND or OK, and that result is only
        // logged. Extraction happens only when a page with the results URL finishes loading.
        webView.evaluateJavascript(
                "(function() {" +
                        "  var input = document.querySelector('input[name=\"designatorsForLocation\"]');" +
                        "  if (!input) return 'INPUT_NOT_FOUND';" +

                        "  input.focus();" +
                        "  input.value = '" + value + "';" +

                        // Simulate real user input for AngularJS
                        "  input.dispatchEvent(new Event('input', { bubbles: true }));" +
                        "  input.dispatchEvent(new Event('change', { bubbles: true }));" +

                        // Find the Search button
                        "  var btn = Array.from(document.querySelectorAll('button.btn.btn-primary'))" +
                        "    .find(b => b.innerText.trim().startsWith('Search'));" +

                        "  if (!btn) return 'BUTTON_NOT_FOUND';" +

                        "  btn.click();" +
                        "  return 'OK';" +
                        "})();",
                result -> Log.d("WV", "Result: " + result)
        );
    }

    /**
     * Forwards to the registered listener; with no listener set, the result is dropped.
     */
    public static void NotamRecieved(ArrayList<NotamResultListe> result, boolean parsed) {
        if (onNotamRecieved != null) {
            onNotamRecieved.NotamRecieved(result,parsed);
        }
    }

    public interface OnNotamRecieved {
        void NotamRecieved(ArrayList<NotamResultListe> result, boolean parsed);
    }


}
