/*
 * Reports new text under a parent element: the base ID and node are the parent's, with the text
 * and two further element IDs, beforeID and afterID, alongside.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;

import org.w3c.dom.Node;

public class LPTextChangedEvent extends LPEvent {

	private LPElementID afterID;
	
	private String text;
	
	private LPElementID beforeID;
	
	/**
	 * Leaves text, beforeID and afterID null for the caller to set.
	 */
	public LPTextChangedEvent(LPElementID parentID, Node parent) {
		super(parentID, parent, LPEventType.TEXT_CHANGED);
	}
	
	/**
	 * Note the argument order: beforeID precedes afterID.
	 */
	public LPTextChangedEvent(LPElementID parentID, Node parent, String text, LPElementID beforeID, LPElementID afterID) {
		super(parentID, parent, LPEventType.TEXT_CHANGED);
		this.beforeID = beforeID;
		this.afterID = afterID;
		this.text = text;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public LPElementID getAfterID() {
		return afterID;
	}

	public void setAfterID(LPElementID afterID) {
		this.afterID = afterID;
	}

	public LPElementID getBeforeID() {
		return beforeID;
	}

	public void setBeforeID(LPElementID beforeID) {
		this.beforeID = beforeID;
	}
}
