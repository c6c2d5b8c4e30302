// Stand-in for the XPCOM interface nsIIOService of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIIOService extends nsISupports {

	nsIChannel newChannel(String spec, String originCharset, nsIURI baseURI);
}
