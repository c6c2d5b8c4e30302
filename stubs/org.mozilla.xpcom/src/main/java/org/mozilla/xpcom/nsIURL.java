// Stand-in for the XPCOM interface nsIURL of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIURL extends nsIURI {
}
