/*
 * Builds JSON messages for a browser page on a websocket Session and sends them asynchronously: a
 * file-open result, a CodeLive license popup and an inject command. One lazily created instance is
 * shared, and its counter numbers the popups. Sends go through getAsyncRemote, and no send result
 * is awaited or checked.
 */
package com.privavik.eclipse.modernweb.angular2.core.ngcl;

import com.privavik.eclipse.core.PrivavikProductExpirationDialog2;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.util.concurrent.atomic.AtomicInteger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.websocket.Session;

public class NGCLBrowserManager {

	private static NGCLBrowserManager singleton;
	/**
	 * Starts at 1 and is incremented atomically for each popup, giving ids 1, 2, 3 even when
	 * callers run concurrently.
	 */
	private AtomicInteger commandId = new AtomicInteger(1);
	private final static String PAGE_POPUP_METHOD = "CL.licenseExpired"; 
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NGCLBrowserManager getInstance()
	{  
		if (singleton == null)
		{
			singleton = new NGCLBrowserManager();
		}
		return singleton; 
	}

	private NGCLBrowserManager()
	{
	}
	
	public void notifyFileStatusNGCLI(String status, Session session, String path) {
		JsonObject eventMsg = null;
		final JsonObjectBuilder paramsBuilder =Json.createObjectBuilder();
		final String method = "CLNG2.fileOpened";
		paramsBuilder.add("path", path);
		// Any status other than "true" in some letter case, including null, gives success false.
		paramsBuilder.add("success", "true".equalsIgnoreCase(status));
		eventMsg = Json.createObjectBuilder()
				.add("method", method)
				.add("params", paramsBuilder)
				.add("id", -1)
				.build();
 		session.getAsyncRemote().sendText(eventMsg.toString());
	}
	
	public void displayLicensePopUp(PopUpType popUpType, Session session) {
		JsonObject eventMsg = null;	
		final JsonObjectBuilder paramsBuilder =Json.createObjectBuilder().add("type", "popup").add("title", "CodeLive Inactive");	
		// The expired-license text depends on PlatformUtil.isWebclipse; any other popup type gets
		// the free-usage text.
		if (popUpType == PopUpType.LicenseExpired) {
			if (PlatformUtil.isWebclipse()) {
				paramsBuilder.add("message", "Your license has expired & your free usage"
						+ " of CodeLive this month has expired. To get rid of this message, you can Renew your license or disable CodeLive on the Server.");
			} else {
				paramsBuilder.add("message", "CodeLive requires a Professional or higher subscription. To get rid of this message, please upgrade to a Professsional subscription or disable CodeLive on this server.");
			}
		} else {
			paramsBuilder.add("message", "Your free usage of CodeLive this month has expired. To get rid of this message, you can Upgrade or disable CodeLive on the Server.");
		}
		final JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		final JsonObjectBuilder action = Json.createObjectBuilder();
		action.add("label", "See More");
		action.add("action", "Page.triggerShowLicenseExpiredDialog");
		arrayBuilder.add(action);
		paramsBuilder.add("actions", arrayBuilder);
		paramsBuilder.add("id", commandId.getAndIncrement());
		paramsBuilder.add("licenseURL", PrivavikProductExpirationDialog2.getProductPurchaseLink());
		final JsonObjectBuilder eventBuilder = Json.createObjectBuilder()
				.add("method", PAGE_POPUP_METHOD)
				.add("params", paramsBuilder);
		
		eventMsg = eventBuilder.build();
		session.getAsyncRemote().sendText(eventMsg.toString());
	}
	
	public void injectCodeLive(String status, Session session) {
		JsonObject eventMsg = null;
		final JsonObjectBuilder paramsBuilder =Json.createObjectBuilder();
		final String method = "injectCL";
		paramsBuilder.add("inject", "true".equalsIgnoreCase(status));
		// Uses "command" and "commandOptions" keys instead of the "method" and "params" keys used
		// by the other two messages.
		eventMsg = Json.createObjectBuilder()
				.add("command", method)
				.add("commandOptions", paramsBuilder)
				.build();
 		session.getAsyncRemote().sendText(eventMsg.toString());
	}
}
