/*
 * Describes moving an existing node: the base fields give the moved element's ID and node with
 * type MOVE, and three further IDs, parentID, nextNodeID and beforeNodeID, are attached through
 * setters.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;

import org.w3c.dom.Node;

/**
 * Structure to handle move node events
 */
public class LPMoveNodeEvent extends LPEvent {

	private static final long serialVersionUID = -3830823442826952127L;

	private LPElementID parentID;
	
	private LPElementID nextNodeID;
	
	private LPElementID beforeNodeID; 
	
	/**
	 * Only the moved element is set here; parentID, nextNodeID and beforeNodeID stay null until
	 * their setters run.
	 */
	public LPMoveNodeEvent(LPElementID lpId, Node node) {
		super(lpId, node, LPEventType.MOVE);
	}

	public LPElementID getParentID() {
		return parentID;
	}

	public void setParentID(LPElementID parentID) {
		this.parentID = parentID;
	}

	public LPElementID getNextNodeID() {
		return nextNodeID;
	}

	public void setNextNodeID(LPElementID nextNodeID) {
		this.nextNodeID = nextNodeID;
	}

	public LPElementID getBeforeNodeID() {
		return beforeNodeID;
	}

	public void setBeforeNodeID(LPElementID beforeNodeID) {
		this.beforeNodeID = beforeNodeID;
	}

}
