/*
 * Stand-in for the Araka tracking server (own code, not the real server): a small plain-JDK HTTP
 * server on a loopback port serving the commands the app posts to /track/Track, with its data read
 * from a text file (see demo-data.txt) and kept in memory. Every answer is computed from that state
 * and the request. Tests may read and change the state through the public members.
 */
package trackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackServer {

	static final String HTML_PAGE = "<!DOCTYPE html>\n<html><head><title>Araka</title></head>"
			+ "<body><p>Session expirée : veuillez vous connecter.</p></body></html>";

	/** Rows of each data file section ("accounts", "users", "vehicles", "alerts", "drivers", "photos"). */
	final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
	/** Session id (the JSESSIONID cookie) to the account logged in with it. */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** Account to the push register id last posted by fn_config/save_register_id. */
	public final Map<String, String> registerIds = new ConcurrentHashMap<>();
	/** Photo name (a driver's icon) to the stored JPEG bytes. */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<>();

	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private int nextDriver = 1, nextPhoto = 1;

	public static TrackServer start(int port, Path dataFile) throws IOException {
		TrackServer s = new TrackServer();
		s.load(dataFile);
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/track/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/demo-data.txt");
		TrackServer s = start(port, data);
		System.out.println("Araka tracking server stand-in: http://127.0.0.1:" + s.port() + "/track/Track"
				+ " (key_host_name = 127.0.0.1:" + s.port() + ", data " + data + ")");
	}

	// ---- state -----------------------------------------------------------------------------

	/** Reads the sections of the data file: "@name<TAB>col..." then one tab-separated row a line. */
	void load(Path file) throws IOException {
		List<String> cols = null;
		List<Map<String, String>> rows = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			if (line.startsWith("@")) {
				cols = List.of(f).subList(1, f.length);
				rows = new CopyOnWriteArrayList<>();
				tables.put(f[0].substring(1), rows);
			} else if (rows != null) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < cols.size(); i++) row.put(cols.get(i), i < f.length ? f[i] : "");
				rows.add(row);
			}
		}
		for (Map<String, String> p : table("photos")) photos.put(p.get("name"), Base64.getMimeDecoder().decode(p.get("base64")));
	}

	public List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
	}

	/** The live rows of the section whose column col equals value. */
	List<Map<String, String>> rows(String name, String col, String value) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : table(name)) if (value.equals(r.get(col))) l.add(r);
		return l;
	}

	/** The account's vehicles (the maps are live: a put changes what the server answers). */
	public List<Map<String, String>> vehicles(String account) {
		return rows("vehicles", "acct", account);
	}

	/** The account's alerts (live maps; add a new alert with table("alerts").add(map)). */
	public List<Map<String, String>> alerts(String account) {
		return rows("alerts", "acct", account);
	}

	/** Every driver (live maps; stars and isActive kept as text). */
	public List<Map<String, String>> drivers() {
		return table("drivers");
	}

	/** The account logged in with this session id, or null. */
	String sessionOf(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	// ---- HTTP ------------------------------------------------------------------------------

	synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/track/drivers/img/") && ex.getRequestMethod().equals("GET")) {
				byte[] img = photos.get(path.substring("/track/drivers/img/".length()));
				send(ex, img == null ? 404 : 200, img == null ? "text/plain" : "image/jpeg",
						img == null ? "Image inconnue".getBytes(StandardCharsets.UTF_8) : img);
			} else if (path.equals("/track/Track")) {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				String body = command(ex, p);
				send(ex, 200, body.startsWith("<!DOCTYPE") ? "text/html" : body.startsWith("{") || body.startsWith("[")
						? "application/json" : "text/plain", body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "Introuvable".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", ("Erreur serveur: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static String cookie(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				String t = c.trim();
				if (t.startsWith("JSESSIONID=")) return t.substring("JSESSIONID=".length());
			}
		return null;
	}

	String command(HttpExchange ex, Map<String, String> p) {
		String sid = cookie(ex), account = sessionOf(sid);
		String page = p.get("page_cmd"), cmd = p.getOrDefault("cmd", "");
		if (page == null) {
			if ("login".equals(p.get("page"))) {
				if (sid != null) sessions.remove(sid);
				return "OK";
			}
			return p.containsKey("account") ? login(ex, sid, p) : HTML_PAGE;
		}
		if (page.equals("fn_connect") && cmd.equals("session_check")) return String.valueOf(account != null);
		if (account == null) return HTML_PAGE;
		switch (page + "/" + cmd) {
		case "fn_config/save_register_id":
			registerIds.put(account, p.getOrDefault("regId", ""));
			return "OK";
		case "fn_objects/load_object_list_data":
			return json(vehicles(account));
		case "fn_objects/load_driver_list_data":
			List<Object> list = new ArrayList<>();
			for (Map<String, String> d : drivers())
				// the account's drivers and the free ones
				if (!"true".equals(d.get("isActive")) || account.equals(d.get("accountID"))) list.add(driverJson(d));
			return json(Map.of("drivers", list));
		case "fn_objects/update_driver_infos":
			return updateDriver(account, p);
		case "fn_objects/upload_file":
			return uploadFile(p);
		case "fn_events/load_all_last_event":
			return json(lastEvents(account, p));
		case "fn_events/delete_all_events":
			table("alerts").removeAll(alerts(account));
			return "OK";
		case "fn_events/delete_events":
			List<Map<String, String>> hit = rows("alerts", "event_id", p.getOrDefault("event_id", ""));
			hit.retainAll(alerts(account));
			if (hit.isEmpty()) return "Erreur: alerte " + p.get("event_id") + " introuvable";
			table("alerts").removeAll(hit);
			return "OK";
		default:
			return "Commande inconnue: " + page + "/" + cmd;
		}
	}

	/** StatusID "0" with a new session cookie, or "1" for an unknown/inactive account or a bad password. */
	String login(HttpExchange ex, String oldSid, Map<String, String> p) {
		String acct = p.getOrDefault("account", ""), user = p.getOrDefault("user", ""), pwd = p.getOrDefault("password", "");
		if (user.isEmpty()) user = "admin";
		boolean ok = false;
		for (Map<String, String> a : rows("accounts", "accountID", acct))
			if ("true".equals(a.get("isActive")))
				for (Map<String, String> u : rows("users", "accountID", acct))
					ok |= user.equals(u.get("userID")) && pwd.equals(u.get("password"));
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("StatusID", ok ? "0" : "1");
		r.put("AccountID", ok ? acct : "");
		r.put("Error", "");
		if (ok) {
			if (oldSid != null) sessions.remove(oldSid);
			String sid = String.format("%032x", new java.math.BigInteger(128, random));
			sessions.put(sid, acct);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		}
		return json(r);
	}

	/** The account's alerts with event_id above index and, when type lists any, of a listed type. */
	List<Map<String, String>> lastEvents(String account, Map<String, String> p) {
		String idx = p.getOrDefault("index", "").trim();
		long index = idx.matches("-?\\d+") ? Long.parseLong(idx) : 0;
		List<String> types = new ArrayList<>();
		for (String t : p.getOrDefault("type", "").split(",")) if (!t.trim().isEmpty()) types.add(t.trim());
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : alerts(account))
			if (Long.parseLong(a.get("event_id")) > index && (types.isEmpty() || types.contains(a.get("type")))) out.add(a);
		out.sort((x, y) -> Long.compare(Long.parseLong(x.get("event_id")), Long.parseLong(y.get("event_id"))));
		return out;
	}

	static Map<String, Object> driverJson(Map<String, String> d) {
		Map<String, Object> m = new LinkedHashMap<>(d);
		m.put("stars", Integer.valueOf(d.getOrDefault("stars", "0")));
		m.put("isActive", Boolean.valueOf(d.get("isActive")));
		return m;
	}

	/** The driver with this driver_id, else the one with this name and lastname (prenom), or null. */
	Map<String, String> findDriver(Map<String, String> p) {
		String id = p.getOrDefault("driver_id", "");
		for (Map<String, String> d : drivers()) if (!id.isEmpty() && id.equals(d.get("driverId"))) return d;
		for (Map<String, String> d : drivers())
			if (d.get("name").equalsIgnoreCase(p.getOrDefault("name", "")) && d.get("prenom").equalsIgnoreCase(p.getOrDefault("lastname", "")))
				return d;
		return null;
	}

	static final String[][] DRIVER_FIELDS = { { "driver_id", "driverId" }, { "name", "name" }, { "lastname", "prenom" },
			{ "surname", "surnom" }, { "birthdate", "birthdate" }, { "birthcity", "birthcity" },
			{ "licenseNumber", "licenseNumber" }, { "address", "address" }, { "phonecontact", "contactPhone" } };

	String updateDriver(String account, Map<String, String> p) {
		Map<String, String> d = findDriver(p);
		if ("true".equals(p.get("newDriver"))) {
			if (d != null) return "DRIVER_ALREADY_EXISTS";
			d = new LinkedHashMap<>();
			for (String k : List.of("accountID", "name", "prenom", "surnom", "birthdate", "birthcity", "address",
					"contactPhone", "driverId", "licenseNumber", "icon")) d.put(k, "");
			d.put("notes", "[]");
			d.put("stars", "0");
			d.put("isActive", "false");
			String id = p.getOrDefault("driver_id", "");
			while (id.isEmpty() || !rows("drivers", "driverId", id).isEmpty()) id = "DRV" + (nextDriver++);
			p.put("driver_id", id);
			apply(account, d, p);
			drivers().add(d);
			return "DRIVER_ID:" + id;
		}
		if (d == null) return "DRIVER_NOT_FOUND";
		apply(account, d, p);
		if (p.containsKey("comments")) {
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("accountID", account);
			c.put("creationTime", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
			c.put("quote", Integer.valueOf(p.getOrDefault("quote", "0")));
			c.put("comments", p.get("comments"));
			String notes = d.getOrDefault("notes", "").trim();
			notes = notes.matches("\\[\\s*\\]") || notes.isEmpty() ? "[" + json(c) + "]"
					: notes.substring(0, notes.lastIndexOf(']')) + "," + json(c) + "]";
			d.put("notes", notes);
			// stars = rounded mean of the quotes in the notes
			Matcher m = Pattern.compile("\"quote\"\\s*:\\s*(\\d+)").matcher(notes);
			int sum = 0, n = 0;
			while (m.find()) { sum += Integer.parseInt(m.group(1)); n++; }
			d.put("stars", String.valueOf(Math.round((float) sum / n)));
		}
		return "OK";
	}

	/** Applies the posted fields; actif=true hires for the caller's account, actif=false frees the driver. */
	static void apply(String account, Map<String, String> d, Map<String, String> p) {
		for (String[] f : DRIVER_FIELDS) {
			String v = p.get(f[0]);
			if (v != null && !(f[0].equals("driver_id") && v.isEmpty())) d.put(f[1], v);
		}
		if ("true".equals(p.get("actif"))) { d.put("isActive", "true"); d.put("accountID", account); }
		if ("false".equals(p.get("actif"))) { d.put("isActive", "false"); d.put("accountID", ""); }
	}

	/** Stores the base64 JPEG of "file" as the driver's new icon and answers its name, or KO. */
	String uploadFile(Map<String, String> p) {
		Map<String, String> d = findDriver(p);
		byte[] img;
		try {
			img = Base64.getMimeDecoder().decode(p.getOrDefault("file", ""));
		} catch (IllegalArgumentException e) {
			return "KO";
		}
		if (d == null || img.length == 0) return "KO";
		String name = "drv_" + d.get("driverId").replaceAll("[^A-Za-z0-9]", "") + "_" + (nextPhoto++) + ".jpg";
		photos.put(name, img);
		d.put("icon", name);
		return name;
	}

	// ---- JSON ------------------------------------------------------------------------------

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			String sep = "";
			for (Object e : (List<?>) o) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o == null) {
			b.append("null");
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c == '\n') b.append("\\n");
				else if (c == '\r') b.append("\\r");
				else if (c == '\t') b.append("\\t");
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
