package com.privavik.eclipse.javascript.debug.wip.core.launching;

import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Where the Chrome executable is. The location the user set is kept in the plug-in's instance
 * preferences; until then the first executable found at the usual install places is used, or ""
 * when there is none.
 */
public class ChromeBrowserManager {

	static final String PREF_CHROME_LOCATION = "chrome.browser.location"; //$NON-NLS-1$

	private static final String[] LINUX_LOCATIONS = { "/usr/bin/google-chrome", "/usr/bin/google-chrome-stable", //$NON-NLS-1$ //$NON-NLS-2$
			"/usr/bin/chromium", "/usr/bin/chromium-browser", "/snap/bin/chromium" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String[] MAC_LOCATIONS = { "/Applications/Google Chrome.app/Contents/MacOS/Google Chrome" }; //$NON-NLS-1$

	private static final String[] WINDOWS_LOCATIONS = {
			System.getenv("ProgramFiles") + "\\Google\\Chrome\\Application\\chrome.exe", //$NON-NLS-1$ //$NON-NLS-2$
			System.getenv("ProgramFiles(x86)") + "\\Google\\Chrome\\Application\\chrome.exe", //$NON-NLS-1$ //$NON-NLS-2$
			System.getenv("LOCALAPPDATA") + "\\Google\\Chrome\\Application\\chrome.exe" }; //$NON-NLS-1$ //$NON-NLS-2$

	private static final ChromeBrowserManager INSTANCE = new ChromeBrowserManager();

	public static ChromeBrowserManager getInstance() {
		return INSTANCE;
	}

	private IEclipsePreferences preferences() {
		return InstanceScope.INSTANCE.getNode(WipDebugPlugin.PLUGIN_ID);
	}

	public String getChromeBrowserLocation() {
		String location = preferences().get(PREF_CHROME_LOCATION, null);
		return location != null ? location : findDefaultLocation();
	}

	public void setChromeBrowserLocation(String location) {
		IEclipsePreferences prefs = preferences();
		prefs.put(PREF_CHROME_LOCATION, location);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			WipDebugPlugin.getDefault().log(e);
		}
	}

	String findDefaultLocation() {
		String os = Platform.getOS();
		String[] candidates = Platform.OS_WIN32.equals(os) ? WINDOWS_LOCATIONS
				: Platform.OS_MACOSX.equals(os) ? MAC_LOCATIONS : LINUX_LOCATIONS;
		for (String candidate : candidates) {
			if (new File(candidate).isFile()) {
				return candidate;
			}
		}
		return ""; //$NON-NLS-1$
	}
}
