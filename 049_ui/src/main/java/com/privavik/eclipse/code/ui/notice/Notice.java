/*
 * Abstract notice with an id, importance and tooltip; subclasses supply an icon, a popup mode,
 * popup content and the actions for display and activation. Equality and hash use all three
 * fields, and NoticeService relies on them for its set and to detect a changed current notice.
 */
package com.privavik.eclipse.code.ui.notice;

import com.privavik.eclipse.intro.popups.content.IPopupContent;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class Notice {

	/**
	 * IMMEDIATE makes a click run perform, and SHOW_CONTENT lets the notice appear in the popup
	 * history.
	 */
	public enum NoticePopupMode { 
		IMMEDIATE, 
		SHOW_CONTENT,
		NONE
	}
	
	private String id;
	int importance;
	String tooltip;
	
	public Notice(String id, int importance, String tooltip) {
		this.id = id;
		this.importance = importance;
		this.tooltip = tooltip;
	}
	
	public abstract boolean perform();
	
	public abstract void displayed();
	
	public abstract IPopupContent createPopupContentProvider();
	
	public abstract NoticePopupMode getMode();

	public String getId() {
		return id;
	}
	
	public abstract ImageDescriptor getIconDescriptor();
	
	public String getTooltip() {
		return tooltip;
	}
	
	public int getImportance() {
		return importance;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode() * 17 + tooltip.hashCode() * 13 + importance * 19;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Notice)) {
			return false;
		}
		Notice other = (Notice)o;
		if (!id.equals(other.getId())) {
			return false;
		}
		if (importance != other.importance) {
			return false;
		}
		if (!tooltip.equals(other.getTooltip())) {
			return false;
		}
		return true;
	}
}
