// Stand-in for the XPCOM interface nsIBaseWindow of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIBaseWindow extends nsISupports {

	void setPositionAndSize(int x, int y, int cx, int cy, boolean repaint);
}
