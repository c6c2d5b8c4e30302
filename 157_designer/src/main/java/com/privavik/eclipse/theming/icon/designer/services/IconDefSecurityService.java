/*
 * Holds the end user's authentication state for icon synchronization in one lazily created
 * instance. doLogin posts the credentials as a form to the login service and, on success, keeps
 * the returned token and the user name in memory. The save methods then persist the user name and
 * the authentication time in the theming core preferences, while storeEndUserToken and
 * getEndUserToken keep a token in Eclipse secure storage under the node named JWT.
 * shouldLoginDialogBeDisplayed reads those preferences back, and cleanSuccessfulAuthPreference
 * resets the time so that it asks for the dialog again.
 */
package com.privavik.eclipse.theming.icon.designer.services;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.service.prefs.BackingStoreException;

public class IconDefSecurityService {

	/**
	 * Key of the preference holding the last successful authentication time in milliseconds, or
	 * "0" once reset.
	 */
	public static final String END_USER_AUTH_DATE_PROP_NAME = "end.user.auth.date";

	public static final String END_USER_AUTH_TOKEN_NAME = "end.user.auth.token";
	
	/** The login service url. */
	public static final String LOGIN_SERVICE_URL = "https://www.vendor.example/wp-json/jwt-auth/v1/token"; 
	
	/** The invalid token message. */
	public static final String INVALID_TOKEN_MSG = "The provided credentials are no longer valid, please try again for authentication.";
	
	/** The invalid token title. */
	public static final String INVALID_TOKEN_TITLE = "Authentication Required";
	
	/**
	 * Key of the preference holding the user name written by saveTheLoggingId.
	 */
	public static final String END_USER_LOGGING_ID_PROP_NAME = "end.user.logging.id";
	
	private static IconDefSecurityService theInstance;
	
	/**
	 * Token from the most recent successful doLogin; it stays in memory only, unless passed to
	 * storeEndUserToken.
	 */
	private String theReceivedJWT;
	
	/**
	 * User name of the last successful doLogin, reaching preferences only through
	 * saveTheLoggingId.
	 */
	private String theLoggingId;

	private IconDefSecurityService( ) {
		
	}

    public static IconDefSecurityService getInstance() {
    	// Created on the first call; later calls return the same object.
    	if(theInstance == null) {
    		theInstance = new IconDefSecurityService();
    	}
        return theInstance;
    }    
    
    
	public boolean shouldLoginDialogBeDisplayed() {
		boolean aDisplayFlag = false;
		String lastSyncTime = ThemingCorePlugin.getDefault()
				.getPreferences().get(END_USER_AUTH_DATE_PROP_NAME,"0");
		
		String aLoggingId = getTheLoggingId();
		
		//if either the user did no auth or if it cannot be found the logging id 
		//(saved during auth process), then we should display the dialog
		if("0".equals(lastSyncTime) || aLoggingId.isEmpty()) aDisplayFlag = true;
		
		return aDisplayFlag;
	}

	public void storeEndUserToken(String anEndUserToken) {
		ISecurePreferences aSecuredPref  = SecurePreferencesFactory.getDefault();
		ISecurePreferences aJWTNode = aSecuredPref.node("JWT");
		
		try {
			// The third argument asks secure storage to encrypt the value; if storing fails the
			// call still returns normally and any earlier token stays.
			aJWTNode.put(END_USER_AUTH_TOKEN_NAME, anEndUserToken, true);
		} catch (StorageException e) {
		}
	}
	
	public String getEndUserToken( ) {
		String aJWT = "";
		ISecurePreferences aSecuredPref  = SecurePreferencesFactory.getDefault();
		ISecurePreferences aJWTNode = aSecuredPref.node("JWT");		
		try {
			// Yields the empty string when no token is stored or secure storage cannot be read.
			aJWT = aJWTNode.get(END_USER_AUTH_TOKEN_NAME, "");
		} catch (StorageException e) {
		}
		return aJWT;
	}	

	public void saveSuccessfulAuthPreference() {
		//save current date as last successful authentication time
		Calendar aCalendar = Calendar.getInstance();
		String aCurrentTime = String.valueOf(aCalendar.getTimeInMillis());
		ThemingCorePlugin.getDefault().getPreferences()
		.put(END_USER_AUTH_DATE_PROP_NAME, aCurrentTime);		
		
		try {
			// Flushing writes the time to the backing store right away, so it is kept across
			// restarts; a flush failure is passed over.
			ThemingCorePlugin.getDefault().getPreferences().flush();
		} catch (BackingStoreException e) {
		}
	}
	
