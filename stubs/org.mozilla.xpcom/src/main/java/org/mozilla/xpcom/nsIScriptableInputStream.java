// Stand-in for the XPCOM interface nsIScriptableInputStream of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIScriptableInputStream extends nsISupports {

	void init(nsIInputStream stream);

	String read(long count);

	void close();
}
