// Stand-in for the XPCOM interface nsIDOMMutationEvent of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMMutationEvent extends nsIDOMEvent {

	nsIDOMNode getRelatedNode();

	String getPrevValue();

	String getNewValue();

	String getAttrName();

	int getAttrChange();
}
