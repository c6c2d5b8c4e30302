// Stand-in for the XPCOM interface nsIInputStream of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIInputStream extends nsISupports {
}
