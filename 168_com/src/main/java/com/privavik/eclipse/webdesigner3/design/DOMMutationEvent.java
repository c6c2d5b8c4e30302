/*
 * Holds the details of one design DOM mutation: the changed node, a related node, the old and new
 * values, and an attribute name and change code. Subclasses fill these fields through the paired
 * setters, which do no checks, and callers read them back through the getters.
 */
package com.privavik.eclipse.webdesigner3.design;

import org.mozilla.xpcom.nsIDOMNode;

public class DOMMutationEvent {

	private nsIDOMNode targetNode;
	/**
	 * The inserted and removed event subclasses set this to the target's parent when they are
	 * constructed; other events get whatever their creator sets.
	 */
	private nsIDOMNode relatedNode;
	private String prevValue;
	private String newValue;
	private int attrChange;
	private String attrName;

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String theNewValue) {
		this.newValue = theNewValue;
	}

	public String getPrevValue() {
		return prevValue;
	}

	public void setPrevValue(String thePrevValue) {
		this.prevValue = thePrevValue;
	}

	public nsIDOMNode getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(nsIDOMNode theTargetNode) {
		targetNode = theTargetNode;
	}

	public int getAttrChange() {
		return attrChange;
	}

	public void setAttrChange(int change) {
		attrChange = change;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String theAttrName) {
		attrName = theAttrName;
	}

	public nsIDOMNode getRelatedNode() {
		return relatedNode;
	}

	public void setRelatedNode(nsIDOMNode theRelatedNode) {
		relatedNode = theRelatedNode;
	}

}
