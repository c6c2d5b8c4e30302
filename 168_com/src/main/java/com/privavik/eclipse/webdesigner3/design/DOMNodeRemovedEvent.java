/*
 * Describes a removed node. The node constructor records the child's parent at construction time,
 * so the event keeps the parent even though the child is being removed.
 */
package com.privavik.eclipse.webdesigner3.design;

import org.mozilla.xpcom.nsIDOMNode;

public class DOMNodeRemovedEvent extends DOMMutationEvent {

	public DOMNodeRemovedEvent(nsIDOMNode theChild) {
		super();
		setTargetNode(theChild);
		setRelatedNode(theChild.getParentNode());
	}

	public DOMNodeRemovedEvent() {
	}

	public nsIDOMNode getRemovedNode() {
		return getTargetNode();
	}

	public nsIDOMNode getParentNode() {
		return getRelatedNode();
	}

}
