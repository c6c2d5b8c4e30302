// Stand-in for the XPCOM interface nsIURI of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIURI extends nsISupports {
}
