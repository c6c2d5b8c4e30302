/*
 * Gives core code static access to UI features without a compile-time dependency on the UI bundle.
 * A static initializer loads the delegate class reflectively from the UI bundle. On any failure it
 * installs a fallback and logs the exception; the fallback shows nothing and picks the first
 * available tab. A missing bundle also ends in the fallback, because getBundle then returns null.
 * Connection logging is always off, through a factory whose loggers are null.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi;

import java.io.IOException;
import java.util.List;

import org.chromium.debug.core.ChromiumDebugPlugin;
import org.chromium.debug.core.model.NamedConnectionLoggerFactory;
import org.chromium.debug.core.model.WipTabSelector;
import org.chromium.sdk.ConnectionLogger;
import org.chromium.sdk.wip.WipBrowser;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.osgi.framework.Bundle;

public class UIProvider {
	
	public static final NamedConnectionLoggerFactory NO_CONNECTION_LOGGER_FACTORY = new NamedConnectionLoggerFactory() {
		@Override
		public ConnectionLogger createLogger(String title) {
			return null;
		}
	};

	/**
	 * Assigned once in the static initializer; every static method forwards to it.
	 */
	private static IUIProviderDelegate delegate;

	static {
		try {
			Bundle ui = Platform.getBundle("com.privavik.eclipse.javascript.debug.wip.ui");
			Class<?> cls = ui.loadClass("com.privavik.eclipse.javascript.debug.wip.ui.UIProviderDelegate");
			// newInstance needs an accessible no-argument constructor. A class that doesn't
			// implement the interface fails the cast, and the catch below handles that too.
			delegate = (IUIProviderDelegate) cls.newInstance();
		} catch (Exception e) {
			delegate = new IUIProviderDelegate() {
				@Override
				public void showNodeNeverendingProcessBugInfo() {
				}

				@Override
				public WipTabSelector getWipTabSelector() {
					return new WipTabSelector() {
						@Override
						public WipBrowser.WipTabConnector selectTab(BrowserAndBackend browserAndBackend) throws IOException {
							// Lists the tabs the browser reports for this backend; with none the
							// result is null, otherwise the first tab is taken.
							List<? extends WipBrowser.WipTabConnector> tabs = browserAndBackend.getBrowser().getTabs(browserAndBackend.getBackend());
							if (tabs.isEmpty()) {
								return null;
							}
							return tabs.get(0);
						}
					};
				}
			};
			ChromiumDebugPlugin.log(e);
		}
	}

	public static void showNodeNeverendingProcessBugInfo() {
		delegate.showNodeNeverendingProcessBugInfo();
	}
	
	public static NamedConnectionLoggerFactory getConnectionLoggerFactory(ILaunch launch) {
		// The launch is ignored; every launch gets the same no-op factory.
		return NO_CONNECTION_LOGGER_FACTORY;
	}

	public static WipTabSelector getWipTabSelector() {
		return delegate.getWipTabSelector();
	}
}
