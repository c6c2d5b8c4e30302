// Stand-in for the XPCOM base interface nsISupports of the Mozilla embedding (JavaXPCOM; served by no registry):
// called members only. Every XPCOM object answers whether it holds another interface, by its IID.
package org.mozilla.xpcom;

public interface nsISupports {

	nsISupports queryInterface(String iid);
}
