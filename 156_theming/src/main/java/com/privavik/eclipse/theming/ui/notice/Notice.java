/*
 * Base for a notice with an id, importance, tooltip and icon kind; subclasses define what clicking
 * it does and what happens when it is shown.
 */
package com.privavik.eclipse.theming.ui.notice;

import org.json.simple.JSONObject;

public abstract class Notice {

	public enum NoticeIcon {
		GIFT,
		CALENDAR,
		BOOK,
		TWEET,
		ALERT
	}
	
	private String id;
	int importance;
	String tooltip;
	JSONObject iconDefinition;
	private NoticeIcon noticeIcon;

	public Notice(String id, int importance, String tooltip, NoticeIcon noticeIcon) {
		this.id = id;
		this.importance = importance;
		this.tooltip = tooltip;
		this.noticeIcon = noticeIcon;
	}
	
	// return true to remove the notice from the list
	abstract public boolean perform();
	
	abstract public void displayed();

	public String getId() {
		return id;
	}

	public JSONObject getIconDefinition() {
		return iconDefinition;
	}

	public String getTooltip() {
		return tooltip;
	}

	public int getImportance() {
		return importance;
	}
	
	public NoticeIcon getNoticeIcon() {
		return noticeIcon;
	}

	/**
	 * Uses the same three fields as equals, so equal notices hash alike. The sum may overflow and
	 * wrap, and a null id or tooltip throws NullPointerException.
	 */
	public int hashCode() {
		return (id.hashCode() + tooltip.hashCode() + importance) * 19;
	}

	/**
	 * The icon kind, icon definition and subclass are ignored, so a HashSet keeps only one of two
	 * notices that differ just in those.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof Notice)) {
			return false;
		}
		Notice otherNotice = (Notice) obj;
		if (!this.id.equals(otherNotice.getId())) {
			return false;
		}
		if (!(this.importance == otherNotice.importance)) {
			return false;
		}

		if (!this.tooltip.equals(otherNotice.getTooltip())) {
			return false;
		}
		return true;
	}
}
