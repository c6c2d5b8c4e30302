/*
 * Describes an added node: the base fields give its ID and DOM node with type ADD, the parent and
 * neighbour IDs are set afterwards, and the node's attributes are copied into a name-to-value map
 * at construction.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Structure to handle new node events
 */
public class LPNewNodeEvent extends LPEvent {

	private static final long serialVersionUID = -3830823442826952127L;

	private LPElementID parentID;
	
	private LPElementID nextNodeID;
	
	private LPElementID beforeNodeID;
	
	/**
	 * Initialised before the constructor body runs, so the copy loop can fill it; later changes to
	 * the node are not reflected here.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();
	
	public LPNewNodeEvent(LPElementID lpId, Node node) {
		super(lpId, node, LPEventType.ADD);
		
		// The node must be non-null and an element, because DOM returns null attributes for other
		// node kinds.
		NamedNodeMap nodeAttributes = getNode().getAttributes();
		for (int i = 0; i < nodeAttributes.getLength(); i++) {
			Node nextNode = nodeAttributes.item(i);
			Attr nextAttr = (Attr) nextNode;
			attributes.put(nextAttr.getName(), nextAttr.getValue());
		}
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

	public Map<String, String> getAttributes() {
		return attributes;
	}

}
