// Stand-in for the XPCOM interface nsIDOMCSSStyleDeclaration of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMCSSStyleDeclaration extends nsISupports {

	void setProperty(String propertyName, String value, String priority);
}
