/*
 * Declares the browser operations the plugin relies on, so callers can drive either the standard
 * SWT Browser or the Chromium widget through one type; both implementations forward each call to
 * their widget.
 */
package com.privavik.eclipse.code.slack.browser;

import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public interface IBrowser {

	void addProgressListener(ProgressListener progressListener);

	void addTitleListener(TitleListener titleListener);

	void addLocationListener(LocationListener locationListener);

	void forward();

	void back();

	void dispose();

	void setUrl(String url);

	void setUrl(String url, String postData, String... headers);

	void setText(String text);

	Object evaluate(String script);

	String getUrl();

	boolean isDisposed();

	boolean isForwardEnabled();

	boolean isBackEnabled();

	Shell getShell();

	Object getLayoutData();

	void setLayoutData(Object data);

	/**
	 * Gives access to the underlying widget for anything not covered above.
	 */
	Control getControl();

}
