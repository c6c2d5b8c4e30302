/*
 * Guards the local server with one shared secret, which is kept in the instance preferences and
 * created on first use. A request is accepted when it carries the secret in a cookie, a header or
 * a query parameter, checked in that order. A header or parameter match also sets the cookie, so
 * later requests from the same browser pass. The URL helpers add the secret as a query parameter
 * to URLs of the local server and strip it off again.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.server.localserver.LocalServerController;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class LocalServeAuthorization {

	/**
	 * Query parameter name used when the secret is put into a URL; the cookie and the header use
	 * HEADER as their name.
	 */
	private static final String PARAM = "_cmAuth";

	public static final String HEADER = "_cmLocalServeSecret"; //$NON-NLS-1$
	public static final String PREF_KEY = "localServeSecretKey"; //$NON-NLS-1$
	/**
	 * Cached secret; getSecret sets it once and reuses it for the life of the class.
	 */
	private static String authKey;

	public static String getHeaderToInject() {
		// Produces a single header line in name: value form.
		return HEADER + ": " + getSecret(); //$NON-NLS-1$
	}

	public static boolean validateAuthentication(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException {

		// first check if any cookies exist that have the right key
		Cookie[] cookies = request.getCookies();
		if(cookies != null){		
			if(CodeCore.isEngineDebugLogEnabled()){
				CodeCore.debug("[LivePreview] " + request.getPathInfo() + " : " + Arrays.asList(cookies));
			}	
			for(Cookie next : cookies){
				// Any cookie with the right name and value is enough; all other cookies are
				// ignored.
				if(next.getName().equals(HEADER) && next.getValue().equals(getSecret())){
					return true;
				}
			}
		
		}
		
		// otherwise check the header, then the query parameter
		String val = request.getHeader(HEADER);
		if(CodeCore.isEngineDebugLogEnabled()){
			CodeCore.debug("[LivePreview] " + request.getPathInfo() + " : Header val is " + val);
		}
		// The query parameter is consulted only when no header is present, so a right parameter
		// does not rescue a wrong header.
		if(val == null){
			val = request.getParameter(PARAM);
			if(CodeCore.isEngineDebugLogEnabled()){
				CodeCore.debug("[LivePreview] " + request.getPathInfo() + " : Query string val is " + val);
			}
		}		
		if(val != null && val.equals(getSecret())){
			// add a cookie that is good for 100 hours
			Cookie cookie = new Cookie(HEADER, getSecret());
			cookie.setMaxAge(360000);
			cookie.setPath("/");
			cookie.setSecure(false);
			cookie.setVersion(0);
			response.addCookie(cookie);
			if(CodeCore.isEngineDebugLogEnabled()){
				CodeCore.debug("[LivePreview] " + request.getPathInfo() + " : Setting Cookie in response with " + cookie);
			}
			return true;
		}
		// A failure is logged and answered with 403, and false tells the caller that the response
		// has already been written.
		CodeCore.getDefault().log("[LivePreview] " + request.getPathInfo() + " : Does not match the local serve secret");

		response.sendError(403, "In order to authorize access from this browser, use the \"Copy to Clipboard\" action on the Live Preview panel.");
		return false;
	}

	public static String getSecret() {
		// Fast path without locking; the lock below is taken only until the key has been loaded or
		// created.
		if (authKey != null) {
			return authKey;
		}
		synchronized (LocalServeAuthorization.class) {
			// Checked again under the lock so that two first callers do not generate two different
			// keys.
			if (authKey != null) {
				return authKey;
			}
			IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.server"); //$NON-NLS-1$
			authKey = prefs.get(PREF_KEY, null);
			if (authKey == null) {
				authKey = generateKey();
				prefs.put(PREF_KEY, authKey);
				// A failed flush is ignored; the key stays valid in memory for this session but
				// may be regenerated after a restart.
				try {
					prefs.flush();
				} catch (BackingStoreException e) {
					// unexpected
				}
			}
			return authKey;
		}
	}

	/**
	 * Builds ten lowercase letters; nextFloat is below 1, so the offset runs from 0 to 25, e.g.
	 * 0.5 × 26 = 13 gives 97 + 13 = 110, which is 'n'.
	 */
	public static String generateKey() {
		int leftLimit = 97; // letter 'a'
		int rightLimit = 122; // letter 'z'
		int targetStringLength = 10;
		Random random = new SecureRandom();
		StringBuilder buffer = new StringBuilder(targetStringLength);
		for (int i = 0; i < targetStringLength; i++) {
		    int randomLimitedInt = leftLimit + (int) 
		      (random.nextFloat() * (rightLimit - leftLimit + 1));
		    buffer.append((char) randomLimitedInt);
		}
		String generatedString = buffer.toString();
		return generatedString;
	}
	
	public static String removeAuthentication(String url) {
		if(!url.contains(PARAM)){
			return url;
		}
		// Everything from the marker to the end is cut, so parameters after it are dropped too,
		// e.g. /fs/a.md?_cmAuth=x&render=markdown becomes /fs/a.md.
		int loc = url.indexOf("?" + PARAM + "=");
		if(loc > 0){
			url = url.substring(0,loc);
		}
		// A secret appended after other parameters is cut the same way, e.g.
		// /fs/a.md?render=markdown&_cmAuth=x becomes /fs/a.md?render=markdown.
		loc = url.indexOf("&" + PARAM + "=");
		if(loc > 0){
			url = url.substring(0,loc);
		}
		return url;
	}

	public static String addAuthenticationIfNeeded(String url) {
		// Only URLs on this local server get the secret; any other URL is returned unchanged.
		if(!url.startsWith(LocalServerController.getInstance().getServerURL())){
			return url;
		}
		if(!url.contains(PARAM)){
			// '?' starts the query string when there is none yet; otherwise the secret is appended
			// as one more parameter.
			if(url.indexOf('?') == -1){
				return url + "?" + PARAM + "=" + getSecret();
			}
			else return url + "&" + PARAM + "=" + getSecret();
		}
		return url;
	}
}
