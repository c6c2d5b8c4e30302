// Stand-in for the XPCOM interface nsIConsoleService of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIConsoleService extends nsISupports {

	void registerListener(nsIConsoleListener listener);

	void unregisterListener(nsIConsoleListener listener);

	void getMessageArray(nsIConsoleMessage[][] messages, long[] count);
}
