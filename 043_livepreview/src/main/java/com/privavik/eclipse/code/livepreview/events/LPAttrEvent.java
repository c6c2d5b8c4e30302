/*
 * Carries an attribute change for one element: the LPEvent fields name the element and the kind of
 * change, and two Attr values give the state after and before. LPEventManager.addAttrEvent builds
 * one and hands it straight to the change service.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Structure to handle Attr events
 */
public class LPAttrEvent extends LPEvent{

	private static final long serialVersionUID = -8884578743214372953L;
	
	private Attr newAttr;
	
	private Attr oldAttr;

	public LPAttrEvent(LPElementID lpId, Node node, LPEventType eventType, Attr newAttr, Attr oldAttr) {
		super(lpId, node, eventType);
		this.newAttr = newAttr;
		this.oldAttr = oldAttr;
	}

	public Attr getNewAttr() {
		return newAttr;
	}

	public void setNewAttr(Attr newAttr) {
		this.newAttr = newAttr;
	}

	public Attr getOldAttr() {
		return oldAttr;
	}

	public void setOldAttr(Attr oldAttr) {
		this.oldAttr = oldAttr;
	}

}
