// Stand-in for the XPCOM interface nsIInterfaceRequestor of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIInterfaceRequestor extends nsISupports {

	nsISupports getInterface(String iid);
}
