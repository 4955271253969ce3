/*
 * Sends blocking GET and POST requests over HttpURLConnection and returns the whole response body
 * as one string. Headers added through addHeader are applied to every later request until
 * initialize() replaces the map. Each request records its status code, which getResponseCode()
 * reports afterwards, and any failure is rethrown as a RuntimeException.
 */
package com.torrelix.jcompass.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpClient {
	/**
	 * Shared by every request made with this instance.
	 */
	private HashMap<String, String> mHeaders;
	private int mLastResponseCode;

	public HttpClient() {
		initialize();
	}

	public void initialize() {
		mHeaders = new HashMap<String, String>();
	}

	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	public int getResponseCode() {
		return mLastResponseCode;
	}

	public String httpGet(String url) throws RuntimeException {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			// The empty body makes executeRequest leave output disabled, so no request body is
			// sent.
			return executeRequest(con, "");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public String httpPost(String url, String postData)
			throws RuntimeException {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			return executeRequest(con, postData);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private String executeRequest(HttpURLConnection con, String postData)
			throws RuntimeException, IOException {
		OutputStream os = null;
		InputStream is = null;

		try {
			if (!mHeaders.isEmpty()) {
				for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
					con.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			// Output is enabled only for a non-empty body, so httpPost with null or "" sends no
			// body.
			boolean isOutputRequired = (postData != null && postData.length() > 0);
			con.setDoOutput(isOutputRequired);
			con.setDoInput(true);
			con.connect();

			if (postData != null && postData.length() > 0) {
				os = con.getOutputStream();
				// The body is sent as UTF-8, while the reply below is read with the platform
				// default charset.
				os.write(postData.getBytes("UTF8"));
			}

			// Responses from 400 up are read from the error stream, so the returned text may be an
			// error body. Check getResponseCode() to tell them apart.
			mLastResponseCode = con.getResponseCode();
			is = (mLastResponseCode < HttpURLConnection.HTTP_BAD_REQUEST) ? con
					.getInputStream() : con.getErrorStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine strips line breaks and nothing is added back, so a body of "a\nb" comes
			// back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);			
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		}
	}
}
