// Stand-in for the XPCOM interface nsIObserver of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIObserver extends nsISupports {

	void observe(nsISupports subject, String topic, String data);
}
