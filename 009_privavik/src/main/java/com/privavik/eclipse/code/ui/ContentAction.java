/*
 * Base for the buttons and links of the licensing UI. Each action holds display text and an
 * optional icon, and subclasses supply execute. Subclasses may also override isEnabled, getText or
 * getMode, which renderers query.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;

public abstract class ContentAction {
	public static enum RenderMode {BUTTON, LINK};
	
	protected String text;
	protected LinkIcon linkIcon;

	public ContentAction(String text, LinkIcon linkIcon) {
		this.text = text;
		this.linkIcon = linkIcon;
	}

	public abstract void execute();

	public RenderMode getMode() {
		// The icon alone picks the rendering: null gives a button, any icon gives a link.
		if (linkIcon != null) return RenderMode.LINK;
		return RenderMode.BUTTON;
	}
	
	public LinkIcon getLinkIcon() {
		return linkIcon;
	}
	
	public String getText() {
		return text;
	}	
	
	public boolean isEnabled() {
		return true;
	}
	

}
