package com.syrenor.stpmessenger.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import android.util.Log;

/**
 * The REST calls: a POST (with form parameters, or none) or a GET. Each returns the reply body as
 * UTF-8 text, or null on any failure or a status other than 200.
 */
public class HttpUtil {
	private static final int TIMEOUT = 10000;

	public static String doPost(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair pair : params) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
							.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			return request(url, "POST", form.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Log.e("HttpUtil", "POST " + url, e);
			return null;
		}
	}

	public static String doGet(String url) {
		try {
			return request(url, "GET", null);
		} catch (Exception e) {
			Log.e("HttpUtil", "GET " + url, e);
			return null;
		}
	}

	private static String request(String url, String method, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(escapeNonAscii(url)).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Percent-encodes (UTF-8) the spaces and non-ASCII characters the callers leave raw in a URL. */
	private static String escapeNonAscii(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			sb.append(c > 127 || c == ' ' ? URLEncoder.encode(new String(Character.toChars(c)), "UTF-8").replace("+", "%20")
					: String.valueOf((char) c));
		}
		return sb.toString();
	}
}
