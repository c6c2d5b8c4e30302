/*
 * Resolves the delegate that a launch configuration names. Each method reads one string attribute
 * from the configuration, with null as the default when it is absent. It then looks that id up in
 * the shared JSAppsLaunchingManager. A failed lookup becomes a PrivavikCoreException whose message
 * carries the id, so these methods return a delegate or throw, never null.
 */
package com.privavik.eclipse.javascript.debug.core.launching.internal;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.launching.IJSStandaloneAppLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppBrowserLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppTypeLaunchingDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class JSAppsLaunchingUtils {

	public static IJSWebAppTypeLaunchingDelegate getWebAppTypeLaunchingDelegate(
			ILaunchConfiguration configuration) throws CoreException {
		// The key is defined on JSWebAppLaunchConfigurationDelegate; a configuration without it
		// yields null, and the lookup then finds nothing.
		String appTypeDelegateId = configuration
				.getAttribute(
						JSWebAppLaunchConfigurationDelegate.ATTR_JS_APP_TYPE_LAUNCHING_DELEGATE_ID,
						(String) null);
		IJSWebAppTypeLaunchingDelegate appTypeDelegate = JSAppsLaunchingManager
				.getInstance().getJSWebAppTypeLaunchingDelegate(
						appTypeDelegateId);
		// Both an absent attribute and an id that no contribution registered end here; the id,
		// possibly null, fills {0} in the message.
		if (appTypeDelegate == null) {
			throw new PrivavikCoreException(
					"Cannot find JavaScript Application Type launching delegate with id {0}",
					JSDebugCore.getDefault(), new String[] { appTypeDelegateId });
		}
		return appTypeDelegate;
	}

	public static IJSWebAppBrowserLaunchingDelegate getWebAppBrowserLaunchingDelegate(ILaunchConfiguration configuration) throws CoreException {
		// Reads the second web-app key, which is separate from the application-type key, so both
		// must be set for a web launch.
		String browserDelegateId = configuration
				.getAttribute(
						JSWebAppLaunchConfigurationDelegate.ATTR_JS_APP_BROWSER_LAUNCHING_DELEGATE_ID,
						(String) null);
		IJSWebAppBrowserLaunchingDelegate browserDelegate = JSAppsLaunchingManager
				.getInstance().getJSWebAppBrowserLaunchingDelegate(
						browserDelegateId);
		if (browserDelegate == null) {
			throw new PrivavikCoreException(
					"Cannot find JavaScript Application Browser launching delegate with id {0}",
					JSDebugCore.getDefault(), new String[] { browserDelegateId });
		}
		return browserDelegate;
	}

	public static IJSStandaloneAppLaunchingDelegate getStandaloneAppLaunchingDelegate(
			ILaunchConfiguration configuration) throws CoreException {
		// Standalone launches use their own key, defined on
		// JSStandaloneAppLaunchConfigurationDelegate, rather than either web-app key.
		String delegateId = configuration
				.getAttribute(
						JSStandaloneAppLaunchConfigurationDelegate.ATTR_JS_APP_LAUNCHING_DELEGATE_ID,
						(String) null);
		IJSStandaloneAppLaunchingDelegate delegate = JSAppsLaunchingManager
				.getInstance().getJSStandaloneAppLaunchingDelegate(
						delegateId);
		if (delegate == null) {
			throw new PrivavikCoreException(
					"Cannot find Standalone JavaScript Application launching delegate with id {0}",
					JSDebugCore.getDefault(), new String[] { delegateId });
		}
		return delegate;
	}

	
}
