/*
 * Plain HttpURLConnection helpers that fetch a URL by GET or POST and return the body as a reader,
 * stream or string. The reader methods pick the response charset from the Content-Type header via
 * getEncode, and the string methods feed those readers into string4StreamReader. Failures are
 * logged and turned into null readers, which string4StreamReader then turns into an empty string.
 */
package com.meltabex.bglast.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util4Request {
	/**
	 * Takes the text after charset= in the Content-Type, case-insensitively, e.g. "text/html;
	 * charset=UTF-8" gives UTF-8; with no match, or a null header that makes matcher throw, it
	 * stays gbk.
	 */
	private String getEncode(String contentType) {
		String encode = "gbk";
		try {
			Pattern p = Pattern.compile("(?<=charset=)([\\w-]*)",
					Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(contentType);
			if (m.find())
				encode = m.group();
		} catch (Exception e) {
		}
		return encode;
	}

	public String string4StreamReader(InputStreamReader isr) {
		StringBuilder buffer = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				// Line breaks are normalized to CRLF and the final trim drops the trailing one.
				buffer.append(line).append("\r\n");
			}
			br.close();
			return buffer.toString().trim();
		} catch (Exception e) {
			Log.i("Util4Request", "string4StreamReader:" + e.getMessage());
			return "";
		} finally {
			try {
				if (br != null)
					br.close();
				if (isr != null)
					isr.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("Util4Request", "string4StreamReader:" + e.getMessage());
			}
		}
	}

	public InputStreamReader post4StreamReader(String wholeReqUrl) {
		InputStreamReader isr = null;
		try {
			// Splits at the first '?', e.g. "a?x=1" posts "x=1" to "a"; a URL without '?' makes
			// substring throw and yields null.
			int index = wholeReqUrl.indexOf("?");
			String reqUrl = wholeReqUrl.substring(0, index);
			String params = wholeReqUrl.substring(index + 1);
			isr = post4StreamReader(reqUrl, params);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Util4Request", "post4StreamReader1:" + e.getMessage());
		}
		return isr;
	}

	public InputStreamReader post4StreamReader(String reqUrl, String params) {
		InputStreamReader isr = null;
		try {
			Log.i("Util4Request", reqUrl + "  " + params);
			// Whitespace in the body is replaced by %20, while other characters are written
			// unencoded as UTF-8.
			String s = params.replaceAll("\\s", "%20");
			URL url = new URL(reqUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/5.0");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			OutputStreamWriter writer = new OutputStreamWriter(
					conn.getOutputStream(), "utf-8");
			writer.write(s);
			writer.flush();
			writer.close();
			// getContentType connects and reads the response headers, so it runs after the body
			// has been written.
			String type = getEncode(conn.getContentType());
			if (type != null)
				isr = new InputStreamReader(conn.getInputStream(), type);
			else
				isr = new InputStreamReader(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Util4Request", "post4StreamReader2:" + e.getMessage() + "："
					+ reqUrl);
		}
		return isr;
	}

	public InputStreamReader get4StreamReader(String address) {
		InputStreamReader isr = null;
		try {
			address = address.replaceAll("\\s", "%20");
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/5.0");
			// Only the connect timeout is set; reads use the connection's default.
			conn.setConnectTimeout(30000);
			String type = getEncode(conn.getContentType());
			if (type != null)
				isr = new InputStreamReader(conn.getInputStream(), type);
			else
				isr = new InputStreamReader(conn.getInputStream());
		} catch (Exception e) {
			Log.i("Util4Request", "get4StreamReader:" + e.getMessage() + "："
					+ address);
		}
		return isr;
	}

	public InputStream get4Stream(String address) {
		InputStream isr = null;
		try {
			address = address.replaceAll("\\s", "%20");
			URL url = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-agent", "Mozilla/5.0");
			conn.setConnectTimeout(30000);
			getEncode(conn.getContentType());
			isr = conn.getInputStream();
		} catch (Exception e) {
			Log.i("Util4Request", "get4StreamReader:" + e.getMessage() + "："
					+ address);
		}
		return isr;
	}

	public String get4String(String address) {
		InputStreamReader is = get4StreamReader(address);
		return string4StreamReader(is);
	}

	public String post4String(String address, String args) {
		InputStreamReader is = post4StreamReader(address, args);
		return string4StreamReader(is);
	}

	public String post4String(String address) {
		InputStreamReader is = post4StreamReader(address);
		return string4StreamReader(is);
	}
}
