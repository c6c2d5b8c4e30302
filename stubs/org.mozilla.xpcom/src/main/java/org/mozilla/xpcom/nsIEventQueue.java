// Stand-in for the XPCOM interface nsIEventQueue of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEventQueue extends nsISupports {
}
