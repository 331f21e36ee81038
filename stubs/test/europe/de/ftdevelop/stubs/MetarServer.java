// Stand-in for https://aviationweather.gov/api/data/metar: local HTTP server answering METAR/TAF queries from a reports file.
package europe.de.ftdevelop.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The reports file is read again on every request, so a test changes the data by rewriting it.
 * "hours" counts back from the newest report in the file, which keeps a fixed file's answers stable.
 */
public class MetarServer {
	private static final Pattern STATION_TIME = Pattern.compile("\\b([A-Z0-9]{4}) (\\d\\d)(\\d\\d)(\\d\\d)Z\\b");

	private final HttpServer mServer;
	private final Path mFile;

	public MetarServer(Path file, int port) throws IOException {
		mFile = file;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/api/data/metar", this::answer);
		mServer.start();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new MetarServer(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).url());
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String p : query == null ? new String[0] : query.split("&")) {
			int i = p.indexOf('=');
			if (i > 0)
				q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), UTF_8));
		}
		byte[] b;
		try {
			b = ("<html><head><title>METAR</title></head><body><pre>"
					+ reports(q.getOrDefault("ids", ""), Double.parseDouble(q.getOrDefault("hours", "2")))
					+ "</pre></body></html>").getBytes(UTF_8);
		} catch (NumberFormatException e) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** Per requested station, sorted by id: its METARs within the hours, newest first, then its newest TAF. */
	private String reports(String ids, double hours) throws IOException {
		List<Report> all = new ArrayList<>();
		for (String line : Files.readAllLines(mFile, UTF_8)) {
			Matcher m = STATION_TIME.matcher(line);
			if (line.startsWith(" ") && !all.isEmpty()) { // continues the report above, as the service sends long TAFs
				Report r = all.remove(all.size() - 1);
				all.add(new Report(r.text() + "\n" + line, r.station(), r.minutes()));
			} else if (m.find())
				all.add(new Report(line.trim(), m.group(1), Integer.parseInt(m.group(2)) * 1440 + Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4))));
		}
		all.sort(Comparator.comparingInt(Report::minutes).reversed());
		int newest = all.isEmpty() ? 0 : all.get(0).minutes();

		StringBuilder sb = new StringBuilder();
		for (String station : new TreeSet<>(List.of(ids.toUpperCase().trim().split("[,\\s]+")))) {
			Report taf = null;
			for (Report r : all) {
				if (!r.station().equals(station))
					continue;
				if (r.text().startsWith("TAF ")) {
					if (taf == null)
						taf = r;
				} else if (newest - r.minutes() <= hours * 60)
					sb.append(escape(r.text())).append('\n');
			}
			// Each station gets its newest TAF whatever the query asks, unlike the real endpoint,
			// which adds TAFs only when taf=true is sent.
			if (taf != null)
				sb.append(escape(taf.text())).append('\n');
			sb.append('\n');
		}
		return sb.toString();
	}

	private record Report(String text, String station, int minutes) {
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
