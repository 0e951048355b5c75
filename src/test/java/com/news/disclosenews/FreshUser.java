package com.news.disclosenews;

import com.news.disclosenews.molde.UserInfo;
import com.news.disclosenews.utils.ParameterUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import server.StandInServer;

/**
 * Test helper: a new account on the stand-in server (phone registration), logged in through
 * /api/login with its captcha, saved as the logged-in user the way the login flow saves it.
 */
public final class FreshUser {
	private static final AtomicLong next = new AtomicLong(System.nanoTime() % 100000000L);

	private FreshUser() {
	}

	/** Registers, logs in and saves the user (userId, sid, nick = account name). */
	public static UserInfo login(StandInServer server) throws Exception {
		String base = server.baseUrl();
		String mobile = String.format("139%08d", next.incrementAndGet() % 100000000L);
		post(base + "/api/sendmsg", "mobile=" + mobile, null);
		JSONObject reg = new JSONObject(post(base + "/api/mobileregister", "u=" + mobile + "&k=pass123456&cert="
				+ server.lastSmsCode(mobile) + "&comefrom=test&pf=android", null));
		String name = reg.getString("userName");
		String session = "fresh" + mobile;
		post(base + "/index.php/public/authcode", "", session);
		JSONObject login = new JSONObject(post(base + "/api/login", "type=3&u=" + mobile + "&k=pass123456&auth="
				+ server.captchaOf(session), session));
		JSONObject id = new JSONObject(post(base + "/api/mp_auto_user_api.php", "m=login&uname=" + name, null));
		UserInfo user = new UserInfo();
		user.setUserId(id.getString("userId"));
		user.setSid(login.getString("sid"));
		user.setNick(name);
		user.setUsername(name);
		ParameterUtils.getInstance().saveUserInfo(user);
		return user;
	}

	/** The server's answer to getuserinfo for that session. */
	public static JSONObject detail(StandInServer server, String sid) throws Exception {
		return new JSONObject(post(server.baseUrl() + "/api/getuserinfo", "sid=" + enc(sid), null));
	}

	public static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A form POST (cookie PHPSESSID when given); the body as text. */
	public static String post(String url, String form, String phpsessid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (phpsessid != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + phpsessid);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}
}
