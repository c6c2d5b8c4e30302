/*
 * Builds JSON messages with the minimal-json library and sends them as text over a websocket
 * Session, using the asynchronous sender so each method returns without waiting for delivery. One
 * lazily created instance serves all sessions and hands out popup ids from a shared counter. Three
 * message kinds are produced: a reply telling the page whether a requested file opened, a license
 * popup whose text depends on PopUpType and whose link depends on the current license data, and an
 * instruction whether to inject the CodeLive script.
 */
package com.privavik.eclipse.code.angular.ngcl;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;

import java.util.concurrent.atomic.AtomicInteger;

import javax.websocket.Session;

public class NGCLBrowserManager {
	
	private static NGCLBrowserManager singleton;
	/**
	 * Popup ids start at 1 and rise by one per popup across every session; getAndIncrement keeps
	 * them distinct when several threads send at once.
	 */
	private AtomicInteger commandId = new AtomicInteger(1);
	private static final String PAGE_POPUP_METHOD = "CL.licenseExpired";

	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static NGCLBrowserManager getInstance() {
		if (singleton == null)
			singleton = new NGCLBrowserManager();

		return singleton;
	}

	private NGCLBrowserManager() {

	}

	/**
	 * Notify CLU if the the file was opened or not opened successfully
	 * @param status
	 *            true - file opened in the editor | false - file not opened in the
	 *            editor
	 * @param session
	 *            Session of NGCL
	 * @param path
	 *            file path
	 */
	public void notifyFileStatusNGCLI(String status, Session session, String path) {
		JsonObject eventMsg = null;
		JsonObject paramsBuilder = new JsonObject();
		String method = "CLNG2.fileOpened";
		paramsBuilder.add("path", path);
		// Only a status equal to "true" ignoring case reports success: "TRUE" succeeds, while
		// "yes" or null reports failure.
		paramsBuilder.add("success", "true".equalsIgnoreCase(status));
		eventMsg = new JsonObject().add("method", method).add("params", paramsBuilder).add("id", -1);
		session.getAsyncRemote().sendText(eventMsg.toString());
	}
	
	public void displayLicensePopUp(PopUpType licenseexpired,Session session) {
		JsonObject eventMsg = null;
		JsonObject paramsBuilder = new JsonObject().add("type", "popup").add("title", "CodeLive Inactive");
		
		// Any value other than LicenseExpired, including PointsLimitExcedded, gets the free-usage
		// message.
		if(licenseexpired == PopUpType.LicenseExpired) {
			paramsBuilder
			.add("message", "CodeLive requires a Professional or higher subscription. To get rid of this message, please upgrade to a Professsional subscription or disable CodeLive on this server.");
		}else {
			paramsBuilder
			.add("message", "Your free usage of CodeLive this month has expired. To get rid of this message, you can Upgrade or disable CodeLive on the Server.");
		}				
		JsonArray arrayBuilder = new JsonArray();			
		JsonObject action = new JsonObject();
		action.add("label","See More");
		action.add("action", "Page.triggerShowLicenseExpiredDialog");
		arrayBuilder.add(action);
		paramsBuilder.add("actions", arrayBuilder);
		paramsBuilder.add("id", commandId.getAndIncrement());
		paramsBuilder.add("licenseURL", getProductPurchaseLink());
		JsonObject builder = new JsonObject().add("method", PAGE_POPUP_METHOD).add("params", paramsBuilder);		
		eventMsg = builder;
		session.getAsyncRemote().sendText(eventMsg.toString());		
	}
	
	private String getProductPurchaseLink() {
		String licensee = LicenseUtil.getCurrentLicensee();
		String licenseCode = LicenseUtil.getCurrentLicenseCode();															
		String url;
		// With both licensee and code present, e.g. licensee A1 and code B2, the renew URL
		// receives "subId=A1&subCode=B2"; otherwise the buy URL is used.
		if (PlatformUtil.isNullOrEmpty(licensee) || PlatformUtil.isNullOrEmpty(licenseCode)) 
			url = LicenseURLs.getBuyURL();	
		else {			
			String data = new StringBuilder("subId=").append(licensee).append("&subCode=").append(licenseCode).toString();
			url = LicenseURLs.getRenewURL(data);
		}											
		return url;
	}

	/**
	 * Tells the client whether to inject the CodeLive script
	 * @param status
	 *            true - inject | false - don't inject
	 * @param session
	 *            Session of NGCL
	 */
	public void injectCodeLive(String status, Session session) {
		JsonObject eventMsg = null;
		JsonObject paramsBuilder = new JsonObject();
		String method = "injectCL";
		paramsBuilder.add("inject", "true".equalsIgnoreCase(status));
		// Unlike the other two messages, this one uses command and commandOptions keys instead of
		// method and params.
		eventMsg = new JsonObject().add("command", method).add("commandOptions", paramsBuilder);
		session.getAsyncRemote().sendText(eventMsg.toString());
	}
}
