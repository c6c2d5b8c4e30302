/*
 * Base record for a preview change, holding the element's ID, its DOM node and the kind of change.
 * Subclasses add their own data, and LPEventManager forwards events of any type other than
 * HIGHLIGHT unchanged to the change service.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * Structure to handle the information needed to process a new Change event
 */
public class LPEvent implements Serializable {

	private static final long serialVersionUID = 8356558045802836075L;

	private LPElementID lpId;

	private Node node;

	private LPEventType eventType;

	public LPEvent(LPElementID lpId, Node node, LPEventType eventType) {
		this.lpId = lpId;
		this.node = node;
		this.eventType = eventType;
	}

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public LPEventType getEventType() {
		return eventType;
	}

	/**
	 * A HIGHLIGHT event must be an LPHighlightEvent, since addHTMLEvent casts it.
	 */
	public void setEventType(LPEventType eventType) {
		this.eventType = eventType;
	}

	public LPElementID getLpId() {
		return lpId;
	}

	public void setLpId(LPElementID lpId) {
		this.lpId = lpId;
	}

}
