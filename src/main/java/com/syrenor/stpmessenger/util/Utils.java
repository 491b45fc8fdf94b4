package com.syrenor.stpmessenger.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small text helpers: the password's Base64 form, URL-encoding of free text, the database file
 * name of an account.
 */
public class Utils {

	/** The UTF-8 bytes of the text in Base64, on one line: the form the server stores passwords in. */
	public static String Base64(String text) {
		try {
			return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Percent-encodes free text (UTF-8, a space as %20) so it can stand in a URL's path or query. */
	public static String str2Url(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** One SQLite file per account. */
	public static String getDataBaseName(String userNo) {
		return "stpm_" + userNo + ".db";
	}
}
