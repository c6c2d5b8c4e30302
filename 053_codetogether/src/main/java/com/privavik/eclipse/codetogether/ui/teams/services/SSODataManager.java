/*
 * Lazily created singleton that holds the current user's AuthData. The constructor restores it
 * from the team settings and honours the clear system property. updateAuthData and
 * updateEncodedAuthData replace the data, save it, and recompute isSignedOn. A user name restored
 * from an earlier run therefore makes hasUserName true but leaves isSignedOn false until an update
 * arrives. clear opens the server's logout page and then stores an empty AuthData.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.ITeamSettings;
import com.privavik.eclipse.codetogether.utils.TeamSettings;
import com.google.gson.Gson;
import com.google.common.base.Strings;

import java.util.Base64;

import org.eclipse.core.runtime.URIUtil;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * This is the Single Sign On Data manager. A Singleton. Manages authentication
 * and holds the user info, persisted as Base64-encoded JSON in the team settings.
 */
public class SSODataManager {
	
	// our settings key
	private static final String AUTH_DATA_KEY = "authdata";
	
	// system property that clears stored authentication on startup
	private static final String AUTH_DATA_CLEAR = "clear-auth";
	
	private static SSODataManager instance;
	
	private static Gson gson;
	
	private boolean isSignedOn;

	private AuthData authData;
	
	private ITeamSettings settings = TeamSettings.getInstance();
	
	static class AuthData {
		
		public String userName;
		public String userId;
		public String data;
		
		/**
		 * Only the user name is checked; userId and data may be null.
		 */
		boolean isValid() {
			return !Strings.isNullOrEmpty(userName);
		}
	}
	
	public static synchronized SSODataManager getInstance() {
		if (instance == null) {
			instance = new SSODataManager();
		}
		return instance;
	}
	
	private SSODataManager() {
		gson = new Gson();
		authData = new AuthData();
		restoreAuthData();
		// Set after the restore, so stored data alone never marks the user as signed on.
		isSignedOn = false;
		// Only the property's presence matters. The resulting clear also opens the logout page and
		// overwrites the stored data.
		if ( System.getProperty(AUTH_DATA_CLEAR) != null ) {
			clear();
		}
	}
	
	/**
	 * Whether auth data with a user name has been set during this run.
	 */
	public boolean isSignedOn() {
		return isSignedOn;
	}
	
	/**
	 * Returns true if the user name data is available but the user might not necessarily be signed in.
	 */
	public boolean hasUserName () {
		return !Strings.isNullOrEmpty(getAuthData().userName);
	}
	
	public String getUserName() {
		return hasUserName() ? getAuthData().userName : null;
	}
	
	public boolean hasAuthData() {
		return hasUserName();
	}
	
	public AuthData getAuthData() {
		return authData;
	}
	
	public String getEncodedAuthData() {
		return encodeAuthData();
	}
	
	public void updateEncodedAuthData(String encodedAuthData64) {
		AuthData data = decodeAuthData(encodedAuthData64);
		updateAuthData(data);
	}
	
	public void updateAuthData(AuthData data) {
		setAuthData(data);
		saveAuthData();
		// Passing an AuthData with an empty user name, as clear does, signs the user off.
		isSignedOn = hasUserName();
	}
	
	public void clear() {
		try {
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
			String url = CodeTogetherURLService.getURL();
			// The logout URL is the service URL with "/sso/logout" appended. Any failure here is
			// only logged, and the local data is still cleared below.
			support.getExternalBrowser().openURL(URIUtil.fromString(url+"/sso/logout").toURL());
		} catch (Exception e) {
			CodeTogetherCore.log("Error trying to logout", e);
		}
		updateAuthData(new AuthData());
	}

	private void setAuthData(AuthData newAuthData) {
		this.authData = newAuthData;
	}
	
	private String encodeAuthData() {
		// A null authData is written as the JSON of an empty AuthData.
		String encoded = this.authData != null ? gson.toJson(authData) : gson.toJson(new AuthData());
		// getBytes and new String(bytes) in the decoder both use the platform default charset.
		String encoded64 = Base64.getEncoder().encodeToString(encoded.getBytes());
		return encoded64;
	}
	
	private AuthData decodeAuthData(String encoded64) {
		// Null or empty input, such as no stored setting on first start, yields an empty AuthData.
		if (Strings.isNullOrEmpty(encoded64)) {
			return new AuthData();
		}
		// Malformed Base64 makes the decoder throw IllegalArgumentException, which propagates to
		// the caller, including the constructor.
		byte [] bytes = Base64.getDecoder().decode(encoded64); 
		String encoded = new String(bytes);
		// Gson omits null fields, so an empty AuthData encodes to "{}" (two characters); that text
		// and anything shorter skips parsing and yields a fresh AuthData.
		AuthData data = encoded.length() > 2 ? gson.fromJson(encoded, AuthData.class) : new AuthData();
		return data;
	}
	
	private void saveAuthData() {
		String encoded64 = encodeAuthData();
		settings.setSetting(AUTH_DATA_KEY, encoded64);
	}
	
	private void restoreAuthData() {
		String encoded64 = settings.getSetting(AUTH_DATA_KEY, null);
		setAuthData(decodeAuthData(encoded64));
	}
}
