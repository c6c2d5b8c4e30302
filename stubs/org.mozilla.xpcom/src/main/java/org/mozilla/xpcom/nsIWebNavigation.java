// Stand-in for the XPCOM interface nsIWebNavigation of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIWebNavigation extends nsISupports {
}
