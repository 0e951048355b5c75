/*
 * Stand-in for the com.kuke.soap client library, which can't be had here. Written from its
 * callers in this project (utils/ServiceRequest): a small working HTTP client on the JDK's
 * java.net.HttpURLConnection.
 *
 *   execute(url, map)     HTTP GET; the map, URL-encoded as UTF-8, is appended as the query
 *                         after "?" (the callers' URLs have none). An empty map leaves the URL
 *                         as it is.
 *   executePost(url, map) HTTP POST of the map as application/x-www-form-urlencoded (UTF-8).
 *
 * Both return the response body decoded as UTF-8 and throw an IOException when the request fails
 * or the status is not 2xx. A null value is sent as an empty string.
 */
package com.kuke.soap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SoapClient {

	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private SoapClient() {
	}

	public static String execute(String url, Map<String, String> params) throws IOException {
		String query = encode(params);
		HttpURLConnection connection = open(query.isEmpty() ? url : url + "?" + query);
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
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int status = connection.getResponseCode();
		if (status < 200 || status > 299) {
			throw new IOException("HTTP " + status + " from " + connection.getURL());
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
