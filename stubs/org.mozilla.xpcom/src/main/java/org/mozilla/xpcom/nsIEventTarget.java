// Stand-in for the XPCOM interface nsIEventTarget of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEventTarget extends nsISupports {
}
