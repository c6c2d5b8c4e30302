/*
 * Implements the browser abstraction with SWT's standard Browser widget and forwards each
 * interface call unchanged to the single widget made in the constructor. Unlike the Chromium
 * variant, it does no runtime check and registers no shutdown handling, so construction fails only
 * if SWT's own widget creation fails.
 */
package com.privavik.eclipse.code.slack.browser;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EclipseBrowser implements IBrowser {

	private Browser browser;
	protected BrowserFunction logFunction;
	
	/**
	 * The style bits go straight to SWT's Browser, where they can select the native engine.
	 * Exceptions from widget creation propagate to the caller.
	 */
	public EclipseBrowser(Composite parent, int style) {
		this.browser = new Browser(parent, style);
	}

	@Override
	public void addProgressListener(ProgressListener progressListener) {
		browser.addProgressListener(progressListener);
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
	public Object evaluate(String script) {
		return browser.evaluate(script);
	}

	@Override
	public String getUrl() {
		return browser.getUrl();
	}

	@Override
	public boolean isDisposed() {
		return browser.isDisposed();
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

	/**
	 * Returns the widget itself, so callers can use Control methods that this interface does not
	 * forward, such as layout or focus handling.
	 */
	@Override
	public Control getControl() {
		return browser;
	}
}
