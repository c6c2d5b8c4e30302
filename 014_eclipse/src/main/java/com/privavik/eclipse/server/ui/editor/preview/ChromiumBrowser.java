/*
 * Wraps the SWT Chromium Browser behind IBrowser, mostly by delegation, and forwards the page's
 * console output to an IBrowserConsoleCallback. The constructor first checks that the Chromium
 * runtime can load. It then creates the widget and adds a location listener that resets the log
 * when navigation starts and, after each load, registers the _codemixConsoleLog function and runs
 * the console interceptor script. The first instance also registers a workbench listener that
 * shuts the preview browsers and the Chromium runtime down after the workbench closes.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.server.ui.editor.preview.IBrowserConsoleCallback.Severity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.chromium.Browser;
import org.eclipse.swt.chromium.BrowserFunction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ChromiumBrowser implements IBrowser {

	/**
	 * Static, so the shutdown listener is added once for all instances.
	 */
	private static boolean registeredShutdownHook;

	private Browser browser;

	protected BrowserFunction logFunction;

	private IBrowserConsoleCallback logCallback;

	public ChromiumBrowser(Composite parent, int style) throws Exception {
		// Reads the static lib field of the Chromium class by reflection. Any failure is rethrown
		// as an Exception before a widget is created.
		try {
			Class<?> c = Browser.class.getClassLoader().loadClass(
					"org.eclipse.swt.chromium.Chromium");
			Field f = c.getDeclaredField("lib");
			f.setAccessible(true);
			f.get(null);
		} catch (Throwable t) {
			throw new Exception("Unable to initialize Chromium runtime", t);
		}

		browser = new Browser(parent, style);
		browser.addLocationListener(new LocationListener() {

			@Override
			public void changing(LocationEvent event) {
				event.doit = true;
				if (logCallback != null) {
					logCallback.resetLog(event.location);
				}
			}

			@Override
			public void changed(LocationEvent event) {
				// Registered again after every completed load, and then the interceptor script is
				// evaluated in the new page.
				logFunction = new BrowserFunction(browser, "_codemixConsoleLog") {

					@Override
					public Object function(Object[] arguments) {
						try {
							Severity sev = Severity.log;
							// arguments[0] is a severity index and arguments[1] the message; 2.0
							// selects Severity.values()[2]. A bad index or type throws and is
							// logged, and the page always gets null back.
							if (arguments[0] instanceof Double) {
								sev = Severity.values()[(int) ((Double) arguments[0])
										.doubleValue()];
							} else if (arguments[0] instanceof Number) {
								sev = Severity.values()[((Number) arguments[0])
										.intValue()];
							}
							if (logCallback != null) {
								logCallback.consoleLog(sev, (String) arguments[1]);
							}
						} catch (Throwable t) {
							CodeCore.getDefault().log(t);
						}

						return null;
					}
				};

				try {
					browser.evaluate(IBrowser.getConsoleInterceptorScript());
				} catch (Exception e) {
					// Script failures are logged only when engine debug logging is on.
					if (CodeCore.isEngineDebugLogEnabled()) {
						CodeCore.getDefault().log(e);
					}
				}
			}

		});

		if (!registeredShutdownHook) {
			registeredShutdownHook = true;
			// Looks up the Chromium shutdown method through the bundle. If that fails, m stays
			// null and only the preview manager is shut down.
			Method m = null;
			try {
				Bundle chromiumBundle = Platform.getBundle("org.eclipse.swt.chromium");
				Class<?> c = chromiumBundle.loadClass("org.eclipse.swt.chromium.Chromium");
				m = c.getDeclaredMethod("shutdown");
				m.setAccessible(true);
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
				m = null;
			}
			final Method explicitShutdown = m;
			PlatformUI.getWorkbench().addWorkbenchListener(
					new IWorkbenchListener() {

						@Override
						public boolean preShutdown(IWorkbench workbench,
								boolean forced) {
							// Never vetoes workbench shutdown.
							return true;
						}

						@Override
						public void postShutdown(IWorkbench workbench) {
							// The preview browsers are shut down before the Chromium runtime, and
							// errors from the runtime shutdown are ignored.
							PreviewBrowserManager.INSTANCE.shutdown();
							if (explicitShutdown != null) {
								try {
									explicitShutdown.invoke(null);
								} catch (Exception e) {

								}
							}
						}
					});
		}
	}

	@Override
	public void setConsoleLogCallback(IBrowserConsoleCallback callback) {
		this.logCallback = callback;
		
	}

	@Override
	public void addTitleListener(TitleListener titleListener) {
		browser.addTitleListener(titleListener);
	}

	@Override
	public void addLocationListener(LocationListener locationListener) {
		browser.addLocationListener(locationListener);
	}

	@Override
	public void forward() {
		browser.forward();
	}
	
	@Override
	public void back() {
		browser.back();
	}

	@Override
	public void dispose() {
		browser.dispose();
	}

	@Override
	public void setUrl(String url) {
		browser.setUrl(url);
	}

	@Override
	public void setUrl(String url, String postData, String... headers) {
		browser.setUrl(url, postData, headers);
	}

	@Override
	public void setText(String text) {
		browser.setText(text);
	}

	@Override
	public Object evaluate(String script, boolean trusted) {
		return browser.evaluate(script, trusted);
	}

	@Override
	public boolean isForwardEnabled() {
		return browser.isForwardEnabled();
	}

	@Override
	public boolean isBackEnabled() {
		return browser.isBackEnabled();
	}

	@Override
	public Shell getShell() {
		return browser.getShell();
	}

	@Override
	public Object getLayoutData() {
		return browser.getLayoutData();
	}

	@Override
	public void setLayoutData(Object data) {
		browser.setLayoutData(data);
	}

	@Override
	public Control getControl() {
		// Returns the underlying widget to callers that need the SWT control itself.
		return browser;
	}

}
