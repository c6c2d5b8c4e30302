// Stand-in for the XPCOM interface nsIComponentManager of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIComponentManager extends nsISupports {

	nsISupports createInstance(String cid, nsISupports outer, String iid);

	nsISupports createInstanceByContractID(String contractID, nsISupports outer, String iid);
}
