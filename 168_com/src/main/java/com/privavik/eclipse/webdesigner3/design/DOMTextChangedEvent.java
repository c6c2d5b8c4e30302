/*
 * Describes a character data change, returning its target node as a DOM text node through
 * XPCOMUtil.
 */
package com.privavik.eclipse.webdesigner3.design;

import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import org.mozilla.xpcom.nsIDOMText;

public class DOMTextChangedEvent extends DOMMutationEvent {

	public nsIDOMText getChangedTextNode() {
		return XPCOMUtil.getDOMText(getTargetNode());
	}
	
}
