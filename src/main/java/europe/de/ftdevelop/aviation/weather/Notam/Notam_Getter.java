/*
 * Fetches NOTAM texts for a list of airports and hands them, grouped per airport, to an
 * OnNotamRecieved listener. Each constructor stores its options and calls Create, which prepares a
 * WebView, stamps the request date and time onto the NotamDaten and starts the query. A progress
 * dialog or an external Handler receives status text while a worker thread posts one page load per
 * airport to the UI thread. Each load walks the FAA search site inside the WebView: it accepts the
 * disclaimer, fills in the airport and presses Search, then pulls the NOTAM cells out of the
 * results page with JavaScript and appends them to mSource2_Liste. A second loop covers other
 * source types with direct HTTPS requests and regex or tag-stripping parsers of the returned HTML.
 * The progress dialog, its handler and the finished flag are static, so every instance shares
 * them.
 */
package europe.de.ftdevelop.aviation.weather.Notam;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import europe.de.ftdevelop.aviation.weather.R;
import europe.de.ftdevelop.toolbox.Tools;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notam_Getter {

    /**
     * Form endpoint for the French source type; getParamString supplies the POST body sent to it.
     */
    private final String mNotamsURL = "https://www.notams.faa.gov/dinsQueryWeb/queryRetrievalMapAction.do";
    /**
     * The literal (1) is replaced by one airport code before the request, so KJFK gives
     * retrieveLocId=KJFK. This variant asks for REPORT output, which Notam_bearbeiten_3_Plain
     * parses from notamRight div blocks.
     */
    private final String mNotamsURL_3_Plain = "https://pilotweb.nas.faa.gov/PilotWeb/notamRetrievalByICAOAction.do?method=displayByICAOs&formatType=DOMESTIC&retrieveLocId=(1)&reportType=REPORT&actionType=notamRetrievalByICAOs&submit=NOTAMs";
    /**
     * Same query with reportType=RAW; Notam_bearbeiten_3_Raw splits its answer on PRE blocks.
     */
    private final String mNotamsURL_3_Raw = "https://pilotweb.nas.faa.gov/PilotWeb/notamRetrievalByICAOAction.do?method=displayByICAOs&formatType=DOMESTIC&retrieveLocId=(1)&reportType=RAW&actionType=notamRetrievalByICAOs&submit=NOTAMs";
    public OnNotamRecieved onNotamRecieved;
    /**
     * Static, so every instance shares it; a query loop sets it to true as its last step, after
     * the listener has been called.
     */
    public static boolean mFinished;
    private Context mContext = null;
    private URL mURL = null;
    private HttpURLConnection mConnection = null;
    public ArrayList<String> Liste = new ArrayList<String>();
    /**
     * Texts taken from the last results page. jsonToStringList clears and refills it on every
     * extraction, and NotamsBearbeitenNew copies it into a new per-airport list.
     */
    public ArrayList<String> mSourceList = new ArrayList<String>();
    /**
     * Result handed to the listener: one NotamResultListe per processed airport, cleared at the
     * start of each query loop.
     */
    public ArrayList<NotamResultListe> mSource2_Liste = new ArrayList<>();
    private boolean asWebView = false;
    /**
     * Set by the back key on the progress dialog; only Notam_holen_SchleifeAlt reads it, once
     * after each airport.
     */
    private boolean mAbortQuery = false;
    /**
     * When the Handler constructor sets this, progress text goes to this handler instead of the
     * dialog.
     */
    private Handler mMainHandler = null;
    /**
     * Static, so a newer query replaces the dialog that an older query would dismiss.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Static and shared: the Handler constructor clears it and the WebView constructor sets it
     * from its argument, while the other two constructors keep whatever an earlier instance left.
     */
    private static boolean mShowDialogBox = true;
    /**
     * Created with the no-argument Handler constructor during class initialization, so
     * handleMessage runs on the looper of the thread that first loads the class.
     */
    private static Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = "";
            // A non-String obj makes the cast throw, which leaves text empty; a null obj yields
            // null.
            try {
                text = (String) msg.obj;
            } catch (Exception e) {
            }

            if (mProgressDialog != null) {
                // An arg1 of 0 or more updates the text. An arg1 of -1 is the finish signal and
                // closes the dialog, but only while mShowDialogBox is true. Values below -1 do
                // nothing.
                if (msg.arg1 > -1) {
                    mProgressDialog.setMessage(text);
                }
                if (msg.arg1 == -1) {
                    if (mShowDialogBox) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        }
    };
    /**
     * Holds the body of the last successful HTTP reply. http_request returns this field, so a
     * non-200 answer hands back whatever an earlier call stored.
     */
    private String Inhalt_string = "";
    private String mURL_SearchLink = "https://notams.aim.faa.gov/notamSearch/";
    private String mURL_Discalimer = "https://notams.aim.faa.gov/notamSearch/disclaimer.html";
    private String mURL_SearchInput = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/";
    private String mURL_SearchResult = "https://notams.aim.faa.gov/notamSearch/nsapp.html#/results";
    private WebView mWebView;
    private String mCookie = "";

    public Notam_Getter(Context aContext, NotamDaten aNotamdaten,
                        boolean aAsWebView, Notam_SettingPage.SourceTyp aSourcetyp, OnNotamRecieved aOnNotamRecieved) {
        Create(aContext, aNotamdaten, aAsWebView, aSourcetyp, aOnNotamRecieved);
    }

    public Notam_Getter(Context aContext, String[] aAirports, Notam_SettingPage.SourceTyp aSourcetyp, OnNotamRecieved aOnNotamRecieved) {
        NotamDaten nd = new NotamDaten();
        // Arrays.asList is copied into an ArrayList so the French loop can clear and refill the
        // list.
        nd.Airports = new ArrayList<String>(Arrays.asList(aAirports));

        Create(aContext, nd, false, aSourcetyp, aOnNotamRecieved);
    }

    public Notam_Getter(Context aContext, NotamDaten aNotamdaten, Handler aHandler,
                        boolean aAsWebView, Notam_SettingPage.SourceTyp aSourcetyp, OnNotamRecieved aOnNotamRecieved) {
        // From here on progress goes to aHandler. Clearing the static flag also keeps the dialog
        // from being created or dismissed for later instances that don't set the flag.
        mShowDialogBox = false;
        mMainHandler = aHandler;
        Create(aContext, aNotamdaten, aAsWebView, aSourcetyp, aOnNotamRecieved);
    }

    public Notam_Getter(Context aContext, WebView aWebView,
                        NotamDaten aNotamdaten,
                        boolean aAsWebView,
                        boolean aShowProgressdialog,
                        Notam_SettingPage.SourceTyp aSourcetyp,
                        OnNotamRecieved aOnNotamRecieved) {
        // Must be stored before Create, because InstallWebView only builds its own WebView when
        // mWebView is still null.
        mWebView = aWebView;
        mShowDialogBox = aShowProgressdialog;

        Create(aContext, aNotamdaten, aAsWebView, aSourcetyp, aOnNotamRecieved);
    }

    /**
     * Order matters: the WebView is configured before Notam_holen, so the page loads posted later
     * find it ready. The date and time are written into the caller's NotamDaten, which changes
     * that object.
     */
    public void Create(Context aContext, NotamDaten aNotamdaten, boolean aAsWebView, Notam_SettingPage.SourceTyp aSourcetyp, OnNotamRecieved aOnNotamRecieved) {
        mContext = aContext;
        onNotamRecieved = aOnNotamRecieved;
        asWebView = aAsWebView;
        InstallWebView();
        Calendar cal = Calendar.getInstance();
        aNotamdaten.Datum = Tools.getDateAsString(mContext, cal.getTimeInMillis(), "yyyy/MM/dd");
        aNotamdaten.Zeit = Tools.getDateAsString(mContext, cal.getTimeInMillis(), "HH:mm");

        Notam_holen(aNotamdaten, aSourcetyp);
    }

    /**
     * Builds the form body from the first airport only; Airports [LFPG] yields
     * reportType=Raw&retrieveLocId=LFPG&actionType=notamRetrievalByICAOs&submit=View+NOTAMs. An
     * empty list throws, and http_request catches that.
     */
    private String getParamString(NotamDaten aNotamDaten) {
        String data = "";

        data += "reportType=Raw&retrieveLocId=" + aNotamDaten.Airports.get(0);
        data += "&actionType=notamRetrievalByICAOs&submit=View+NOTAMs";

        return data;
    }

    /**
     * With no active network, getActiveNetworkInfo returns null, and the resulting exception is
     * turned into false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cnm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cnm.getActiveNetworkInfo();
            return ni.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes the stream as ISO-8859-1 in 1024-char chunks until read returns -1. A read error
     * yields an empty string rather than partial text, because result is only set after the loop.
     */
    private String readStream(InputStream aInputStream) {
        String result = "";

        try {
            char[] buffer = new char[1024];
            StringBuilder out = new StringBuilder();
            int check = 0;
            Reader in = new InputStreamReader(aInputStream, "ISO-8859-1");

            do {
                check = in.read(buffer, 0, buffer.length);
                if (check >= 0) out.append(buffer, 0, check);
            } while (check >= 0);

            result = out.toString();
        } catch (Exception e) {
        }

        return result;
    }

    public String http_request(NotamDaten aNotamdaten, boolean aPost, String aUrlString) {
        try {
            mURL = new URL(aUrlString);

            mConnection = (HttpsURLConnection) mURL.openConnection();
            mConnection.setDoOutput(true);
            mConnection.setDoInput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (aPost) {
                String request = getParamString(aNotamdaten);
                long length = request.getBytes().length;
                mConnection.setRequestProperty("Content-Length", Long.toString(length));
                OutputStream os = mConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "ISO-8859-1"));
                writer.write(request);
                writer.flush();
                writer.close();
                os.close();
            } else {
                mConnection.connect();
            }

            // Only an HTTP 200 replaces Inhalt_string; any other code leaves the previous content
            // in place.
            if (mConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                Inhalt_string = readStream(mConnection.getInputStream());
            }
        } catch (Exception e) {
            // getMessage can be null, so callers get null rather than text in that case.
            Inhalt_string = e.getMessage();
        }
        return Inhalt_string;
    }

    public void Notam_holen(NotamDaten aNotamdaten, Notam_SettingPage.SourceTyp aSourcetyp) {
        // The dialog is built and shown on the calling thread before any work starts. It is kept
        // in the static field that mProgressHandler later updates and dismisses.
        if (mShowDialogBox) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle("Download notams...");
            mProgressDialog.setIcon(mContext.getResources().getDrawable(R.drawable.acces));
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Back marks the query as aborted. Returning false lets the dialog handle the
                    // key as usual.
                    if (i == KeyEvent.KEYCODE_BACK) mAbortQuery = true;
                    return false;

                }
            });
            mProgressDialog.show();
        }

        // Without a network the finish signal is sent at once, closing the dialog, and the
        // listener is not called.
        if (!isNetworkAvailable()) {
            mProgressHandler.sendMessage(Tools.GetMsg(-1));
        } else {
            Notam_holen_Thread_SourceNew(aNotamdaten, aSourcetyp);
        }
    }

    private void Notam_holen_Thread_SourceNew(final NotamDaten aNotamdaten, final Notam_SettingPage.SourceTyp aSourcetyp) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                Notam_holen_Schleife(aNotamdaten, aSourcetyp);
                // Sent as soon as the loop returns, which happens once the page loads have been
                // posted rather than when they complete.
                mProgressHandler.sendMessage(Tools.GetMsg(-1));

            }
        });
        t.start();
    }


    private String InstallWebView() {
        // Only the constructor taking a WebView assigns mWebView; the others get an off-screen one.
        if (mWebView == null) mWebView = new WebView(mContext);
        // JavaScript and DOM storage are enabled because the search site is driven by page scripts
        // and the extraction steps run JavaScript inside it.
        WebSettings wb = mWebView.getSettings();
        wb.setJavaScriptEnabled(true);
        wb.setDomStorageEnabled(true);
        wb.setLoadsImagesAutomatically(true);
        wb.setJavaScriptCanOpenWindowsAutomatically(true);
        wb.setUseWideViewPort(true);
        wb.setLoadWithOverviewMode(true);
        wb.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // The cookie read here is returned, but Create ignores the value.
        String cookie = cm.getCookie(mURL_SearchLink);

        return cookie;
    }

    /**
     * Accepts the disclaimer by clicking the first button element on that page.
     */
    private void Disclaimer(WebView view) {
        Tools.a("Javascript");
        view.evaluateJavascript("javascript:document.getElementsByTagName('button')[0].click()", null);
    }


    /**
     * The script collects the condition cells wired to openNotamDetails, trims their text and
     * drops empty ones. It returns a JSON string holding the node count and the texts.
     */
    private void extractNotamConditionsText(WebView webView, final String aAirport) {
        Tools.a("extractNotamConditionsText");
        String js = "(function() {" +
                "  var nodes = document.querySelectorAll(" +
                "    'td.condition[ng-click*=\"openNotamDetails\"]' +" +
                "    ', td[ng-click*=\"openNotamDetails\"][ng-bind-html*=\"getConditionHtml\"]'" +
                "  );" +
                "  var out = Array.from(nodes).map(function(n) {" +
                "    var t = (n.innerText || n.textContent || '').trim();" +
                "    return t;" +
                "  }).filter(function(s){ return s.length > 0; });" +
                "  return JSON.stringify({ count: nodes.length, items: out });" +
                "})();";



        // Runs on the UI thread after the script finishes: it parses the texts, then stores them
        // as this airport's list.
        webView.evaluateJavascript(js, new android.webkit.ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                jsonToStringList(value);
                NotamsBearbeitenNew(aAirport);
            }
        });
    }
    /**
     * A parse failure is logged and leaves mSourceList empty, so the airport still gets an empty
     * entry afterwards.
     */
    private void jsonToStringList(String jsJson) {
        // Only this page's items are kept, so an earlier airport's NOTAMs are not carried over.
        mSourceList.clear();
        try {
            // jsJson is a JSON string; if it comes back escaped, strip double quotes

            String cleaned = jsJson;
            // evaluateJavascript hands back the script's return value JSON-encoded. The script
            // returns a string, so it arrives as a quoted literal. For example,
            // "{\"count\":1,...}" becomes {"count":1,...} before parsing. An escaped line break
            // stays "\n" for the JSON parser below.
            if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
                cleaned = cleaned.substring(1, cleaned.length() - 1)
                        .replace("\\\"", "\"")
                        .replace("\\\\", "\\");
            }

            JSONObject obj = new JSONObject(cleaned);
            // A missing items key throws and ends in the catch block.
            JSONArray arr = obj.getJSONArray("items");

            for (int i = 0; i < arr.length(); i++) {
                mSourceList.add(arr.getString(i));
            }
        } catch (Exception e) {
            Log.e("JSON_PARSE", "Failed to parse JS result", e);
        }
        Tools.a("jsontoList" + mSourceList.isEmpty());
    }

    /**
     * Fills the location field and presses Search in a single script. The status string it returns
     * (OK, INPUT_NOT_FOUND or BUTTON_NOT_FOUND) is only logged.
     */
    private void setLocationsAndClickSearch(WebView webView,String aAirport) {

        // Backslashes are doubled first and single quotes escaped second, so the code stays inside
        // the single-quoted literal: O'K becomes O\'K, whereas the reverse order would double the
        // new backslash. The input and change events let listeners on the field see the value,
        // because assigning value alone fires neither.
        String js =
                "(function() {" +
                        "  var input = document.querySelector('input[name=\"designatorsForLocation\"]');" +
                        "  if (!input) return 'INPUT_NOT_FOUND';" +
                        "  input.focus();" +
                        "  input.value = '" + aAirport.replace("\\", "\\\\").replace("'", "\\'") + "';" +
                        "  input.dispatchEvent(new Event('input', { bubbles: true }));" +
                        "  input.dispatchEvent(new Event('change', { bubbles: true }));" +

                        "  var btn = Array.from(document.querySelectorAll('button.btn.btn-primary'))" +
                        "    .find(b => b.innerText.trim().startsWith('Search'));" +
                        "  if (!btn) return 'BUTTON_NOT_FOUND';" +
                        "  btn.click();" +
                        "  return 'OK';" +
                        "})();";

        webView.evaluateJavascript(
                js,
                result -> Log.d("WV", "Result: " + result)
        );
    }

    /**
     * Builds one list for aAirport from the current mSourceList texts and appends it to
     * mSource2_Liste; each results-page extraction adds one more entry.
     */
    private void NotamsBearbeitenNew(String aAirport){
        NotamResultListe nl = new NotamResultListe();
        nl.mAirport = aAirport;
        for(int i = 0;i<mSourceList.toArray().length;i++){
            nl.AddNotam(new NotamResult(mSourceList.get(i)));
        }
        mSource2_Liste.add(nl);

    }

    /**
     * Starts the page walk for one airport. onPageFinished dispatches on the exact URL: the
     * disclaimer page is accepted, the search form is filled and submitted, and the results page
     * is extracted; any other URL is ignored.
     */
    private void Notam_WebviewLaden(final String aAirport) {

        // Setting a new client replaces the one set for a previous airport, since every load uses
        // the same mWebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Tools.a("FAA PageFinished Start url " + url);
                if (url.equals(mURL_Discalimer)) {
                    Disclaimer(view);
                } else if (url.equals(mURL_SearchInput)) {
                    setLocationsAndClickSearch(view,aAirport);

                } else if (url.equals(mURL_SearchResult)) {
                    // The extraction result arrives asynchronously; its callback copies the
                    // texts once they are in mSourceList.
                    extractNotamConditionsText(view, aAirport);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Tools.a("WebView error: " + error);
            }

            // Returning false keeps every navigation inside this WebView, so redirects still reach
            // onPageFinished.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient());

        // mCookie is sent as a Cookie header whenever it is non-null.
        if (mCookie != null) {
            Map<String, String> header = new HashMap<>();
            header.put("Cookie", mCookie);
            mWebView.loadUrl(mURL_SearchLink, header);
        } else {
            mWebView.loadUrl(mURL_SearchLink);
        }
    }


    /**
     * Runs on the worker thread. It only schedules the page loads and then returns; results arrive
     * later on the UI thread.
     */
    private void Notam_holen_Schleife(NotamDaten aNotamdaten, Notam_SettingPage.SourceTyp aSourcetyp) {
        // Cleared before the loads, so the list handed to the listener holds only this query's
        // airports.
        mSource2_Liste.clear();
        ArrayList<String> airports = new ArrayList<String>(aNotamdaten.Airports);
        mAbortQuery = false;
        for (int i = 0; i < airports.toArray().length; i++) {

            // WebView calls must run on the UI thread, not on this worker thread.
            final String airport = airports.get(i);
            new Handler(Looper.getMainLooper()).post(() -> Notam_WebviewLaden(airport));
        }


        // Progress text goes to the caller's handler when one was given, and to the dialog's
        // handler otherwise.
        if (mMainHandler == null) {
            mProgressHandler.sendMessage(Tools.GetMsg(1, "Opening page..."));
        } else {
            mMainHandler.sendMessage(Tools.GetMsg(1, "Opening page..."));
        }


        // The listener is called on this worker thread with the shared list instance.
        // NotamsBearbeitenNew appends to that same instance as each extraction finishes.
        NotamRecieved(mSource2_Liste, asWebView);
        mFinished = true;
    }

    /**
     * Fetches each airport in turn over HTTPS, choosing URL and parser by source type, and reports
     * the airport code as progress before each request.
     */
    private void Notam_holen_SchleifeAlt(NotamDaten aNotamdaten, Notam_SettingPage.SourceTyp aSourcetyp) {
        mSource2_Liste.clear();
        ArrayList<String> airports = new ArrayList<String>(aNotamdaten.Airports);
        mAbortQuery = false;
        String inhalt = "";
        for (int i = 0; i < airports.size(); i++) {
            if (mMainHandler == null) {
                mProgressHandler.sendMessage(Tools.GetMsg(1, airports.get(i)));
            } else {
                mMainHandler.sendMessage(Tools.GetMsg(1, airports.get(i)));
            }

            // The French form reads only Airports.get(0), so the caller's list is cut down to the
            // current airport; the copy in airports keeps the full set for the loop.
            if (aSourcetyp == Notam_SettingPage.SourceTyp.French) {
                aNotamdaten.Airports.clear();
                aNotamdaten.Airports.add(airports.get(i));
                inhalt = http_request(aNotamdaten, true, mNotamsURL);
            }
            if (aSourcetyp == Notam_SettingPage.SourceTyp.FAA_Plain) {
                // Substitutes the i-th code of the unchanged list for the (1) placeholder.
                inhalt = http_request(aNotamdaten, false, mNotamsURL_3_Plain.replace("(1)", aNotamdaten.Airports.get(i)));
            }
            if (aSourcetyp == Notam_SettingPage.SourceTyp.FAA_Raw) {
                inhalt = http_request(aNotamdaten, false, mNotamsURL_3_Raw.replace("(1)", aNotamdaten.Airports.get(i)));
            }

            // An empty answer ends the whole method early, with no listener call and no finished
            // flag.
            if (Tools.isLengthOrNulll(inhalt)) return;

            if (aSourcetyp == Notam_SettingPage.SourceTyp.French) {
                NotamResultListe nl = new NotamResultListe();
                nl.mAirport = airports.get(i);
                Notam_bearbeiten(inhalt, nl);
                // A trailing entry whose trimmed text starts with SIA is removed from the French
                // results.
                if (nl.getNotam(nl.getNotamCount() - 1).GetText().trim().indexOf("SIA") == 0)
                    nl.DeleteNotam(nl.getNotamCount() - 1);
                mSource2_Liste.add(nl);
            }

            if (aSourcetyp == Notam_SettingPage.SourceTyp.FAA_Plain) {
                Notam_bearbeiten_3_Plain(inhalt, aNotamdaten.Airports.get(i));
            }
            if (aSourcetyp == Notam_SettingPage.SourceTyp.FAA_Raw) {
                Notam_bearbeiten_3_Raw(inhalt, aNotamdaten.Airports.get(i));
            }

            // Abort is checked only after the current airport has been parsed; the lists gathered
            // so far are still delivered below.
            if (mAbortQuery) break;
        }

        if (mMainHandler == null) {
            mProgressHandler.sendMessage(Tools.GetMsg(1, "Opening page..."));
        } else {
            mMainHandler.sendMessage(Tools.GetMsg(1, "Opening page..."));
        }


        NotamRecieved(mSource2_Liste, asWebView);
        mFinished = true;
    }

    /**
     * Newlines are swapped for underscores because the dot in the pattern does not match line
     * breaks without DOTALL. Each PRE block found becomes one NotamResult, with underscores turned
     * back into newlines.
     */
    private void TabelleSplitten(String aInhalt, NotamResultListe aNotamResultListe) {

        //Unterteilung der verschiedenen Bereiche
        String aInhalt_h = aInhalt.replace("\n", "_");
        // The lazy group ends at the nearest </PRE>, so adjacent blocks stay separate; the tag
        // match is case-sensitive.
        Pattern p = Pattern.compile("(?<=<PRE>)(.*?)(?=</PRE>)");
        Matcher m = p.matcher(aInhalt_h);
        while (m.find()) {
            String text = m.group();
            aNotamResultListe.AddNotam(new NotamResult(text.replace("_", "\n")));
        }

    }

    private void Notam_bearbeiten(String aInhalt, NotamResultListe aNotamResultListe) {
        TabelleSplitten(aInhalt, aNotamResultListe);
    }


    /**
     * Uppercases the whole page with the app locale, so every later tag search uses uppercase
     * markers.
     */
    private void Fuer_ArrayList_bearbeiten(String aInhalt, NotamResultListe aNotamResultListe) {
        //Notams heraustrennen
        StringBuilder sb = new StringBuilder(aInhalt.toUpperCase(Tools.GetLocale(mContext)));
        Zeile_finden(sb, aNotamResultListe);
    }

    /**
     * Removes tags by deleting from the first < to the first > until one of them is missing;
     * <TD>NOTAM</TD> becomes NOTAM.
     */
    private void Loeschen(StringBuilder aSB, NotamResultListe aNotamResultListe) {
        int start = 0;
        int ende = 0;

        while ((start = aSB.indexOf("<")) != -1 && (ende = aSB.indexOf(">")) != -1) {
            aSB.delete(start, ende + 1);
        }

        // Removes pairs of line breaks and line breaks followed by two spaces, which joins wrapped
        // lines.
        String inhalt = aSB.toString().replace("\n\n", "").replace("\n  ", "").trim();
        if (Tools.isLengthOrNulll(inhalt)) return;

        // Rows containing NUMBER OF are skipped.
        if (inhalt.toUpperCase(Tools.GetLocale(mContext)).contains("NUMBER OF")) return;


        // A row with A) or without the airport code is stored as a NOTAM; a row that names the
        // airport without A) becomes the list's airport name. Since the row text is uppercase,
        // matching needs an uppercase mAirport.
        if (inhalt.contains("A)") || !inhalt.contains(aNotamResultListe.mAirport)) {
            aNotamResultListe.AddNotam(new NotamResult(inhalt));
        } else {
            aNotamResultListe.mAirportname = inhalt;
        }

    }

    /**
     * Cuts the buffer row by row: everything before the next <TR CLASS=' is dropped, and the text
     * up to and including </TR> is cleaned by Loeschen. The loop stops when either marker is
     * missing.
     */
    private void Zeile_finden(StringBuilder aSB, NotamResultListe aNotamResultListe) {

        while (true) {
            int ende = 0;
            int contains = aSB.indexOf("<tr class='".toUpperCase(Tools.GetLocale(mContext)));
            if (contains == -1) {//Ende
                break;
            }
            aSB.delete(0, contains);

            contains = aSB.indexOf("</tr>".toUpperCase(Tools.GetLocale(mContext)));
            // End index just past the closing tag: if </TR> starts at 35, ende is 40.
            ende = contains + "</tr>".length();
            if (contains == -1) {
                break;
            }
            StringBuilder zeile = new StringBuilder(aSB.substring(0, ende));
            Loeschen(zeile, aNotamResultListe);
            // Also deletes one character past the closing tag; with ende 40, characters 0 through
            // 40 are removed.
            aSB.delete(0, ende + 1);

        }
    }

    /**
     * In an uppercased copy of the page, replaces everything between the closing title tag and the
     * first NOTAMBulletin row with a fixed table opening tag. start + 8 is just past the eight
     * characters of </TITLE>, and one more character is kept, so with </TITLE> at 100 the cut runs
     * from 109 to the row.
     */
    private String Tabellenheader_bearbeiten(String aInhalt) {
        String result = "";

        aInhalt = aInhalt.toUpperCase(Tools.GetLocale(mContext)).replace("&NBSP;", "").replace("&COPY;", "");

        int start = aInhalt.indexOf("</title>".toUpperCase(Tools.GetLocale(mContext)));
        int ende = aInhalt.indexOf("<tr class='NOTAMBulletin'>".toUpperCase(Tools.GetLocale(mContext)));
        StringBuilder sb = new StringBuilder(aInhalt);
        try {
            sb.delete(start + 8 + 1, ende);
            String neu = "<table border='0' cellpadding='0' cellspacing='0' width='572'>";
            sb.insert(start + 8 + 1, neu);


        } catch (Exception e) {

            // A missing marker gives an index of -1; when that makes delete or insert throw, an
            // empty string is returned.
            return result;
        }
        return sb.toString();
    }

    private void Notam_bearbeiten_3_Plain(String aInhalt, String aFuerFlughafen) {
        NotamResultListe nl = new NotamResultListe();
        nl.mAirport = aFuerFlughafen;
        CharSequence inputStr = aInhalt;
        // The class [\W\w\S+] matches any character, newlines included, and the lazy quantifier
        // stops at the first </div> after each notamRight opening.
        String patternStr = "(?<=<div id=\"notamRight\">)([\\W\\w\\S+]*?)(?=</div>)";

        // Create a Pattern object
        Pattern r = Pattern.compile(patternStr);

        // Now create matcher object.
        Matcher m = r.matcher(inputStr);
        while (m.find()) {
            // Inline span, strong and b tags, carriage returns and tabs are removed from each
            // block before trimming.
            String text_er = (aInhalt.substring(m.start(), m.end()).replace("<span>", "")
                    .replace("</span>", "")
                    .replace("<strong>", "")
                    .replace("</strong>", "")
                    .replace("<b>", "")
                    .replace("</b>", "")
                    .replace("\r", "")
                    .replace("\t", ""));
            nl.AddNotam(new NotamResult(text_er.trim()));
        }
        // The list is added even when nothing matched, so each requested airport still gets an
        // entry.
        mSource2_Liste.add(nl);

    }

    private void Notam_bearbeiten_3_Raw(String aInhalt, String aFuerFlughafen) {
        NotamResultListe nl = new NotamResultListe();
        nl.mAirport = aFuerFlughafen;
        CharSequence inputStr = aInhalt;
        // Same any-character lazy match as the plain parser, taking each PRE block whole.
        String patternStr = "(?<=<PRE>)([\\W\\w\\S+]*?)(?=</PRE>)";

        // Create a Pattern object
        Pattern r = Pattern.compile(patternStr);

        // Now create matcher object.
        Matcher m = r.matcher(inputStr);
        while (m.find()) {
            String text_er = aInhalt.substring(m.start(), m.end());
            nl.AddNotam(new NotamResult(text_er.trim()));
        }
        mSource2_Liste.add(nl);

    }

    /**
     * Receives the per-airport lists and whether the caller asked for WebView display.
     */
    public interface OnNotamRecieved {
        void NotamRecieved(ArrayList<NotamResultListe> aList, boolean aAsWebview);
    }

    /**
     * Forwards only when a listener was given. It runs on whichever thread calls it, which in both
     * query loops is the worker thread.
     */
    public void NotamRecieved(ArrayList<NotamResultListe> aList, boolean aAsWebview) {
        if (onNotamRecieved != null) {
            onNotamRecieved.NotamRecieved(aList, aAsWebview);
        }
    }

}
