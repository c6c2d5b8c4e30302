package com.privavik.eclipse.core.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Tells whether a URL answers: the connection opens and, for HTTP(S), the response is not an error
 * (below 400), so a server still answering 404 for a module being deployed counts as not yet
 * accessible.
 */
public class UrlAccessibilityTester {

	private static final int TIMEOUT_MS = 2000;

	public static boolean isAccessible(String url) {
		if (url == null || url.isEmpty())
			return false;
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) connection;
				try {
					return http.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
				} finally {
					http.disconnect();
				}
			}
			connection.getInputStream().close();
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		}
	}
}
