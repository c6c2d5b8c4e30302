// Stand-in for the XPCOM interface nsIHTMLObjectResizer of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIHTMLObjectResizer extends nsISupports {

	nsIDOMElement getResizedObject();

	void showResizers(nsIDOMElement resizedElement);

	void hideResizers();

	void setObjectResizingEnabled(boolean enabled);
}
