// Stand-in for the XPCOM interface nsIEventQueueService of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEventQueueService extends nsISupports {

	nsIEventQueue pushThreadEventQueue();

	void popThreadEventQueue(nsIEventQueue queue);
}