	/**
	 * Persists theLoggingId, so it belongs after a doLogin that returned 200; before that the
	 * field holds no user name.
	 */
	public void saveTheLoggingId() {
		//in general preferences
		ThemingCorePlugin.getDefault().getPreferences()
		.put(END_USER_LOGGING_ID_PROP_NAME, theLoggingId);	
		
		try {			
			ThemingCorePlugin.getDefault().getPreferences().flush();
		} catch (BackingStoreException e) {
		}
	}	
	
	
	public String getTheLoggingId() {
		return ThemingCorePlugin.getDefault().getPreferences()
				.get(END_USER_LOGGING_ID_PROP_NAME, "");
	}	
	
	public void cleanSuccessfulAuthPreference() {
		ThemingCorePlugin.getDefault().getPreferences()
		.put(END_USER_AUTH_DATE_PROP_NAME, "0");
		
		try {
			ThemingCorePlugin.getDefault().getPreferences().flush();
		} catch (BackingStoreException e) {
		}
	}
	
	/** Authenticates against the login service and keeps the received token.
	 * @return the HTTP response code.
	 */	
	public int doLogin(String aUserName, String aUserPassword) throws Exception {
		int aResponseCode = 0;
		HttpPost aHTTPPost = null;
		try {
			HttpClient aHTTPClient = ConnectionUtil.getHttpClient();
			aHTTPPost = new HttpPost(LOGIN_SERVICE_URL);
			setupRequest(aHTTPPost);

			List <NameValuePair> aPostParamsList = new ArrayList <NameValuePair>();
			aPostParamsList.add(new BasicNameValuePair("username", aUserName)); 
			aPostParamsList.add(new BasicNameValuePair("password", aUserPassword)); 
			// The two pairs are sent as an application/x-www-form-urlencoded body.
			aHTTPPost.setEntity(new UrlEncodedFormEntity(aPostParamsList));

			HttpResponse aHTTPResponse = aHTTPClient.execute(aHTTPPost);
			aResponseCode = aHTTPResponse.getStatusLine().getStatusCode();

			// Only 200 and 403 return normally: 200 keeps the token, 403 returns without touching
			// any state so the caller can report rejected credentials, and any other status
			// becomes an IOException carrying the status line.
			if (aResponseCode == HttpStatus.SC_OK) {
				InputStreamReader anInputStream = new InputStreamReader(
						aHTTPResponse.getEntity().getContent(), "UTF-8");

				JSONParser aParser = new JSONParser();
				JSONObject aJsonResponse = (JSONObject) aParser
						.parse(anInputStream);
				// A response without a token field sets theReceivedJWT to null; the user name
				// becomes the logging id only on this path.
				theReceivedJWT = (String) aJsonResponse.get("token");				
				theLoggingId = aUserName;
			} else if (aResponseCode == HttpStatus.SC_FORBIDDEN) {
				//not throwing error
			} else {
				throw new IOException(aHTTPResponse.getStatusLine().toString());
			}
		} finally {
			if (aHTTPPost != null) {
				// Runs on every path, including exceptions, so the connection goes back to the
				// client even when the response body was not read.
				aHTTPPost.releaseConnection();
			}
		}
		return aResponseCode;
	}
	

	/** Setup the request for common configurations like timeouts.
	 * @param request The Request.
	 */
	protected void setupRequest( HttpRequestBase request ) {
		RequestConfig.Builder requestConfig = RequestConfig.custom();
		// Each limit is 30000 ms, that is 30 seconds, for reading data, for connecting, and for
		// leasing a connection from the pool.
		requestConfig.setSocketTimeout(30000).setConnectTimeout(30000).setConnectionRequestTimeout(30000);
		request.setConfig(requestConfig.build());
	}

	/**
	 * @return the theReceivedJWT
	 */
	public String getTheReceivedJWT() {
		return theReceivedJWT;
	}

	/**
	 * @param theReceivedJWT the theReceivedJWT to set
	 */
	public void setTheReceivedJWT(String theReceivedJWT) {
		this.theReceivedJWT = theReceivedJWT;
	}
	

}
