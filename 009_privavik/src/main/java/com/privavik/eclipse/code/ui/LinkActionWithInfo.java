/*
 * A ContentAction that also carries tooltip text; LicensingUIUtil.createLink detects this type and
 * adds an info icon that shows the text.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;

public abstract class LinkActionWithInfo extends ContentAction {

	protected String infoText;

	public LinkActionWithInfo(String text, String infoText, LinkIcon linkIcon) {
		super(text, linkIcon);
		this.infoText = infoText;
	}

	public String getInfoText() {
		return infoText;
	}
}
