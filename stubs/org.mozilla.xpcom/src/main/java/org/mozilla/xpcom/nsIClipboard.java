// Stand-in for the XPCOM interface nsIClipboard of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIClipboard extends nsISupports {
}
