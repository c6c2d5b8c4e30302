/*
 * Adapts an SWT Browser to IBrowser, passing most calls straight through, and routes page console
 * output to a callback. As navigation starts, the changing listener clears the callback's log for
 * the new location. After each change, a browser function named _codemixConsoleLog is registered
 * and the interceptor script is evaluated in the page. Calls the page makes to that function then
 * reach the callback as a severity and a message.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.server.ui.editor.preview.IBrowserConsoleCallback.Severity;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EclipseBrowser implements IBrowser {
	private Browser browser;

	/**
	 * Replaced with a new BrowserFunction on every location change.
	 */
	protected BrowserFunction logFunction;
	private IBrowserConsoleCallback logCallback;

	public EclipseBrowser(Composite parent, int style) {
		browser = new Browser(parent, style);

		browser.addLocationListener(new LocationListener() {
			@Override
			public void changing(LocationEvent event) {
				// Lets every navigation proceed; this listener only resets the log.
				event.doit = true;
				if (logCallback != null)
					logCallback.resetLog(event.location);
			}

			@Override
			public void changed(LocationEvent event) {
				try {
					logFunction = new BrowserFunction(browser, "_codemixConsoleLog") {
						@Override
						public Object function(Object[] arguments) {
							try {
								// The first argument is a Severity ordinal, defaulting to log. For
								// example, 2.0 arrives as a Double and selects values()[2], which
								// is warning.
								Severity sev = Severity.log;
								if (arguments[0] instanceof Double) {
									sev = Severity.values()[(int) ((Double)arguments[0]).doubleValue()];
								} else if (arguments[0] instanceof Number) {
									sev = Severity.values()[((Integer)arguments[0]).intValue()];
								}

								if (logCallback != null)
									logCallback.consoleLog(sev, (String)arguments[1]);
							} catch (Throwable t) {
								CodeCore.getDefault().log(t);
							}
							return null;
						}
					};

					browser.evaluate(IBrowser.getConsoleInterceptorScript());
				} catch (Exception e) {
					if (CodeCore.isEngineDebugLogEnabled())
						CodeCore.getDefault().log(e);
				}
			}
		});
	}

	@Override
	public void setConsoleLogCallback(IBrowserConsoleCallback callback) {
		// The callback may be null; every use checks for null, so log events are dropped until one
		// is set.
		logCallback = callback;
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
	public void setUrl(String url, String postData, String... headers) {
		browser.setUrl(url, postData, headers);
	}

	@Override
	public void setUrl(String url) {
		browser.setUrl(url);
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
		return browser;
	}
}
