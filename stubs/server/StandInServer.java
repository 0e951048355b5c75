/*
 * Stand-in server for the app's news, user, account, comment and upload APIs, which can't be had
 * here. One small working replacement on one port of 127.0.0.1 (JDK's com.sun.net.httpserver):
 * it serves every path of ../shared/API.md (the paths of utils/URLConstant), keeps users,
 * sessions, captchas, SMS codes, subscriptions, comments, praise counts, reads, nicknames and
 * uploads in memory, and serves channels, articles, authors, apps, the contribution text and the
 * splash entry from its seed file (server/seed.json beside it). Every answer is computed from the
 * request and that state. It also serves the article pages and the placeholder images the data
 * names (solid-colour PNGs made in code; the captcha is drawn as seven-segment blocks).
 *
 * Start alone:  java -cp <classes> server.StandInServer [port]   (prints the base URL)
 * In a test:    StandInServer s = StandInServer.start(0); ... s.baseUrl() ... s.stop();
 * The app is pointed at it with -Ddisclosenews.server=<baseUrl>.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class StandInServer {

	// ---------------------------------------------------------------- data kept in memory

	static final class Channel {
		String catid, catname;
		int mark;
	}

	static final class Author {
		String uid, author, username, avatar, intro;
		int fans; // followers from outside this server; subscribers here are added on top
	}

	static final class Article {
		String aid, catid, uid, title, sunmary;
		List<String> body = new ArrayList<String>();
		List<String> images = new ArrayList<String>();
		int tag, views, favtimes, praise;
		boolean recommend;
		long time; // Unix seconds
	}

	static final class User {
		String userId, username, nick, mobile, email, password, avatar, intro;
	}

	static final class Comment {
		long id, date; // date in epoch milliseconds
		String uname, content, from, face;
	}

	static final class App {
		String title, icon, file;
	}

	static final class Upload {
		byte[] bytes;
		String type;
	}

	private final List<Channel> channels = new ArrayList<Channel>();
	private final Map<String, Author> authors = new LinkedHashMap<String, Author>();
	private final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	private final List<App> apps = new ArrayList<App>();
	private String tougaoText = "", tougaoEmail = "", splashUid = "", splashImg = "";

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>(); // sid -> userId
	private final Map<String, String> captchas = new HashMap<String, String>(); // PHPSESSID -> code
	private final Map<String, String> smsSent = new HashMap<String, String>(); // mobile -> last code
	private final Map<String, String> smsPending = new HashMap<String, String>(); // not yet used
	private final Map<String, String> tokens = new HashMap<String, String>(); // register token -> userId
	private final Map<String, String> binds = new HashMap<String, String>(); // sns:uid -> userId
	// userId -> author uids, oldest subscription first
	private final Map<String, LinkedHashSet<String>> subscriptions = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>(); // doc path -> comments
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private long nextUserId = 1001, nextCommentId = 1, nextUpload = 1;

	private final SecureRandom random = new SecureRandom();
	private volatile boolean verbose; // log each request (when started from main)
	private HttpServer http;
	private ExecutorService executor;

	// ---------------------------------------------------------------- lifecycle

	/** Starts on 127.0.0.1:port (0 = any free port) with the seed data loaded. */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.loadSeed();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		s.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.executor);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		try {
			executor.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer s = start(port);
		s.verbose = true;
		System.out.println(s.baseUrl());
		System.out.flush();
	}

	// ---------------------------------------------------------------- test hooks

	/** The last code that /api/sendmsg "sent" to that phone (the SMS stand-in), or null. */
	public synchronized String lastSmsCode(String mobile) {
		return smsSent.get(mobile);
	}

	/** The captcha digits of that PHPSESSID (from /index.php/public/authcode), or null. */
	public synchronized String captchaOf(String phpsessid) {
		return captchas.get(phpsessid);
	}

	/**
	 * The server's own wall clock. Instant.now() and not System.currentTimeMillis(): when the
	 * server runs inside a Robolectric sandbox, the latter is rewritten to the sandbox's fake
	 * SystemClock (about 0 at the start), while a server keeps real time.
	 */
	private static long nowMillis() {
		return java.time.Instant.now().toEpochMilli();
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	private void loadSeed() throws IOException {
		String text;
		try (InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json")) {
			if (in != null) {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} else {
				Path p = Paths.get("stubs", "server", "seed.json");
				if (!Files.exists(p)) {
					throw new IOException("seed data not found: neither resource /server/seed.json nor " + p.toAbsolutePath());
				}
				text = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
			}
		}
		Map<String, Object> seed = (Map<String, Object>) Json.parse(text);
		long now = nowMillis() / 1000;
		for (Map<String, Object> m : list(seed, "channels")) {
			Channel c = new Channel();
			c.catid = str(m, "catid");
			c.catname = str(m, "catname");
			c.mark = num(m, "mark");
			channels.add(c);
		}
		for (Map<String, Object> m : list(seed, "authors")) {
			Author a = new Author();
			a.uid = str(m, "uid");
			a.author = str(m, "author");
			a.username = str(m, "username");
			a.avatar = str(m, "avatar");
			a.intro = str(m, "intro");
			a.fans = num(m, "fans");
			authors.put(a.uid, a);
		}
		for (Map<String, Object> m : list(seed, "articles")) {
			Article a = new Article();
			a.aid = str(m, "aid");
			a.catid = str(m, "catid");
			a.uid = str(m, "uid");
			a.title = str(m, "title");
			a.sunmary = str(m, "sunmary");
			a.tag = num(m, "tag");
			a.views = num(m, "viewNum");
			a.favtimes = num(m, "favtimes");
			a.recommend = Boolean.TRUE.equals(m.get("recommend"));
			a.time = now - (long) (dbl(m, "hoursAgo") * 3600);
			for (Object o : (List<Object>) m.getOrDefault("body", Collections.emptyList())) {
				a.body.add(String.valueOf(o));
			}
			for (Object o : (List<Object>) m.getOrDefault("images", Collections.emptyList())) {
				a.images.add(String.valueOf(o));
			}
			articles.put(a.aid, a);
		}
		for (Map<String, Object> m : list(seed, "apps")) {
			App a = new App();
			a.title = str(m, "title");
			a.icon = str(m, "icon");
			a.file = str(m, "file");
			apps.add(a);
		}
		Map<String, Object> t = (Map<String, Object>) seed.get("tougao");
		if (t != null) {
			tougaoText = str(t, "text");
			tougaoEmail = str(t, "email");
		}
		Map<String, Object> sp = (Map<String, Object>) seed.get("splash");
		if (sp != null) {
			splashUid = str(sp, "uid");
			splashImg = str(sp, "img");
		}
		for (Map<String, Object> m : list(seed, "users")) {
			User u = new User();
			u.userId = str(m, "userId");
			u.username = str(m, "username");
			u.nick = str(m, "nick");
			u.mobile = str(m, "mobile");
			u.email = str(m, "email");
			u.password = str(m, "password");
			u.avatar = str(m, "avatar");
			u.intro = str(m, "intro");
			users.put(u.userId, u);
			try {
				nextUserId = Math.max(nextUserId, Long.parseLong(u.userId) + 1);
			} catch (NumberFormatException ignored) {
				// ids that are not numbers do not take part in numbering
			}
		}
		Map<String, Object> subs = (Map<String, Object>) seed.get("subscriptions");
		if (subs != null) {
			for (Map.Entry<String, Object> e : subs.entrySet()) {
				LinkedHashSet<String> set = new LinkedHashSet<String>();
				for (Object o : (List<Object>) e.getValue()) {
					set.add(String.valueOf(o));
				}
				subscriptions.put(e.getKey(), set);
			}
		}
		long nowMs = nowMillis();
		for (Map<String, Object> m : list(seed, "comments")) {
			Comment c = new Comment();
			c.id = nextCommentId++;
			c.date = nowMs - (long) (dbl(m, "minutesAgo") * 60000);
			c.uname = str(m, "uname");
			c.content = str(m, "content");
			c.from = "手机客户端";
			c.face = "img/face-guest";
			comments.computeIfAbsent(commentPath(str(m, "aid")), k -> new ArrayList<Comment>()).add(c);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) v;
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static int num(Map<String, Object> m, String key) {
		return (int) dbl(m, key);
	}

	private static double dbl(Map<String, Object> m, String key) {
		Object v = m.get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return v == null ? 0 : Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	/** One request: its parameters (query, then form body or multipart fields) and its base URL. */
	static final class Req {
		HttpExchange ex;
		String method, path, base;
		Map<String, String> p = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileTypes = new HashMap<String, String>();

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		String raw(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}

		int intOf(String name, int dflt) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		long longOf(String name, long dflt) {
			try {
				return Long.parseLong(get(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		String cookie(String name) {
			for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
						return part.substring(eq + 1).trim();
					}
				}
			}
			return null;
		}
	}

	/** An answer: status, content type and body. */
	static final class Res {
		int status = 200;
		String type;
		byte[] body;
		Map<String, String> headers = new LinkedHashMap<String, String>();

		static Res json(Object value) {
			Res r = new Res();
			r.type = "application/json; charset=utf-8";
			r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Res text(String text) {
			Res r = new Res();
			r.type = "text/plain; charset=utf-8";
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Res html(String html) {
			Res r = new Res();
			r.type = "text/html; charset=utf-8";
			r.body = html.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Res bytes(String type, byte[] body) {
			Res r = new Res();
			r.type = type;
			r.body = body;
			return r;
		}

		static Res notFound(String what) {
			Res r = text("not found: " + what);
			r.status = 404;
			return r;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req req = parse(ex);
			res = route(req);
		} catch (Exception e) {
			e.printStackTrace();
			res = Res.text("server error: " + e);
			res.status = 500;
		}
		if (verbose) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
		}
		try {
			Headers h = ex.getResponseHeaders();
			h.set("Content-Type", res.type);
			for (Map.Entry<String, String> e : res.headers.entrySet()) {
				h.add(e.getKey(), e.getValue());
			}
			boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
			ex.sendResponseHeaders(res.status, head ? -1 : (res.body.length == 0 ? -1 : res.body.length));
			if (!head && res.body.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(res.body);
				}
			}
		} finally {
			ex.close();
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.ex = ex;
		r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		r.path = ex.getRequestURI().getRawPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = host != null && !host.isEmpty() ? "http://" + host : baseUrl();
		decodeForm(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
				parseMultipart(ct, body, r);
			} else {
				decodeForm(new String(body, StandardCharsets.ISO_8859_1), r.p);
			}
		}
		return r;
	}

	private static void decodeForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(urlDecode(k), urlDecode(v));
		}
	}

	private static String urlDecode(String s) {
		try {
			// the raw text holds only ASCII or bytes as ISO-8859-1 chars; %XX escapes are UTF-8
			String ascii = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			return URLDecoder.decode(ascii, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** multipart/form-data: text fields into p, file fields into files (by field name). */
	private static void parseMultipart(String contentType, byte[] body, Req r) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				boundary = part.substring(9).trim();
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			// skip the line break after the delimiter
			if (start < body.length && body[start] == '\r') {
				start++;
			}
			if (start < body.length && body[start] == '\n') {
				start++;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// the part's content ends before the line break that precedes the delimiter
			if (end > start && body[end - 1] == '\n') {
				end--;
			}
			if (end > start && body[end - 1] == '\r') {
				end--;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int skip = 4;
			if (headEnd < 0 || headEnd > end) {
				headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				skip = 2;
			}
			if (headEnd >= 0 && headEnd <= end) {
				String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int dataStart = Math.min(headEnd + skip, end);
				byte[] data = java.util.Arrays.copyOfRange(body, dataStart, end);
				String name = headerParam(headers, "name");
				String filename = headerParam(headers, "filename");
				String type = null;
				for (String line : headers.split("\r?\n")) {
					if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
						type = line.substring(13).trim();
					}
				}
				if (name != null) {
					if (filename != null) {
						r.files.put(name, data);
						if (type != null) {
							r.fileTypes.put(name, type);
						}
					} else {
						r.p.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String headerParam(String headers, String param) {
		for (String line : headers.split("\r?\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
				continue;
			}
			for (String piece : line.split(";")) {
				piece = piece.trim();
				if (piece.startsWith(param + "=")) {
					String v = piece.substring(param.length() + 1).trim();
					if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
						v = v.substring(1, v.length() - 1);
					}
					return v;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routing

	private Res route(Req r) {
		String path = r.path;
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		String lower = path.toLowerCase(Locale.ROOT);
		synchronized (this) {
			switch (lower) {
			case "/api/mp_auto_system_api.php":
				return mediaApi(r);
			case "/api/mp_auto_user_api.php":
			case "/app/api/mobile_user.php":
				return userApi(r);
			case "/index.php/public/authcode":
				return authcode(r);
			case "/api/checkmobile":
				return checkMobile(r);
			case "/api/checkmail":
				return checkMail(r);
			case "/api/sendmsg":
				return sendMsg(r);
			case "/api/mobileregister":
				return register(r);
			case "/api/login":
				return login(r);
			case "/api/checktrdptybind":
				return result(binds.containsKey(bindKey(r)) ? 1 : 0,
						binds.containsKey(bindKey(r)) ? "已绑定" : "未绑定");
			case "/api/trdptyreg":
				return outsideRegister(r);
			case "/api/trdptylogin":
				return outsideLogin(r);
			case "/api/getuserinfo":
				return userDetail(r);
			case "/api/checknick":
				return checkNick(r);
			case "/api/setnick":
				return setNick(r);
			case "/api/setavatar":
				return setAvatar(r);
			case "/findpass/inputid":
				return findPass(r);
			case "/geti.php":
				return commentList(r);
			case "/wappost.php":
				return commentPost(r);
			case "/index.php/index/uploadimg":
				return upload(r);
			case "/app/api/auto_newcar.php":
				return appList(r);
			case "/newsbroke/mobile/tougao.html":
				return Res.json(Json.obj("tougao", tougaoText, "email", tougaoEmail));
			case "":
			case "/":
				return index(r);
			default:
			}
			if (lower.startsWith("/img/")) {
				return image(path.substring(5));
			}
			if (lower.startsWith("/article/") || lower.startsWith("/share/")) {
				return articlePage(r, lastSegment(path), lower.startsWith("/article/"));
			}
			if (lower.startsWith("/comment/")) {
				return commentPage(r, lastSegment(path));
			}
			if (lower.startsWith("/upload/")) {
				Upload u = uploads.get(lastSegment(path));
				return u == null ? Res.notFound(path) : Res.bytes(u.type, u.bytes);
			}
			if (lower.startsWith("/apps/")) {
				return appFile(lastSegment(path));
			}
			return Res.notFound(path);
		}
	}

	private static String lastSegment(String path) {
		String s = path.substring(path.lastIndexOf('/') + 1);
		int dot = s.indexOf('.');
		return dot < 0 ? s : s.substring(0, dot);
	}

	private static Res result(int code, String message) {
		return Res.json(Json.obj("code", code, "message", message));
	}

	// ---------------------------------------------------------------- addresses on this server

	private static String imageUrl(Req r, String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		if (name.startsWith("img/") || name.startsWith("upload/")) {
			return r.base + "/" + name + (name.contains(".") ? "" : ".png");
		}
		return r.base + "/img/" + name + ".png";
	}

	private static String articleUrl(Req r, Article a) {
		return r.base + "/article/" + a.aid + ".html";
	}

	private static String shareUrl(Req r, Article a) {
		return r.base + "/share/" + a.aid + ".html";
	}

	private static String commentPath(String aid) {
		return "/comment/" + aid + ".html";
	}

	/** Comments are kept by the path of their document address, so any host or port names them. */
	private static String docKey(String docurl) {
		String s = docurl.trim();
		int scheme = s.indexOf("://");
		if (scheme >= 0) {
			int slash = s.indexOf('/', scheme + 3);
			s = slash < 0 ? "/" : s.substring(slash);
		}
		int q = s.indexOf('?');
		if (q >= 0) {
			s = s.substring(0, q);
		}
		return s;
	}

	// ---------------------------------------------------------------- media API

	private Res mediaApi(Req r) {
		String m = r.get("m");
		switch (m) {
		case "getChannel": {
			List<Object> out = new ArrayList<Object>();
			for (Channel c : channels) {
				out.add(Json.obj("catid", c.catid, "catname", c.catname, "mark", c.mark));
			}
			return Res.json(out);
		}
		case "getStart": {
			Author a = authors.get(splashUid);
			Map<String, Object> o = Json.obj("img", imageUrl(r, splashImg));
			if (a != null) {
				o.putAll(authorFields(r, a));
			}
			return Res.json(o);
		}
		case "getList": {
			String catid = r.get("catid");
			Channel c = channel(catid);
			List<Article> l = new ArrayList<Article>();
			for (Article a : articles.values()) {
				if (c != null && c.mark == 1 ? a.recommend : (c != null && c.mark == 2) || catid.equals(a.catid)) {
					l.add(a);
				}
			}
			return articleList(r, l, false);
		}
		case "getFeed": {
			Set<String> subs = subscriptions.getOrDefault(r.get("uid"), new LinkedHashSet<String>());
			List<Article> l = new ArrayList<Article>();
			for (Article a : articles.values()) {
				if (subs.contains(a.uid)) {
					l.add(a);
				}
			}
			return articleList(r, l, false);
		}
		case "getRank": {
			String catid = r.get("catid");
			Channel c = channel(catid);
			List<Article> l = new ArrayList<Article>();
			for (Article a : articles.values()) {
				// the ranking channel (or an unknown one) ranks every article; a plain one its own
				if (c == null || c.mark == 2 || (c.mark == 1 ? a.recommend : catid.equals(a.catid))) {
					l.add(a);
				}
			}
			return articleList(r, l, true);
		}
		case "getFeedUid": {
			String uid = r.get("uid");
			List<Article> l = new ArrayList<Article>();
			for (Article a : articles.values()) {
				if (a.uid.equals(uid)) {
					l.add(a);
				}
			}
			return articleList(r, l, false);
		}
		case "getSearch": {
			String[] words = words(r.get("title"));
			List<Article> l = new ArrayList<Article>();
			for (Article a : articles.values()) {
				if (holdsAll(a.title, words)) {
					l.add(a);
				}
			}
			return articleList(r, l, false);
		}
		case "getPraise": {
			Article a = articles.get(r.get("aid"));
			if (a == null) {
				return result(0, "文章不存在");
			}
			a.praise++;
			return result(1, "点赞成功");
		}
		case "getCommentNum": {
			String url = r.get("url");
			if (url.isEmpty()) {
				return Res.json(Json.obj("status", false, "data", "0"));
			}
			return Res.json(Json.obj("status", true, "data", String.valueOf(commentsOf(url).size())));
		}
		default:
			return result(0, "unknown m: " + m);
		}
	}

	private Channel channel(String catid) {
		for (Channel c : channels) {
			if (c.catid.equals(catid)) {
				return c;
			}
		}
		return null;
	}

	private static String[] words(String s) {
		String t = s.trim();
		return t.isEmpty() ? new String[0] : t.toLowerCase(Locale.ROOT).split("\\s+");
	}

	private static boolean holdsAll(String text, String[] words) {
		String t = text.toLowerCase(Locale.ROOT);
		for (String w : words) {
			if (!t.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** time filter (at or before `time`), newest first (or most read first), then the page. */
	private Res articleList(Req r, List<Article> l, boolean byReads) {
		long time = r.longOf("time", Long.MAX_VALUE);
		List<Article> f = new ArrayList<Article>();
		for (Article a : l) {
			if (a.time <= time) {
				f.add(a);
			}
		}
		Comparator<Article> newest = Comparator.comparingLong((Article a) -> a.time).reversed();
		f.sort(byReads ? Comparator.comparingInt((Article a) -> a.views).reversed().thenComparing(newest) : newest);
		List<Object> out = new ArrayList<Object>();
		for (Article a : page(f, r.intOf("pageSize", 1), r.intOf("num", 10))) {
			out.add(newsInfo(r, a));
		}
		return Res.json(out);
	}

	private static <T> List<T> page(List<T> l, int page, int num) {
		if (page < 1) {
			page = 1;
		}
		if (num < 1) {
			num = 10;
		}
		long from = (long) (page - 1) * num;
		if (from >= l.size()) {
			return Collections.emptyList();
		}
		return l.subList((int) from, (int) Math.min(l.size(), from + num));
	}

	private Map<String, Object> newsInfo(Req r, Article a) {
		Author au = authors.get(a.uid);
		List<String> imgs = a.images;
		return Json.obj("aid", a.aid, "uid", a.uid,
				"username", au == null ? "" : au.username,
				"title", a.title,
				"author", au == null ? "" : au.author,
				"sunmary", a.sunmary,
				"tag", a.tag,
				"url", articleUrl(r, a),
				"viewNum", String.valueOf(a.views),
				"commentNum", String.valueOf(commentsOf(commentPath(a.aid)).size()),
				"sharetimes", String.valueOf(a.praise),
				"favtimes", String.valueOf(a.favtimes),
				"imgNum", imgs.size(),
				"imgNum1", imgs.size() > 0 ? imageUrl(r, imgs.get(0)) : "",
				"imgNum2", imgs.size() > 1 ? imageUrl(r, imgs.get(1)) : "",
				"imgNum3", imgs.size() > 2 ? imageUrl(r, imgs.get(2)) : "",
				"shareUrl", shareUrl(r, a),
				"commentUrl", r.base + commentPath(a.aid),
				"time", a.time);
	}

	private int subscribers(String authorUid) {
		int n = 0;
		for (Set<String> s : subscriptions.values()) {
			if (s.contains(authorUid)) {
				n++;
			}
		}
		return n;
	}

	/** The author fields that OrderInfo and StartInfo share, counted from the data. */
	private Map<String, Object> authorFields(Req r, Author a) {
		int posts = 0, reads = 0;
		for (Article ar : articles.values()) {
			if (ar.uid.equals(a.uid)) {
				posts++;
				reads += ar.views;
			}
		}
		return Json.obj("uid", a.uid, "author", a.author, "avatar", imageUrl(r, a.avatar), "intro", a.intro,
				"fansNum", String.valueOf(a.fans + subscribers(a.uid)), "readNum", String.valueOf(reads),
				"postNum", String.valueOf(posts));
	}

	private Map<String, Object> orderInfo(Req r, Author a, String forUser) {
		Map<String, Object> o = authorFields(r, a);
		Set<String> subs = subscriptions.get(forUser);
		o.put("status", subs != null && subs.contains(a.uid) ? "1" : "0");
		return o;
	}

	// ---------------------------------------------------------------- user API

	private Res userApi(Req r) {
		String m = r.get("m");
		if (m.isEmpty() && r.p.containsKey("token")) {
			String userId = tokens.get(r.get("token"));
			return Res.json(userId == null ? Json.obj("code", 0) : Json.obj("code", 1, "userId", userId));
		}
		switch (m) {
		case "login": {
			User u = findUser(r.get("uname"));
			return Res.json(u == null ? Json.obj("code", 0) : Json.obj("code", 1, "userId", u.userId));
		}
		case "get": {
			String uid = r.get("uid");
			User u = users.get(uid);
			if (u != null) {
				int feeds = subscriptions.getOrDefault(uid, new LinkedHashSet<String>()).size();
				return Res.json(Json.obj("code", 1, "userId", u.userId, "readNum", "0", "fansNum", "0",
						"feedNum", String.valueOf(feeds), "intro", u.intro, "postNum", "0",
						"url", imageUrl(r, u.avatar)));
			}
			Author a = authors.get(uid);
			if (a != null) {
				Map<String, Object> f = authorFields(r, a);
				return Res.json(Json.obj("code", 1, "userId", a.uid, "readNum", f.get("readNum"),
						"fansNum", f.get("fansNum"), "feedNum", "0", "intro", a.intro,
						"postNum", f.get("postNum"), "url", f.get("avatar")));
			}
			return Res.json(Json.obj("code", 0));
		}
		case "index": {
			String uid = r.get("uid");
			List<Object> out = new ArrayList<Object>();
			for (Author a : page(new ArrayList<Author>(authors.values()), r.intOf("pageSize", 1), r.intOf("num", 10))) {
				out.add(orderInfo(r, a, uid));
			}
			return Res.json(out);
		}
		case "search": {
			String uid = r.get("uid");
			String[] words = words(r.get("author"));
			List<Author> l = new ArrayList<Author>();
			for (Author a : authors.values()) {
				if (holdsAll(a.author, words)) {
					l.add(a);
				}
			}
			List<Object> out = new ArrayList<Object>();
			for (Author a : page(l, r.intOf("pageSize", 1), r.intOf("num", 10))) {
				out.add(orderInfo(r, a, uid));
			}
			return Res.json(out);
		}
		case "cache": {
			String uid = r.get("uid");
			List<Author> l = new ArrayList<Author>();
			for (String a : subscriptions.getOrDefault(uid, new LinkedHashSet<String>())) {
				if (authors.containsKey(a)) {
					l.add(authors.get(a));
				}
			}
			Collections.reverse(l); // newest subscription first
			List<Object> out = new ArrayList<Object>();
			for (Author a : page(l, r.intOf("pageSize", 1), r.intOf("num", 10))) {
				out.add(orderInfo(r, a, uid));
			}
			return Res.json(out);
		}
		case "feed":
		case "unfeed": {
			String uid = r.get("uid");
			String fuid = r.get("fuid");
			if (!users.containsKey(uid)) {
				return result(0, "请先登录");
			}
			if (!authors.containsKey(fuid)) {
				return result(0, "作者不存在");
			}
			LinkedHashSet<String> subs = subscriptions.computeIfAbsent(uid, k -> new LinkedHashSet<String>());
			if ("feed".equals(m)) {
				subs.add(fuid);
				return result(1, "订阅成功");
			}
			subs.remove(fuid);
			return result(1, "退订成功");
		}
		case "logout":
		case "exit":
		case "loginout": {
			String sid = r.get("sid");
			String uid = r.get("uid");
			if (!sid.isEmpty()) {
				sessions.remove(sid);
			}
			if (!uid.isEmpty()) {
				sessions.values().removeIf(uid::equals);
			}
			return result(1, "已退出登录");
		}
		default:
			return result(0, "unknown m: " + m);
		}
	}

	/** An account by its name, nickname, phone or e-mail. */
	private User findUser(String name) {
		if (name.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (name.equals(u.username) || name.equals(u.mobile) || name.equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		for (User u : users.values()) {
			if (name.equals(u.nick)) {
				return u;
			}
		}
		return null;
	}

	private User sessionUser(Req r) {
		String userId = sessions.get(r.get("sid"));
		return userId == null ? null : users.get(userId);
	}

	private String newSession(User u) {
		String sid = token(24);
		sessions.put(sid, u.userId);
		return sid;
	}

	private String token(int len) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	private User newUser(String username) {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		u.username = username;
		u.nick = username;
		u.mobile = "";
		u.email = "";
		u.password = "";
		u.avatar = "avatar-user-" + u.userId;
		u.intro = "";
		users.put(u.userId, u);
		return u;
	}

	private boolean nameTaken(String name) {
		for (User u : users.values()) {
			if (name.equals(u.username) || name.equals(u.nick)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- account API

	private Res authcode(Req r) {
		String sid = r.cookie("PHPSESSID");
		if (sid == null || sid.isEmpty() || !sid.matches("[A-Za-z0-9]+")) {
			sid = token(26);
		}
		String code = digits(4);
		captchas.put(sid, code);
		Res res = Res.bytes("image/png", Png.captcha(code));
		res.headers.put("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
		res.headers.put("Cache-Control", "no-store");
		return res;
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	private Res checkMobile(Req r) {
		String u = r.get("u");
		if (!isMobile(u)) {
			return result(2, "手机号码格式不正确");
		}
		for (User user : users.values()) {
			if (u.equals(user.mobile)) {
				return result(1, "该手机号已注册");
			}
		}
		return result(0, "该手机号可以注册");
	}

	private Res checkMail(Req r) {
		String u = r.get("u").isEmpty() ? r.get("email") : r.get("u");
		for (User user : users.values()) {
			if (!u.isEmpty() && u.equalsIgnoreCase(user.email)) {
				return result(1, "该邮箱已注册");
			}
		}
		return result(0, "该邮箱可以注册");
	}

	private Res sendMsg(Req r) {
		String mobile = r.get("mobile");
		if (!isMobile(mobile)) {
			return result(0, "手机号码格式不正确");
		}
		String code = digits(6);
		smsSent.put(mobile, code);
		smsPending.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		System.out.flush();
		return result(1, "验证码已发送，请注意查收短信");
	}

	private Res register(Req r) {
		String mobile = r.get("u");
		String password = r.raw("k");
		String cert = r.get("cert");
		if (!isMobile(mobile)) {
			return result(0, "手机号码格式不正确");
		}
		for (User u : users.values()) {
			if (mobile.equals(u.mobile)) {
				return result(0, "该手机号已注册");
			}
		}
		String expected = smsPending.get(mobile);
		if (expected == null || !expected.equals(cert)) {
			return result(0, "验证码错误");
		}
		if (password.trim().length() < 6) {
			return result(0, "密码不能少于6位");
		}
		smsPending.remove(mobile);
		String name = "m" + mobile;
		for (int i = 2; nameTaken(name); i++) {
			name = "m" + mobile + "_" + i;
		}
		User u = newUser(name);
		u.mobile = mobile;
		u.password = password;
		String token = token(32);
		tokens.put(token, u.userId);
		return Res.json(Json.obj("code", 1, "message", "注册成功", "data", token, "userName", u.username));
	}

	private Res login(Req r) {
		String phpsessid = r.cookie("PHPSESSID");
		// a captcha is good for one try, as the app fetches a fresh one after a failure
		String expected = phpsessid == null ? null : captchas.remove(phpsessid);
		if (expected == null || !expected.equalsIgnoreCase(r.get("auth"))) {
			return Res.json(Json.obj("code", 0, "nick", "验证码错误"));
		}
		String name = r.get("u");
		User u = null;
		String type = r.get("type");
		for (User c : users.values()) {
			boolean match = "3".equals(type) ? name.equals(c.mobile)
					: "2".equals(type) ? name.equalsIgnoreCase(c.email)
							: name.equals(c.username) || name.equals(c.nick);
			if (match) {
				u = c;
				break;
			}
		}
		if (u == null) {
			u = findUser(name);
		}
		if (u == null || u.password.isEmpty() || !u.password.equals(r.raw("k"))) {
			return Res.json(Json.obj("code", 0, "nick", "用户名或密码错误"));
		}
		return Res.json(Json.obj("code", 1, "nick", u.username, "sid", newSession(u)));
	}

	private static String bindKey(Req r) {
		return r.get("sns") + ":" + r.get("uid");
	}

	private Res outsideRegister(Req r) {
		if (r.get("sns").isEmpty() || r.get("uid").isEmpty()) {
			return Res.json(Json.obj("code", 0, "nick", "缺少帐号信息"));
		}
		String existing = binds.get(bindKey(r));
		User u = existing == null ? null : users.get(existing);
		if (u == null) {
			String n = r.get("n").isEmpty() ? r.get("sns") + "用户" : r.get("n");
			String name = n;
			for (int i = 2; nameTaken(name); i++) {
				name = n + i;
			}
			u = newUser(name);
			binds.put(bindKey(r), u.userId);
		}
		return Res.json(Json.obj("code", 1, "nick", u.username, "sid", newSession(u)));
	}

	private Res outsideLogin(Req r) {
		String userId = binds.get(bindKey(r));
		User u = userId == null ? null : users.get(userId);
		if (u == null) {
			return Res.json(Json.obj("code", 0, "nick", "该帐号尚未绑定"));
		}
		return Res.json(Json.obj("code", 1, "nick", u.username, "sid", newSession(u)));
	}

	private Res userDetail(Req r) {
		User u = sessionUser(r);
		if (u == null) {
			return Res.json(Json.obj("code", 0));
		}
		return Res.json(Json.obj("code", 1, "userId", u.userId, "nick", u.nick, "username", u.username,
				"mobile", u.mobile, "url", imageUrl(r, u.avatar)));
	}

	private Res checkNick(Req r) {
		String nn = r.get("nn");
		if (nn.isEmpty()) {
			return result(1, "昵称不能为空");
		}
		return nameTaken(nn) ? result(1, "该昵称已被使用") : result(0, "该昵称可以使用");
	}

	private Res setNick(Req r) {
		User u = sessionUser(r);
		if (u == null) {
			return result(0, "请先登录");
		}
		String nn = r.get("nn");
		if (nn.isEmpty()) {
			return result(0, "昵称不能为空");
		}
		if (!nn.equals(u.nick) && !nn.equals(u.username) && nameTaken(nn)) {
			return result(0, "该昵称已被使用");
		}
		u.nick = nn;
		return result(1, "昵称修改成功");
	}

	private Res setAvatar(Req r) {
		User u = sessionUser(r);
		if (u == null) {
			return result(0, "请先登录");
		}
		String ma = r.get("ma");
		if (ma.isEmpty()) {
			return result(0, "头像地址为空");
		}
		u.avatar = ma;
		return result(1, "头像修改成功");
	}

	private Res findPass(Req r) {
		String id = r.get("id");
		String note = "";
		if (!id.isEmpty()) {
			User u = findUser(id);
			if (u == null || u.mobile.isEmpty()) {
				note = "<p class=\"note\">未找到绑定手机的帐号：" + esc(id) + "</p>";
			} else {
				String code = digits(6);
				smsSent.put(u.mobile, code);
				System.out.println("SMS to " + u.mobile + ": " + code);
				System.out.flush();
				note = "<p class=\"note\">验证码已发送到 " + esc(u.mobile.substring(0, 3)) + "****"
						+ esc(u.mobile.substring(7)) + "</p>";
			}
		}
		return Res.html(page("找回密码", "<h2>找回密码</h2>" + note
				+ "<form method=\"get\" action=\"" + r.base + "/findpass/inputid\">"
				+ "<p>请输入帐号、手机号或邮箱：</p><input name=\"id\" value=\"" + esc(id) + "\"/>"
				+ "<button type=\"submit\">下一步</button></form>"));
	}

	// ---------------------------------------------------------------- comments

	private List<Comment> commentsOf(String docurl) {
		return comments.getOrDefault(docKey(docurl), Collections.<Comment>emptyList());
	}

	private Res commentList(Req r) {
		List<Comment> l = new ArrayList<Comment>(commentsOf(r.get("docurl")));
		l.sort(Comparator.comparingLong((Comment c) -> c.date).thenComparingLong(c -> c.id).reversed());
		List<Object> out = new ArrayList<Object>();
		for (Comment c : page(l, r.intOf("p", 1), r.intOf("pageSize", 20))) {
			out.add(Json.obj("comment_id", String.valueOf(c.id), "comment_date", String.valueOf(c.date),
					"comment_contents", c.content, "uname", c.uname, "ip_from", c.from, "uptimes", "0",
					"userFace", imageUrl(r, c.face)));
		}
		return Res.json(out);
	}

	private static final int MAX_COMMENT = 500;

	private Res commentPost(Req r) {
		String content = r.get("content");
		String doc = r.get("docUrl");
		if (content.isEmpty() || doc.isEmpty() || content.length() > MAX_COMMENT) {
			return Res.text("0");
		}
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.date = nowMillis();
		c.uname = "网友";
		c.content = content;
		c.from = "sj".equals(r.get("rt")) ? "手机客户端" : "网页";
		c.face = "img/face-guest";
		comments.computeIfAbsent(docKey(doc), k -> new ArrayList<Comment>()).add(c);
		return Res.text("1");
	}

	// ---------------------------------------------------------------- uploads and apps

	private Res upload(Req r) {
		User u = sessionUser(r);
		if (u == null) {
			return result(0, "请先登录");
		}
		byte[] data = r.files.get("userfile");
		if (data == null || data.length == 0) {
			return result(0, "没有收到图片");
		}
		String type = r.fileTypes.get("userfile");
		String ext;
		if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
			type = "image/png";
			ext = "png";
		} else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			type = "image/jpeg";
			ext = "jpg";
		} else {
			type = type == null ? "application/octet-stream" : type;
			ext = "bin";
		}
		String id = "u" + u.userId + "-" + (nextUpload++);
		Upload up = new Upload();
		up.bytes = data;
		up.type = type;
		uploads.put(id, up);
		return Res.json(Json.obj("code", 1, "message", "上传成功", "data", r.base + "/upload/" + id + "." + ext));
	}

	private Res appList(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (App a : apps) {
			out.add(Json.obj("title", a.title, "icon", imageUrl(r, a.icon), "downloadUrl", r.base + "/apps/" + a.file));
		}
		return Res.json(out);
	}

	private Res appFile(String name) {
		for (App a : apps) {
			if (lastSegment("/" + a.file).equals(name)) {
				Res res = Res.bytes("application/vnd.android.package-archive",
						("stand-in package for " + a.title).getBytes(StandardCharsets.UTF_8));
				res.headers.put("Content-Disposition", "attachment; filename=\"" + a.file + "\"");
				return res;
			}
		}
		return Res.notFound(name);
	}

	// ---------------------------------------------------------------- pages and images

	private Res image(String name) {
		String n = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
		if (n.isEmpty() || !n.matches("[A-Za-z0-9_-]+")) {
			return Res.notFound(name);
		}
		int w = 320, h = 200;
		if (n.startsWith("avatar") || n.startsWith("face") || n.startsWith("app")) {
			w = h = 120;
		} else if (n.startsWith("splash")) {
			w = 480;
			h = 800;
		}
		Res res = Res.bytes("image/png", Png.placeholder(n, w, h));
		res.headers.put("Cache-Control", "max-age=3600");
		return res;
	}

	private Res articlePage(Req r, String aid, boolean countRead) {
		Article a = articles.get(aid);
		if (a == null) {
			return Res.notFound("article " + aid);
		}
		if (countRead) {
			a.views++;
		}
		Author au = authors.get(a.uid);
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>").append(esc(a.title)).append("</h1>");
		sb.append("<p class=\"meta\">").append(esc(au == null ? "" : au.author)).append(" · ")
				.append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(a.time * 1000)))
				.append(" · 阅读 ").append(a.views).append("</p>");
		sb.append("<p class=\"summary\">").append(esc(a.sunmary)).append("</p>");
		for (String img : a.images) {
			sb.append("<img src=\"").append(esc(imageUrl(r, img))).append("\" alt=\"\"/>");
		}
		for (String p : a.body) {
			sb.append("<p>").append(esc(p)).append("</p>");
		}
		sb.append("<p class=\"meta\">评论 ").append(commentsOf(commentPath(a.aid)).size()).append(" · 赞 ")
				.append(a.praise).append("</p>");
		return Res.html(page(a.title, sb.toString()));
	}

	private Res commentPage(Req r, String aid) {
		Article a = articles.get(aid);
		if (a == null) {
			return Res.notFound("article " + aid);
		}
		List<Comment> l = new ArrayList<Comment>(commentsOf(commentPath(aid)));
		Collections.reverse(l);
		StringBuilder sb = new StringBuilder("<h2>评论：").append(esc(a.title)).append("</h2>");
		for (Comment c : l) {
			sb.append("<p><b>").append(esc(c.uname)).append("</b>：").append(esc(c.content)).append("</p>");
		}
		if (l.isEmpty()) {
			sb.append("<p>暂无评论</p>");
		}
		return Res.html(page("评论", sb.toString()));
	}

	private Res index(Req r) {
		StringBuilder sb = new StringBuilder("<h2>Stand-in server</h2><ul>");
		for (Article a : articles.values()) {
			sb.append("<li><a href=\"").append(articleUrl(r, a)).append("\">").append(esc(a.title)).append("</a></li>");
		}
		return Res.html(page("Stand-in server", sb.append("</ul>").toString()));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px;line-height:1.6}"
				+ "img{max-width:100%;display:block;margin:8px 0}.meta{color:#999;font-size:13px}"
				+ ".summary{color:#555}.note{color:#cc3131}</style></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
