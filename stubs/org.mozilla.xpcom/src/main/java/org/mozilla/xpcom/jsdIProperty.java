// Stand-in for the XPCOM interface jsdIProperty of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface jsdIProperty extends nsISupports {

	jsdIValue getName();

	jsdIValue getValue();
}
