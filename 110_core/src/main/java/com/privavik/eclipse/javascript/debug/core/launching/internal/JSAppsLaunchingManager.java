/*
 * Collects the launching delegates contributed through three extension points of the debug core
 * plug-in, and serves them either by id or as arrays. Each point fills its own map, keyed by the
 * contribution's id attribute. The shared instance is created eagerly when the class loads. The
 * registry is read only inside the constructor, so the maps of an instance never change after it
 * is built. JSAppsLaunchingUtils looks delegates up here by the ids stored in launch
 * configurations.
 */
package com.privavik.eclipse.javascript.debug.core.launching.internal;

import com.privavik.eclipse.patches.InitException;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.launching.IJSStandaloneAppLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppBrowserLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppTypeLaunchingDelegate;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class JSAppsLaunchingManager {
	
	private static final String EXT_TYPES = "jsWebAppTypes";

	private static final String EXT_BROWSERS = "jsWebAppBrowsers";

	private static final String EXT_STANDALONE = "jsStandaloneAppTypes";

	private static final String EL_WEB_APP_TYPE = "web-app-type";

	private static final String EL_WEB_APP_BROWSER = "web-app-browser";

	private static final String EL_STANDALONE_APP = "standalone-app-type";

	private static final String ATTR_ID = "id";

	private static final String ATTR_LAUNCHING_DELEGATE = "launching-delegate";

	/**
	 * Built during class initialisation, so the extension registry must already be available when
	 * this class is first touched.
	 */
	private static JSAppsLaunchingManager instance = new JSAppsLaunchingManager();
	
	public static JSAppsLaunchingManager getInstance() {
		return instance;
	}

	private Map<String, IJSStandaloneAppLaunchingDelegate> standaloneDelegates = new HashMap<String, IJSStandaloneAppLaunchingDelegate>();
	private Map<String, IJSWebAppTypeLaunchingDelegate> typeDelegates = new HashMap<String, IJSWebAppTypeLaunchingDelegate>();
	private Map<String, IJSWebAppBrowserLaunchingDelegate> browserDelegates = new HashMap<String, IJSWebAppBrowserLaunchingDelegate>();

	/**
	 * Reads the web-app type, browser and standalone points, in that order, each into its own map.
	 */
	public JSAppsLaunchingManager() {
		readExtPoint(typeDelegates, EXT_TYPES, EL_WEB_APP_TYPE);
		readExtPoint(browserDelegates, EXT_BROWSERS, EL_WEB_APP_BROWSER);
		readExtPoint(standaloneDelegates, EXT_STANDALONE, EL_STANDALONE_APP);
	}

	/**
	 * Takes a raw Map so that one helper can fill all three typed maps; the value stored is
	 * whatever the launching-delegate attribute instantiates.
	 */
	private void readExtPoint(Map delegates, String extPointId, String elName) {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.privavik.eclipse.javascript.debug.core", extPointId);
		for (IConfigurationElement el : extensionPoint.getConfigurationElements()) {
			// Elements with any other name are ignored.
			if (el.getName().equals(elName)) {
				String id = el.getAttribute(ATTR_ID);
				// A missing or empty id is reported through InitException and that element is
				// skipped, so no delegate is ever stored under a null or empty key.
				if (id == null || id.isEmpty()) {
					InitException.reportMissingAttribute(el, ATTR_ID);
					continue;
				}
				try {
					// If two contributions share an id, HashMap.put keeps the one read later, and
					// the earlier delegate is dropped silently.
					delegates.put(id, el
							.createExecutableExtension(ATTR_LAUNCHING_DELEGATE));
				} catch (CoreException e) {
					JSDebugCore.getDefault().log(e);
				}
			}
		}
	}
	
	/**
	 * Returns a new array in HashMap order, which is unspecified; it is empty when no delegate was
	 * contributed.
	 */
	public IJSStandaloneAppLaunchingDelegate[] getJSStandaloneAppLaunchingDelegates() {
		return standaloneDelegates.values().toArray(
				new IJSStandaloneAppLaunchingDelegate[0]);
	}
	
	public IJSStandaloneAppLaunchingDelegate getJSStandaloneAppLaunchingDelegate(String id) {
		// Returns null for an unknown id or a null id; callers in JSAppsLaunchingUtils turn that
		// null into an exception.
		return standaloneDelegates.get(id);
	}

	public IJSWebAppTypeLaunchingDelegate[] getJSWebAppTypeLaunchingDelegates() {
		return typeDelegates.values().toArray(
				new IJSWebAppTypeLaunchingDelegate[0]);
	}

	public IJSWebAppTypeLaunchingDelegate getJSWebAppTypeLaunchingDelegate(String id) {
		return typeDelegates.get(id);
	}

	public IJSWebAppBrowserLaunchingDelegate getJSWebAppBrowserLaunchingDelegate(String id) {
		return browserDelegates.get(id);
	}
	
	public IJSWebAppBrowserLaunchingDelegate[] getJSWebAppBrowserLaunchingDelegates() {
		return browserDelegates.values().toArray(
				new IJSWebAppBrowserLaunchingDelegate[0]);
	}


}
