/*
 * Keeps one PreviewBrowser per workbench window, forwards preview requests to the right one, and
 * holds the cached "preview enabled" preference. Building INSTANCE calls
 * PlatformUI.getWorkbench(), so the class must first be used while the workbench is running. The
 * constructor's window listener creates a browser when a window opens and removes and disposes it
 * when the window closes, and startup covers windows that were already open. verifyPosition and
 * isShowingAttached create a browser on demand, while reloadIfNeeded, updateMarkDown and
 * scrollToLine do nothing for a window that has none.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PreviewBrowserManager {

	private static final String PREVIEW_PANE_ENABLED = "previewPaneEnabled";

	public static final PreviewBrowserManager INSTANCE = new PreviewBrowserManager();
	
	/**
	 * Keyed by window identity; the synchronized wrapper makes each single get, put or remove
	 * atomic.
	 */
	private Map<IWorkbenchWindow,PreviewBrowser> previewBrowsers = Collections.synchronizedMap(new HashMap<IWorkbenchWindow, PreviewBrowser>());
	
	/**
	 * Null means the preference has not been read yet; after that it mirrors the stored value.
	 */
	private Boolean previewEnabled;
	
	private PreviewBrowserManager() {
		PlatformUI.getWorkbench().addWindowListener(new IWindowListener() {
			
			public void windowOpened(IWorkbenchWindow window) {
				initBrowser(window);				
			}
			
			public void windowDeactivated(IWorkbenchWindow window) {
			}
			
			public void windowClosed(IWorkbenchWindow window) {
				PreviewBrowser browser = previewBrowsers.remove(window);
				if ( browser != null ) {
					browser.dispose();
				}
			}

			public void windowActivated(IWorkbenchWindow window) {
			}
		});
	}
	
	/**
	 * Get-or-create: a second call with the same window returns the browser made by the first, so
	 * every caller shares one browser per window.
	 */
	public PreviewBrowser initBrowser(IWorkbenchWindow window) {
		PreviewBrowser browser = previewBrowsers.get(window);
		if ( browser == null ) {
			browser = new PreviewBrowser(window);
			previewBrowsers.put(window, browser);
		}
		return browser;
	}
	
	public void verifyPosition( IWorkbenchWindow targetWindow ) {
		initBrowser(targetWindow).verifyPosition();
	}
	
	public boolean isShowingAttached(IWorkbenchWindow targetWindow) {
		return initBrowser(targetWindow).isShowingAttached();
	}
	
	/**
	 * Looks up without creating, so a reload for a window that has no browser is dropped.
	 */
	public void reloadIfNeeded(IWorkbenchWindow window, TargetURL targetURL) {
		PreviewBrowser previewBrowser = previewBrowsers.get(window);
		if ( previewBrowser != null ) {
			previewBrowser.reloadIfNeeded(targetURL);
		}
	}

	public boolean isPreviewEnabled() {
		if ( previewEnabled == null ) {
			// A missing key reads as true, so the preview is on until the user turns it off.
			previewEnabled = getPreferences().getBoolean(PREVIEW_PANE_ENABLED, true);
		}
		return previewEnabled;
	}

	private IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.server.ui");
	}
	
	/**
	 * The value is persisted first and cached second, and the browsers are notified last, so a
	 * browser that calls isPreviewEnabled during the change sees the new value.
	 */
	public void setPreviewEnabled(boolean enabled) {
		IEclipsePreferences preferences = getPreferences();
		preferences.putBoolean(PREVIEW_PANE_ENABLED, enabled);
		try {
			preferences.flush();
		} catch (Exception e) {
			// ignore exception if the pref cannot be flushed
		}
		
		previewEnabled = enabled;
		
		for ( PreviewBrowser browser : previewBrowsers.values() ) {
			browser.changeToPreviewEnabled();
		}
	}

	/**
	 * Windows opened before the constructor's listener was added fire no windowOpened, so this
	 * gives each of them a browser.
	 */
	public void startup() {
		for( IWorkbenchWindow next: PlatformUI.getWorkbench().getWorkbenchWindows() ) {
			initBrowser(next);
		}
	}

	/**
	 * Each browser is shut down but stays in the map until its window closes.
	 */
	public void shutdown() {
		for ( PreviewBrowser next : previewBrowsers.values() ) {
			next.shutdown();
		}
	}
	
	public void windowsChanged() {
		for ( PreviewBrowser next : previewBrowsers.values() ) {
			next.windowsChanged();
		}
	}

	public void updateMarkDown(IWorkbenchWindow windowOrNull, TargetURL targetURL, String markdown) {
		PreviewBrowser previewBrowser = previewBrowsers.get(windowOrNull);
		if ( previewBrowser != null ) {
			previewBrowser.updateMarkDown(targetURL,markdown);
		}
	}

	public void scrollToLine(IWorkbenchWindow window, TargetURL targetURL, int line) {
		PreviewBrowser previewBrowser = previewBrowsers.get(window);
		if ( previewBrowser != null ) {
			previewBrowser.scrollToLine(targetURL,line);
		}		
	}
}
