/*
 * Stand-in for the com.kuke.soap client library, which can't be had here. Written from its
 * callers in this project (utils/ServiceRequest): a small working HTTP client on the JDK's
 * java.net.HttpURLConnection.
 *
 *   execute(url, map)     HTTP GET; the map, URL-encoded as UTF-8, is appended as the query
 *                         ("?" if the URL has none, nothing if it already ends in "?" or "&",
 *                         "&" otherwise). An empty or null map leaves the URL as it is.
 *   executePost(url, map) HTTP POST of the map as application/x-www-form-urlencoded (UTF-8).
 *
 * Both return the response body as a String (decoded with the charset of the response's
 * Content-Type, UTF-8 if none is given) and throw an IOException when the request fails or the
 * status is not 2xx. A null value is sent as an empty string.
 */
package com.kuke.soap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SoapClient {

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private SoapClient() {
	}

	public static String execute(String url, Map<String, String> params) throws IOException {
		String query = encode(params);
		String target = url;
		if (query.length() > 0) {
			if (url.indexOf('?') < 0) {
				target = url + "?" + query;
			} else if (url.endsWith("?") || url.endsWith("&")) {
				target = url + query;
			} else {
				target = url + "&" + query;
			}
		}
		HttpURLConnection connection = open(target);
		try {
			connection.setRequestMethod("GET");
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	public static String executePost(String url, Map<String, String> params) throws IOException {
		byte[] form = encode(params).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = open(url);
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(form.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(form);
			} finally {
				out.close();
			}
			return readBody(connection);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		connection.setUseCaches(false);
		return connection;
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			InputStream error = connection.getErrorStream();
			if (error != null) {
				error.close();
			}
			throw new IOException("HTTP " + status + " from " + connection.getURL());
		}
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), charsetOf(connection.getContentType()));
		} finally {
			in.close();
		}
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					String name = p.substring(8).trim().replace("\"", "");
					try {
						return Charset.forName(name);
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
