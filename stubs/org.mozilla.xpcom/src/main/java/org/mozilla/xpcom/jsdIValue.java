// Stand-in for the XPCOM interface jsdIValue of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface jsdIValue extends nsISupports {

	long getJsType();

	void getProperties(jsdIProperty[][] propArray, long[] length);

	String getStringValue();

	String getJsFunctionName();

	int getPropertyCount();
}
