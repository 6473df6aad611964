/*
 * Stand-in for the servers the app talks to, which can't be had here: the travel server
 * (vsapi/login.php, tsapi/zonelist.php), the hotel search (geosearch/v2/nearby), and what the
 * stand-ins of stubs/ ask: the address of a point (geocoder), the update check (check_update)
 * and feedback. It answers from the files in stubs/data and dispatches on the path alone, so the
 * JVM's HTTP, pointed at it with http.proxyHost=127.0.0.1 and http.proxyPort, reaches it for
 * every host the code names.
 *
 * Run: java -cp target/classes standin.StandInServer PORT [DATA_DIR]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	/** Coordinates on the travel server are degrees times this. */
	static final double SCALE = 3600000.0;
	static final int RET_OK = 100;
	static final int RET_BAD_SESSION = 201;

	private final HttpServer server;
	private final List<String[]> zones;
	private final List<String[]> hotels;
	private final List<String[]> addresses;
	private final Properties update = new Properties();
	private final List<String> devReplies;
	/** session to device ("mac app") */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** every feedback reply received, as "contact: content" */
	public final List<String> feedback = new CopyOnWriteArrayList<String>();

	public StandInServer(int port, String dataDir) throws IOException {
		Path dir = Paths.get(dataDir);
		zones = table(dir.resolve("zones.tsv"));
		hotels = table(dir.resolve("hotels.tsv"));
		addresses = table(dir.resolve("addresses.tsv"));
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dir.resolve("update.properties").toFile()), StandardCharsets.UTF_8)) {
			update.load(in);
		}
		devReplies = Files.readAllLines(dir.resolve("dev_replies.txt"), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on a free port with the data of stubs/data and points the JVM's HTTP at it. */
	public static StandInServer startForThisJvm() throws IOException {
		StandInServer s = new StandInServer(0, "stubs/data");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data");
		System.out.println("stand-in server on 127.0.0.1:" + s.port());
	}

	private static List<String[]> table(Path file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
		String body;
		String type = "application/json";
		if (path.endsWith("/vsapi/login.php")) {
			body = login(q);
			type = "text/xml";
		} else if (path.endsWith("/tsapi/zonelist.php")) {
			body = zoneList(q);
			type = "text/xml";
		} else if (path.endsWith("/geosearch/v2/nearby")) {
			body = nearbyHotels(q);
		} else if (path.endsWith("/geocoder")) {
			body = address(q);
		} else if (path.endsWith("/check_update")) {
			body = checkUpdate(q);
		} else if (path.endsWith("/feedback")) {
			body = feedback(q);
		} else {
			byte[] none = ("no such page: " + path).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(404, none.length);
			ex.getResponseBody().write(none);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new HashMap<String, List<String>>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
				q.computeIfAbsent(k, key -> new ArrayList<String>()).add(v);
			}
		}
		return q;
	}

	private static String first(Map<String, List<String>> q, String key, String otherwise) {
		List<String> v = q.get(key);
		return v == null || v.get(0).isEmpty() ? otherwise : v.get(0);
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
		double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
		return 2 * Math.asin(Math.sqrt(h)) * 6378137.0;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private String login(Map<String, List<String>> q) {
		String device = first(q, "mac", "") + " " + first(q, "app", "");
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, device);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><vsapi><ret_code>" + RET_OK + "</ret_code><ret_error></ret_error>"
				+ "<login><id>" + Math.abs(device.hashCode() % 100000) + "</id><number>" + sessions.size() + "</number>"
				+ "<session>" + session + "</session><name>" + xml(device.trim()) + "</name></login></vsapi>";
	}

	/**
	 * area is "lng,lat,radius" (radius in metres; without it every zone) or "lng1,lat1,lng2,lat2",
	 * coordinates in degrees times 3 600 000. Zones are sorted by distance from the centre and paged
	 * by start (the page index) and length.
	 */
	private String zoneList(Map<String, List<String>> q) {
		if (!sessions.containsKey(first(q, "session", ""))) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><vsapi><ret_code>" + RET_BAD_SESSION
					+ "</ret_code><ret_error>invalid session</ret_error></vsapi>";
		}
		String[] area = first(q, "area", "0,0").split(",");
		double lng = Long.parseLong(area[0]) / SCALE, lat = Long.parseLong(area[1]) / SCALE;
		double radius = area.length == 3 ? Double.parseDouble(area[2]) : -1;
		double lng2 = 0, lat2 = 0;
		boolean rect = area.length == 4;
		if (rect) {
			lng2 = Long.parseLong(area[2]) / SCALE;
			lat2 = Long.parseLong(area[3]) / SCALE;
		}
		final double cLat = rect ? (lat + lat2) / 2 : lat, cLng = rect ? (lng + lng2) / 2 : lng;
		List<String[]> found = new ArrayList<String[]>();
		for (String[] z : zones) {
			double zLat = Double.parseDouble(z[4]), zLng = Double.parseDouble(z[5]);
			boolean inside = rect
					? zLat >= Math.min(lat, lat2) && zLat <= Math.max(lat, lat2) && zLng >= Math.min(lng, lng2) && zLng <= Math.max(lng, lng2)
					: radius < 0 || distance(cLat, cLng, zLat, zLng) <= radius;
			if (inside) {
				found.add(z);
			}
		}
		found.sort(Comparator.comparingDouble(z -> distance(cLat, cLng, Double.parseDouble(z[4]), Double.parseDouble(z[5]))));
		int length = Integer.parseInt(first(q, "length", "25"));
		int start = Integer.parseInt(first(q, "start", "0")) * length;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vsapi><ret_code>" + RET_OK
				+ "</ret_code><ret_error></ret_error><zones>");
		for (String[] z : found.subList(Math.min(start, found.size()), Math.min(start + length, found.size()))) {
			sb.append("<zone id=\"").append(z[0]).append("\"><name>").append(xml(z[1])).append("</name><abname>").append(xml(z[2]))
					.append("</abname><address>").append(xml(z[3])).append("</address><latitude>")
					.append(Math.round(Double.parseDouble(z[4]) * SCALE)).append("</latitude><longitude>")
					.append(Math.round(Double.parseDouble(z[5]) * SCALE)).append("</longitude><listprice>").append(z[6])
					.append("</listprice><price>").append(z[7]).append("</price><rank>").append(z[8]).append("</rank><rankusers>")
					.append(z[9]).append("</rankusers></zone>");
		}
		return sb.append("</zones></vsapi>").toString();
	}

	/** location is "lng,lat"; radius in metres; pages by page_index and page_size. */
	private String nearbyHotels(Map<String, List<String>> q) {
		// Reads only location, radius, page_index and page_size and always sorts by distance, so
		// ak, geotable_id, q and any filter change nothing; Baidu's geosearch service requires ak
		// and geotable_id and lets sortby choose the order.
		String[] loc = first(q, "location", "0,0").split(",");
		final double lng = Double.parseDouble(loc[0]), lat = Double.parseDouble(loc[1]);
		double radius = Double.parseDouble(first(q, "radius", "1000"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] h : hotels) {
			if (distance(lat, lng, Double.parseDouble(h[8]), Double.parseDouble(h[9])) <= radius) {
				found.add(h);
			}
		}
		found.sort(Comparator.comparingDouble(h -> distance(lat, lng, Double.parseDouble(h[8]), Double.parseDouble(h[9]))));
		int size = Integer.parseInt(first(q, "page_size", "10"));
		int start = Integer.parseInt(first(q, "page_index", "0")) * size;
		List<String[]> page = found.subList(Math.min(start, found.size()), Math.min(start + size, found.size()));
		StringBuilder sb = new StringBuilder("{\"status\":0,\"total\":" + found.size() + ",\"size\":" + page.size() + ",\"contents\":[");
		for (String[] h : page) {
			double hLat = Double.parseDouble(h[8]), hLng = Double.parseDouble(h[9]);
			sb.append(h == page.get(0) ? "{" : ",{").append("\"zhuna_id\":").append(h[0]).append(",\"title\":").append(json(h[1]))
					.append(",\"address\":").append(json(h[2])).append(",\"province\":").append(json(h[3]))
					.append(",\"city\":").append(json(h[4])).append(",\"district\":").append(json(h[5]))
					.append(",\"Xingji\":").append(h[6]).append(h[7].isEmpty() ? "" : ",\"Min_Jiage\":" + h[7])
					.append(",\"google_lat\":").append(hLat).append(",\"google_lng\":").append(hLng)
					.append(",\"location\":[").append(hLng).append(",").append(hLat).append("]")
					.append(",\"comment_scores\":").append(h[10]).append(",\"Picture\":").append(json(h[11]))
					.append(",\"distance\":").append(Math.round(distance(lat, lng, hLat, hLng))).append("}");
		}
		return sb.append("]}").toString();
	}

	/** The nearest street address to location "lat,lng". */
	private String address(Map<String, List<String>> q) {
		String[] loc = first(q, "location", "0,0").split(",");
		double lat = Double.parseDouble(loc[0]), lng = Double.parseDouble(loc[1]);
		String[] best = null;
		for (String[] a : addresses) {
			if (best == null || distance(lat, lng, Double.parseDouble(a[0]), Double.parseDouble(a[1]))
					< distance(lat, lng, Double.parseDouble(best[0]), Double.parseDouble(best[1]))) {
				best = a;
			}
		}
		return "{\"province\":" + json(best[2]) + ",\"city\":" + json(best[3]) + ",\"district\":" + json(best[4])
				+ ",\"street\":" + json(best[5]) + ",\"street_number\":" + json(best[6])
				+ ",\"address\":" + json(best[2] + best[3] + best[4] + best[5] + best[6]) + "}";
	}

	private String checkUpdate(Map<String, List<String>> q) {
		int newest = Integer.parseInt(update.getProperty("version_code"));
		if (Integer.parseInt(first(q, "version_code", "0")) >= newest) {
			return "{\"update\":false}";
		}
		return "{\"update\":true,\"version\":" + json(update.getProperty("version")) + ",\"update_log\":"
				+ json(update.getProperty("update_log")) + ",\"path\":" + json(update.getProperty("path")) + "}";
	}

	private String feedback(Map<String, List<String>> q) {
		String contact = first(q, "contact", "{}");
		for (String content : q.getOrDefault("content", new ArrayList<String>())) {
			feedback.add(contact + ": " + content);
			System.out.println("feedback from " + contact + ": " + content);
		}
		StringBuilder sb = new StringBuilder("{\"dev_replies\":[");
		for (int i = 0; i < devReplies.size(); i++) {
			sb.append(i == 0 ? "" : ",").append(json(devReplies.get(i)));
		}
		return sb.append("]}").toString();
	}
}
