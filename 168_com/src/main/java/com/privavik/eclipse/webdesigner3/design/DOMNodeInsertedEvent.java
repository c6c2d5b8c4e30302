/*
 * Describes an inserted node. The node constructor records the node's parent as it is at
 * construction time, and the accessors give the target and related node names specific to
 * insertion.
 */
package com.privavik.eclipse.webdesigner3.design;

import org.mozilla.xpcom.nsIDOMNode;

public class DOMNodeInsertedEvent extends DOMMutationEvent {

	public DOMNodeInsertedEvent(nsIDOMNode theNode) {
		super();
		setTargetNode(theNode);
		setRelatedNode(theNode.getParentNode());
	}

	public DOMNodeInsertedEvent() {
	}

	public nsIDOMNode getInsertedNode() {
		return getTargetNode();
	}

	public nsIDOMNode getParentNode() {
		return getRelatedNode();
	}

}
