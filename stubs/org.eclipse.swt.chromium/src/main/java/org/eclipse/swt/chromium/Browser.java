/*
 * Stand-in for the Chromium-based SWT browser widget (bundle org.eclipse.swt.chromium), which no
 * registry serves. It renders nothing and runs no script: it only keeps the address and text it
 * is given, so that callers run. The bundle holds no runtime class, so callers that probe for the
 * runtime fall back to the platform's own SWT browser.
 */
package org.eclipse.swt.chromium;

import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;

public class Browser extends Composite {

	private String url = "";

	public Browser(Composite parent, int style) {
		super(parent, style);
	}

	public void addProgressListener(ProgressListener listener) {
	}

	public void addTitleListener(TitleListener listener) {
	}

	public void addLocationListener(LocationListener listener) {
	}

	public boolean forward() {
		return false;
	}

	public boolean back() {
		return false;
	}

	public boolean setUrl(String url) {
		this.url = url;
		return true;
	}

	public boolean setUrl(String url, String postData, String[] headers) {
		return setUrl(url);
	}

	public boolean setText(String html) {
		this.url = "about:blank";
		return true;
	}

	/** No script engine: evaluates nothing. */
	public Object evaluate(String script) {
		return null;
	}

	/** No script engine: evaluates nothing. */
	public Object evaluate(String script, boolean trusted) {
		return null;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForwardEnabled() {
		return false;
	}

	public boolean isBackEnabled() {
		return false;
	}
}
