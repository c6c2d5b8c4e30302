// Stand-in for the XPCOM interface nsIServiceManager of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIServiceManager extends nsISupports {

	nsISupports getServiceByContractID(String contractID, String iid);
}
