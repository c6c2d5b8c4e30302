// Stand-in for the XPCOM interface nsICommandParams of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsICommandParams extends nsISupports {

	boolean getBooleanValue(String name);

	String getCStringValue(String name);

	void setStringValue(String name, String value);

	void setCStringValue(String name, String value);
}
