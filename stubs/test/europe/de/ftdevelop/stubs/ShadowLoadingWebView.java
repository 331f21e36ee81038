// Stand-in for a real WebView's page loading: Robolectric shadow that loads http(s) pages with java.net and serves window.NAME.method(html) calls.
package europe.de.ftdevelop.stubs;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * -Dstub.hosts=host=http://127.0.0.1:PORT,host2=... sends requests for those hosts to this machine;
 * other hosts fail as unreachable. The client callbacks still get the original URL. Callbacks run on the main looper, interface
 * calls on a "JavaBridge" thread. Scripts other than "javascript:window.NAME.method(" do nothing.
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
	private static final Pattern JS_CALL = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\(");

	@RealObject
	private WebView mWebView;
	/** innerHTML of the loaded page's html element. */
	private String mPage = "<head></head><body></body>";
	private int mLoads;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		Matcher js = JS_CALL.matcher(url);
		if (js.lookingAt()) {
			callInterface(js.group(1), js.group(2));
			return;
		}
		super.loadUrl(url, headers);
		if (!url.startsWith("http:") && !url.startsWith("https:"))
			return;
		int load = ++mLoads;
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> client().onPageStarted(mWebView, url, null));
		new Thread(() -> {
			String page;
			try {
				page = fetch(url, headers);
			} catch (IOException e) {
				page = null;
				main.post(() -> {
					if (load == mLoads)
						client().onReceivedError(mWebView, request(url), error(e));
				});
			}
			String html = page;
			main.post(() -> {
				if (load != mLoads)
					return; // a later loadUrl replaced this page
				mPage = html == null ? "<head></head><body></body>" : innerHtml(html);
				client().onPageFinished(mWebView, url);
			});
		}, "ShadowLoadingWebView").start();
	}

	private WebViewClient client() {
		return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
	}

	private static String fetch(String url, Map<String, String> headers) throws IOException {
		URL u = new URL(url);
		for (String entry : System.getProperty("stub.hosts", "").split(",")) {
			String[] hostBase = entry.split("=", 2);
			if (hostBase.length == 2 && hostBase[0].equals(u.getHost()))
				u = new URL(hostBase[1] + u.getFile());
		}
		// This machine reaches no outside host: a host that stub.hosts does not map fails at once.
		if (!u.getHost().equals("127.0.0.1") && !u.getHost().equals("localhost"))
			throw new IOException("no network for " + u.getHost());
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		if (headers != null)
			headers.forEach(c::setRequestProperty);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private static String innerHtml(String page) {
		Matcher m = Pattern.compile("<html[^>]*>(.*?)(</html>|$)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(page);
		return m.find() ? m.group(1) : "<head></head><body>" + page + "</body>";
	}

	/** Hands '<head>' + innerHTML + '</head>' to the named @JavascriptInterface method, as the app's script does. */
	private void callInterface(String name, String method) {
		Object target = getJavascriptInterface(name);
		if (target == null)
			return;
		String html = "<head>" + mPage + "</head>";
		new Thread(() -> {
			try {
				Method m = target.getClass().getMethod(method, String.class);
				if (m.isAnnotationPresent(JavascriptInterface.class)) {
					m.setAccessible(true);
					m.invoke(target, html);
				}
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}, "JavaBridge").start();
	}

	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	private static WebResourceError error(IOException e) {
		return new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
			public CharSequence getDescription() { return String.valueOf(e); }
		};
	}
}
