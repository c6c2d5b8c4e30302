package com.privavik.javascript.debug.ui.editor;

import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * <code>Web20BrowserEditorInput</code> just handles the persisting of the URL which is being viewed by the
 *  internal browser.
 * 
 */
public class Web20BrowserEditorInput extends MozBrowserEditorInput {
	
	/**
	 * <code>elementFactory</code> handles what is responsible for saving and recreating the Editor.
	 */
	protected static Web20BrowserEditorInputElementFactory elementFactory = new Web20BrowserEditorInputElementFactory();

	/**
	 * @param url
	 */
	public Web20BrowserEditorInput(String url) {
		super(url);
	}

	public void setURL(String url) {
		this.url = url;
		elementFactory.setURL(url);
	}

	public IPersistableElement getPersistable() {
		// Each input returns its own persistable, so the URL saved is the one held by this input.
		Web20BrowserEditorInputElementFactory persistable = new Web20BrowserEditorInputElementFactory();
		persistable.setURL(url);
		return persistable;
	}
}
