/*
 * Stand-in server for the app's news, user, account, comment and upload APIs, which can't be had
 * here. One small working replacement on one port of 127.0.0.1 (JDK's com.sun.net.httpserver):
 * it serves every path of ../shared/API.md (the paths of utils/URLConstant), keeps users,
 * sessions, captchas, SMS codes, subscriptions, comments, praise counts, reads, nicknames and
 * uploads in memory, and serves channels, articles, authors, apps, the contribution text and the
 * splash entry from its seed file (server/seed.json beside it). Every answer is computed from the
 * request and that state. It also serves the article pages, the uploaded images and the
 * placeholder images the data names (solid-colour PNGs made in code; the captcha is drawn as
 * seven-segment blocks).
 *
 * Start alone:  java -cp <classes> server.StandInServer [port]   (prints the base URL)
 * In a test:    StandInServer s = StandInServer.start(0); ... s.baseUrl() ... s.stop();
 * The app is pointed at it with -Ddisclosenews.server=<baseUrl>.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import java.util.function.Predicate;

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
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
			a.body = strings(m.get("body"));
			a.images = strings(m.get("images"));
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
			nextUserId = Math.max(nextUserId, Long.parseLong(u.userId) + 1);
		}
		Map<String, Object> subs = (Map<String, Object>) seed.get("subscriptions");
		if (subs != null) {
			for (Map.Entry<String, Object> e : subs.entrySet()) {
				subscriptions.put(e.getKey(), new LinkedHashSet<String>(strings(e.getValue())));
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
			c.face = "face-guest";
			comments.computeIfAbsent(commentPath(str(m, "aid")), k -> new ArrayList<Comment>()).add(c);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) v;
	}

	@SuppressWarnings("unchecked")
	private static List<String> strings(Object list) {
		List<String> l = new ArrayList<String>();
		if (list != null) {
			for (Object o : (List<Object>) list) {
				l.add(String.valueOf(o));
			}
		}
		return l;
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
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	// ---------------------------------------------------------------- HTTP plumbing

	/** One request: its parameters (query, then form body or multipart fields) and its base URL. */
	static final class Req {
		HttpExchange ex;
		String path, base;
		Map<String, String> p = new LinkedHashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();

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
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			if (res.body.length > 0) {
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

	/** multipart/form-data (as utils/PostFile writes it): text fields into p, file fields into files. */
	private static void parseMultipart(String contentType, byte[] body, Req r) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// each part runs from after "--boundary\r\n" to before the next "\r\n--boundary"
		int start = ("--" + boundary + "\r\n").length();
		while (true) {
			int next = indexOf(body, delim, start);
			int dataStart = indexOf(body, headEnd, start);
			if (next < 0 || dataStart < 0 || dataStart > next) {
				break;
			}
			String headers = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart + 4, next);
			String name = headerParam(headers, "name");
			if (headerParam(headers, "filename") != null) {
				r.files.put(name, data);
			} else {
				r.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next + delim.length + 2; // past the "\r\n" (or the closing "--")
		}
	}

	private static String headerParam(String headers, String param) {
		for (String piece : headers.split("[;\r\n]")) {
			piece = piece.trim();
			if (piece.startsWith(param + "=\"")) {
				return piece.substring(param.length() + 2, piece.length() - 1);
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
		String lower = path.toLowerCase(Locale.ROOT);
		synchronized (this) {
			switch (lower) {
			case "/api/mp_auto_system_api.php":
				return mediaApi(r);
			case "/api/mp_auto_user_api.php":
				return userApi(r);
			case "/index.php/public/authcode":
				return authcode(r);
			case "/api/checkmobile":
				return checkMobile(r);
			case "/api/sendmsg":
				return sendMsg(r);
			case "/api/mobileregister":
				return register(r);
			case "/api/login":
				return login(r);
			case "/api/checktrdptybind":
				return binds.containsKey(bindKey(r)) ? result(1, "已绑定") : result(0, "未绑定");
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
			default:
			}
			if (lower.startsWith("/img/")) {
				return image(path.substring(5));
			}
			if (lower.startsWith("/article/") || lower.startsWith("/share/")) {
				return articlePage(r, lastSegment(path), lower.startsWith("/article/"));
			}
			if (lower.startsWith("/upload/")) {
				Upload u = uploads.get(lastSegment(path));
				return u == null ? Res.notFound(path) : Res.bytes(u.type, u.bytes);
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
		if (name.isEmpty()) {
			return "";
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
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
		case "getList":
			return articleList(r, a -> inChannel(r.get("catid"), a), false);
		case "getFeed": {
			Set<String> subs = subscriptions.getOrDefault(r.get("uid"), new LinkedHashSet<String>());
			return articleList(r, a -> subs.contains(a.uid), false);
		}
		case "getRank":
			return articleList(r, a -> inChannel(r.get("catid"), a), true);
		case "getFeedUid":
			return articleList(r, a -> a.uid.equals(r.get("uid")), false);
		case "getSearch": {
			String[] words = words(r.get("title"));
			return articleList(r, a -> holdsAll(a.title, words), false);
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
			return Res.json(Json.obj("status", true, "data", String.valueOf(commentsOf(r.get("url")).size())));
		}
		default:
			return result(0, "unknown m: " + m);
		}
	}

	/** The recommended channel (mark 1) holds the recommended articles, ranking (mark 2) all, the rest their own. */
	private boolean inChannel(String catid, Article a) {
		for (Channel c : channels) {
			if (c.catid.equals(catid)) {
				return c.mark == 1 ? a.recommend : c.mark == 2 || catid.equals(a.catid);
			}
		}
		return false;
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

	/** The articles that match, published at or before `time`, newest first (or most read first), then the page. */
	private Res articleList(Req r, Predicate<Article> match, boolean byReads) {
		long time = r.longOf("time", Long.MAX_VALUE);
		List<Article> f = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (match.test(a) && a.time <= time) {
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

	/** postNum, readNum and fansNum of an author or user, counted from the data. */
	private Map<String, Object> counts(String uid, int outsideFans) {
		int posts = 0, reads = 0;
		for (Article ar : articles.values()) {
			if (ar.uid.equals(uid)) {
				posts++;
				reads += ar.views;
			}
		}
		return Json.obj("postNum", String.valueOf(posts), "readNum", String.valueOf(reads),
				"fansNum", String.valueOf(outsideFans + subscribers(uid)));
	}

	/** The author fields that OrderInfo and StartInfo share. */
	private Map<String, Object> authorFields(Req r, Author a) {
		Map<String, Object> o = Json.obj("uid", a.uid, "author", a.author, "avatar", imageUrl(r, a.avatar),
				"intro", a.intro);
		o.putAll(counts(a.uid, a.fans));
		return o;
	}

	/** The page of these authors as OrderInfo, with status "1" for those that uid subscribes to. */
	private Res authorList(Req r, List<Author> l) {
		Set<String> subs = subscriptions.getOrDefault(r.get("uid"), new LinkedHashSet<String>());
		List<Object> out = new ArrayList<Object>();
		for (Author a : page(l, r.intOf("pageSize", 1), r.intOf("num", 10))) {
			Map<String, Object> o = authorFields(r, a);
			o.put("status", subs.contains(a.uid) ? "1" : "0");
			out.add(o);
		}
		return Res.json(out);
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
			User u = users.get(r.get("uid"));
			if (u == null) {
				return Res.json(Json.obj("code", 0));
			}
			int feeds = subscriptions.getOrDefault(u.userId, new LinkedHashSet<String>()).size();
			Map<String, Object> o = Json.obj("code", 1, "userId", u.userId, "feedNum", String.valueOf(feeds),
					"intro", u.intro, "url", imageUrl(r, u.avatar));
			o.putAll(counts(u.userId, 0));
			return Res.json(o);
		}
		case "index":
			return authorList(r, new ArrayList<Author>(authors.values()));
		case "search": {
			String[] words = words(r.get("author"));
			List<Author> l = new ArrayList<Author>();
			for (Author a : authors.values()) {
				if (holdsAll(a.author, words)) {
					l.add(a);
				}
			}
			return authorList(r, l);
		}
		case "cache": {
			List<Author> l = new ArrayList<Author>();
			for (String a : subscriptions.getOrDefault(r.get("uid"), new LinkedHashSet<String>())) {
				l.add(authors.get(a));
			}
			Collections.reverse(l); // newest subscription first
			return authorList(r, l);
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
			sessions.remove(r.get("sid"));
			return result(1, "已退出登录");
		default:
			return result(0, "unknown m: " + m);
		}
	}

	/** An account by its name, phone or e-mail. */
	private User findUser(String name) {
		for (User u : users.values()) {
			if (!name.isEmpty() && (name.equals(u.username) || name.equals(u.mobile) || name.equalsIgnoreCase(u.email))) {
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

	/** A new account; its nick stays empty unless the request carries one. */
	private User newUser(String username, String nick) {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		u.username = username;
		u.nick = nick;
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
		return res;
	}

	private boolean phoneTaken(String mobile) {
		for (User u : users.values()) {
			if (mobile.equals(u.mobile)) {
				return true;
			}
		}
		return false;
	}

	private Res checkMobile(Req r) {
		return phoneTaken(r.get("u")) ? result(1, "该手机号已注册") : result(0, "该手机号可以注册");
	}

	private Res sendMsg(Req r) {
		String mobile = r.get("mobile");
		String code = digits(6);
		smsSent.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		System.out.flush();
		return result(1, "验证码已发送，请注意查收短信");
	}

	private Res register(Req r) {
		String mobile = r.get("u");
		if (phoneTaken(mobile)) {
			return result(0, "该手机号已注册");
		}
		if (!r.get("cert").equals(smsSent.get(mobile))) {
			return result(0, "验证码错误");
		}
		String name = "m" + mobile;
		for (int i = 2; nameTaken(name); i++) {
			name = "m" + mobile + "_" + i;
		}
		User u = newUser(name, r.get("nick"));
		u.mobile = mobile;
		u.password = r.raw("k");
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
		User u = findUser(r.get("u"));
		if (u == null || u.password.isEmpty() || !u.password.equals(r.raw("k"))) {
			return Res.json(Json.obj("code", 0, "nick", "用户名或密码错误"));
		}
		return Res.json(Json.obj("code", 1, "nick", u.username, "sid", newSession(u)));
	}

	private static String bindKey(Req r) {
		return r.get("sns") + ":" + r.get("uid");
	}

	private Res outsideRegister(Req r) {
		String existing = binds.get(bindKey(r));
		User u = existing == null ? null : users.get(existing);
		if (u == null) {
			String n = r.get("n").isEmpty() ? r.get("sns") + "用户" : r.get("n");
			String name = n;
			for (int i = 2; nameTaken(name); i++) {
				name = n + i;
			}
			u = newUser(name, r.get("nick"));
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
		return nameTaken(nn) ? result(1, "该昵称已被使用") : result(0, "该昵称可以使用");
	}

	private Res setNick(Req r) {
		User u = sessionUser(r);
		if (u == null) {
			return result(0, "请先登录");
		}
		u.nick = r.get("nn");
		return result(1, "昵称修改成功");
	}

	private Res setAvatar(Req r) {
		User u = sessionUser(r);
		if (u == null) {
			return result(0, "请先登录");
		}
		u.avatar = r.get("ma");
		return result(1, "头像修改成功");
	}

	private Res findPass(Req r) {
		return Res.html(page("找回密码", "<h2>找回密码</h2><p>请联系客服，凭注册手机号找回密码。</p>"));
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

	private Res commentPost(Req r) {
		String content = r.get("content");
		String doc = r.get("docUrl");
		if (content.isEmpty() || doc.isEmpty()) {
			return Res.text("0");
		}
		Comment c = new Comment();
		c.id = nextCommentId++;
		c.date = nowMillis();
		c.uname = "网友";
		c.content = content;
		c.from = "sj".equals(r.get("rt")) ? "手机客户端" : "网页";
		c.face = "face-guest";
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
		// utils/PostFile sends every file as application/octet-stream: the bytes tell PNG from JPEG
		boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
		String type = png ? "image/png" : "image/jpeg";
		String ext = png ? "png" : "jpg";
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
		return Res.bytes("image/png", Png.placeholder(n, w, h));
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

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px;line-height:1.6}"
				+ "img{max-width:100%;display:block;margin:8px 0}.meta{color:#999;font-size:13px}"
				+ ".summary{color:#555}</style></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
