/*
 * Downloads a URL with a GET request and returns the body as one string, decoded with the given
 * charset, or the literal "Error" on any failure.
 */
package com.renrarex.mymotoexam.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

	public static String fetchPage(String url_string, String encoding) {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(url_string);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("User-Agent", "Mozilla/5.0");
			// The status code is not checked; for error statuses getInputStream throws, which
			// leads to the catch.
			httpConn.getResponseCode();
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), encoding));
			String line;
			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((line = reader.readLine()) != null) { sb.append(line); }
			reader.close();
			return sb.toString();		
		} catch (Exception e) {
			Log.d("Get_Http_Page", String.valueOf(e.getMessage()));
			return "Error";
		} finally {
			// Runs on success and on failure alike.
			if (httpConn != null) httpConn.disconnect();
		}
	}	
}
