/*
 * Stand-in for the Chromium SWT browser's script-callable function (bundle org.eclipse.swt.chromium).
 * The stand-in browser runs no script, so nothing ever calls function; dispose only marks it.
 */
package org.eclipse.swt.chromium;

public class BrowserFunction {

	private final Browser browser;
	private final String name;
	private boolean disposed;

	public BrowserFunction(Browser browser, String name) {
		this.browser = browser;
		this.name = name;
	}

	public Object function(Object[] arguments) {
		return null;
	}

	public Browser getBrowser() {
		return browser;
	}

	public String getName() {
		return name;
	}

	public void dispose() {
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}
}
