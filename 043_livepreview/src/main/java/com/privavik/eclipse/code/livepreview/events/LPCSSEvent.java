/*
 * Holds one stylesheet update for the preview: the file it came from, its CSS text and URL, a
 * selector string, the event kind and the highlighted IDs as a single string. Unlike the other
 * events it does not extend LPEvent, so it carries no element ID or DOM node;
 * LPEventManager.addCSSEvent builds it and passes it to triggerNewCSSEvent.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPFileID;

import java.io.Serializable;

/**
 * Structure to handle CSS events
 */
public class LPCSSEvent implements Serializable{
	
	private static final long serialVersionUID = 8356558045802836075L;

	private LPFileID fileID;
	
	private String cssContent;
	
	private String cssURL;
	
	/**
	 * LPEventManager fills this with "webclipse-" followed by the LPFileID's string form.
	 */
	private String fileSelector;
	
	private LPEventType eventType;
	
	private String lpIds;

	public LPCSSEvent(LPFileID fileID, String cssContent, String cssURL, String fileSelector, LPEventType eventType, String lpIds) {
		this.fileID = fileID;
		this.cssContent = cssContent;
		this.cssURL = cssURL;
		this.fileSelector = fileSelector;
		this.eventType = eventType;
		this.lpIds = lpIds;
	}

	public String getCssContent() {
		return cssContent;
	}

	public String getFileSelector() {
		return fileSelector;
	}

	public void setFileSelector(String fileSelector) {
		this.fileSelector = fileSelector;
	}

	public void setCssContent(String cssContent) {
		this.cssContent = cssContent;
	}

	public String getLpIds() {
		return lpIds;
	}

	public void setLpIds(String lpIds) {
		this.lpIds = lpIds;
	}

	public LPEventType getEventType() {
		return eventType;
	}

	public void setEventType(LPEventType eventType) {
		this.eventType = eventType;
	}

	public LPFileID getFileID() {
		return fileID;
	}

	public String getCssURL() {
		return cssURL;
	}

	public void setCssURL(String cssURL) {
		this.cssURL = cssURL;
	}
	
	
}
