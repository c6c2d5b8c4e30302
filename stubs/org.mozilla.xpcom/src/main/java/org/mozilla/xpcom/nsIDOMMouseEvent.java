// Stand-in for the XPCOM interface nsIDOMMouseEvent of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMMouseEvent extends nsIDOMEvent {

	int getClientX();

	int getClientY();
}
