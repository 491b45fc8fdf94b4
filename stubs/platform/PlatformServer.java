/*
 * Stand-in for the school platform server (the real one can't be had): a small working replacement on
 * the JDK's com.sun.net.httpserver, listening on 127.0.0.1. It answers the app's SOAP calls (dispatch
 * on the body element's local name, the JSON reply in an element "out") and REST calls (parameters as
 * path segments), keeps its data in memory, loaded at start from stubs/platform/seed.json, and serves
 * the stored pictures under /pics/ and the app update (stubs/platform/download) under /download/. This
 * file: the HTTP core, the school directory (request 37), login (1 and 36) and the password change (25).
 * The areas' requests are in PersonalApi, ClazzApi, MissionApi.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PlatformServer {
	static final Path DIR = Paths.get("stubs", "platform");
	/** SOAP methods whose "method" string is split into this many key/value pairs; the last value keeps any '#'. */
	private static final Map<String, Integer> PAIRS = Map.of("login", 2, "amendPwd", 3, "taskTongji", 2,
			"claz_dicuss", 4, "clazz_faublous", 2);

	/** The data, as loaded from seed.json and changed by the requests. */
	final JSONObject db;
	/** Pictures served under /pics/, by path relative to the picture site. */
	final Map<String, byte[]> pics = new ConcurrentHashMap<>();
	/** Files served under /download/ (the app update that an update push names), by file name. */
	final Map<String, byte[]> downloads = new ConcurrentHashMap<>();
	/** The last id handed out (posts, comments, tasks, notices and notes share it) and the change sequence. */
	int lastId = 1000, seq = 1;

	private final PersonalApi personal = new PersonalApi(this);
	private final ClazzApi clazz = new ClazzApi(this);
	private final MissionApi mission = new MissionApi(this);
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "platform");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private ServerSocket front;

	private PlatformServer() throws IOException, JSONException {
		db = new JSONObject(Files.readString(DIR.resolve("seed.json")));
		Path root = DIR.resolve("pics");
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				pics.put(root.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
		}
		try (Stream<Path> files = Files.list(DIR.resolve("download"))) {
			for (Path f : (Iterable<Path>) files::iterator)
				downloads.put(f.getFileName().toString(), Files.readAllBytes(f));
		}
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the seed data. */
	public static PlatformServer start(int port) {
		try {
			PlatformServer s = new PlatformServer();
			s.front = new ServerSocket();
			s.front.bind(new InetSocketAddress("127.0.0.1", port));
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(s.pool);
			s.http.start();
			s.pool.execute(s::accept);
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("stubs/platform/seed.json: " + e.getMessage(), e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public String site() {
		return "http://127.0.0.1:" + port() + "/app/";
	}

	public String picSite() {
		return "http://127.0.0.1:" + port() + "/pics/";
	}

	public String directoryUrl() {
		return "http://127.0.0.1:" + port() + "/rest/findAllScholIp";
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("platform site:    " + s.site());
		System.out.println("picture site:     " + s.picSite());
		System.out.println("school directory: " + s.directoryUrl());
		Thread.currentThread().join();
	}

	// The app's HTTP client may send a path with raw (not percent-encoded) UTF-8, spaces, quotes or a
	// lone '%', which com.sun.net.httpserver refuses with 400. So the public port is a small front: it
	// reads each connection's request line, percent-encodes what a URI can't hold, asks for
	// "Connection: close" and relays the connection to the HttpServer on its own port.
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void relay(Socket c) {
		try (c; Socket s = new Socket("127.0.0.1", http.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1 && b != '\n';)
				line.write(b);
			String l = line.toString(StandardCharsets.ISO_8859_1).trim();
			int a = l.indexOf(' '), z = l.lastIndexOf(" HTTP/");
			if (a < 0 || z <= a)
				return;
			String raw = l.substring(a + 1, z);
			StringBuilder target = new StringBuilder();
			for (int i = 0; i < raw.length(); i++) {
				char ch = raw.charAt(i);
				boolean escape = ch == '%' && i + 2 < raw.length() && isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2));
				target.append(escape || ch < 127 && (Character.isLetterOrDigit(ch) || "-._~:/?@!$&'()*+,;=".indexOf(ch) >= 0)
						? String.valueOf(ch) : String.format("%%%02X", (int) ch));
			}
			OutputStream out = s.getOutputStream();
			out.write((l.substring(0, a + 1) + target + l.substring(z) + "\r\nConnection: close\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> {
				try {
					in.transferTo(out);
					s.shutdownOutput();
				} catch (IOException e) {
					// the connection ended
				}
			});
			s.getInputStream().transferTo(c.getOutputStream());
		} catch (IOException e) {
			// the client went away
		}
	}

	private void handle(HttpExchange x) throws IOException {
		try (x) {
			String path = x.getRequestURI().getRawPath();
			byte[] body = x.getRequestBody().readAllBytes();
			x.getResponseHeaders().set("Connection", "close");
			if (path.startsWith("/download/")) {
				byte[] file = downloads.get(decode(path.substring(10), false));
				x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
				x.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
				if (file != null)
					x.getResponseBody().write(file);
				return;
			}
			if (path.startsWith("/pics/")) {
				byte[] pic = pics.get(decode(path.substring(6), false));
				x.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
				x.sendResponseHeaders(pic == null ? 404 : 200, pic == null ? -1 : pic.length);
				if (pic != null)
					x.getResponseBody().write(pic);
				return;
			}
			String reply;
			String type = "application/json; charset=UTF-8";
			synchronized (this) {
				if (path.equals("/rest/findAllScholIp"))
					reply = directory().toString();
				else if (path.startsWith("/app/rest/"))
					reply = rest(path.substring(10), x.getRequestURI().getRawQuery());
				else if (path.startsWith("/app/") && body.length > 0) {
					reply = soap(body);
					type = "text/xml; charset=utf-8";
				} else
					reply = null;
			}
			byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		}
	}

	private String rest(String path, String query) throws JSONException {
		List<String> seg = new ArrayList<>();
		for (String s : path.split("/", -1))
			seg.add(decode(s, false));
		String name = seg.remove(0);
		Map<String, String> q = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(kv.substring(0, i), decode(kv.substring(i + 1), true));
			}
		JSONObject r = personal.rest(name, seg, q);
		if (r == null)
			r = clazz.rest(name, seg, q);
		if (r == null)
			r = mission.rest(name, seg, q);
		return r == null ? null : r.toString();
	}

	private String soap(byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
		Element call = null;
		for (Element e : children(env))
			if (e.getLocalName().equals("Body"))
				call = children(e).isEmpty() ? null : children(e).get(0);
		if (call == null)
			return null;
		String name = call.getLocalName();
		Map<String, String> p = new HashMap<>();
		for (Element e : children(call))
			p.put(e.getLocalName(), e.getTextContent());
		String m = p.get("method");
		if (m != null) {
			String[] kv = m.split("#", 2 * PAIRS.getOrDefault(name, 0));
			for (int i = 0; i + 1 < kv.length; i += 2)
				p.put(kv[i], kv[i + 1]);
		}
		JSONObject r = name.equals("login") ? login(p.get("username"), p.get("password"))
				: name.equals("amendPwd") ? amendPwd(p) : personal.soap(name, p);
		if (r == null)
			r = clazz.soap(name, p);
		if (r == null)
			r = mission.soap(name, p);
		if (r == null)
			return null;
		String json = r.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns1:" + name + "Response xmlns:ns1=\"http://impl.ws.jinshuo.com\"><ns1:out>" + json
				+ "</ns1:out></ns1:" + name + "Response></soap:Body></soap:Envelope>";
	}

	private static List<Element> children(Node n) {
		List<Element> l = new ArrayList<>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element)
				l.add((Element) c);
		return l;
	}

	/** Percent-decoding as UTF-8 ('+' is a space only in a query); a '%' without two hex digits stays. */
	static String decode(String s, boolean query) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && query)
				b.write(' ');
			else
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	// ---- requests 37, 1/36 and 25 ----

	private JSONObject directory() throws JSONException {
		JSONObject school = new JSONObject().put("schoolIp", site()).put("picip", picSite())
				.put("schoolName", db.getJSONObject("school").getString("schoolName"));
		return new JSONObject().put("result", new JSONArray().put(school));
	}

	private JSONObject login(String userNo, String password) throws JSONException {
		JSONObject u = user(userNo);
		if (u == null)
			return new JSONObject().put("result", "1003");
		if (password == null || !u.getString("password").equals(password.trim()))
			return new JSONObject().put("result", "1004");
		String role = u.getString("role");
		JSONObject i = new JSONObject().put("schoolNo", db.getJSONObject("school").getString("schoolNo"))
				.put("phone", u.getString("phone")).put("perNo", u.getInt("perNo")).put("perName", u.getString("perName"))
				.put("uid", u.getInt("uid")).put("head_path", u.getString("head_path")).put("name", u.getString("name"))
				.put("sexuality", u.getString("sexuality")).put("classes", classes(u));
		if (role.equals("teacher"))
			return new JSONObject().put("result", "1001").put("information",
					i.put("subject", subjectName(u.getInt("courseid"))).put("courseid", u.getInt("courseid")));
		i.put("type", u.optInt("type"));
		if (role.equals("student"))
			return new JSONObject().put("result", "1000").put("information", i);
		JSONObject child = user(u.getString("child"));
		return new JSONObject().put("result", "1002").put("information", i.put("email", u.getString("email"))
				.put("userId", String.valueOf(child.getInt("uid"))).put("childrenNo", child.getString("userNo"))
				.put("childrenName", child.getString("name")));
	}

	/** 25: the old password travels as "content"; a password already changed to newPwd also counts as done. */
	private JSONObject amendPwd(Map<String, String> p) throws JSONException {
		JSONObject u = user(p.get("userNo"));
		String old = String.valueOf(p.get("content")).trim(), pwd = String.valueOf(p.get("newPwd")).trim();
		boolean ok = u != null && !pwd.isEmpty() && u.getString("password").equals(old);
		if (ok)
			u.put("password", pwd);
		return new JSONObject().put("flag", String.valueOf(ok));
	}

	// ---- shared helpers for the area files ----

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	int newId() {
		return ++lastId;
	}

	/** The elements of a top-level array of the data, as objects. */
	List<JSONObject> list(String key) throws JSONException {
		JSONArray a = db.getJSONArray(key);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	JSONObject user(String userNo) throws JSONException {
		for (JSONObject u : list("users"))
			if (u.getString("userNo").equals(userNo))
				return u;
		return null;
	}

	JSONObject userByUid(int uid) throws JSONException {
		for (JSONObject u : list("users"))
			if (u.getInt("uid") == uid)
				return u;
		return null;
	}

	/** The class ids of a user: a parent has the child's classes. */
	List<Integer> classIds(JSONObject u) throws JSONException {
		if (u.getString("role").equals("parent"))
			u = user(u.getString("child"));
		List<Integer> l = new ArrayList<>();
		JSONArray a = u.getJSONArray("classes");
		for (int i = 0; i < a.length(); i++)
			l.add(a.getInt(i));
		return l;
	}

	/** The classes of a user in the app's form [{classesId, classesName}]. */
	JSONArray classes(JSONObject u) throws JSONException {
		JSONArray a = new JSONArray();
		for (int id : classIds(u))
			a.put(new JSONObject().put("classesId", id).put("classesName", className(id)));
		return a;
	}

	String className(int id) throws JSONException {
		for (JSONObject c : list("classes"))
			if (c.getInt("classesId") == id)
				return c.getString("classesName");
		return "";
	}

	String subjectName(int id) throws JSONException {
		for (JSONObject c : list("subjects"))
			if (c.getInt("classesId") == id)
				return c.getString("classesName");
		return "";
	}

	/** The students of a class, in seed order. */
	List<JSONObject> students(int classId) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : list("users"))
			if (u.getString("role").equals("student") && classIds(u).contains(classId))
				l.add(u);
		return l;
	}

	/** The parent of a student, or null. */
	JSONObject parentOf(String studentNo) throws JSONException {
		for (JSONObject u : list("users"))
			if (u.getString("role").equals("parent") && u.getString("child").equals(studentNo))
				return u;
		return null;
	}

	/** A decimal path segment or parameter; anything else (empty, "null") is 0. */
	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static List<String> split(String s, String sep) {
		return s == null || s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(sep, -1)));
	}
}
