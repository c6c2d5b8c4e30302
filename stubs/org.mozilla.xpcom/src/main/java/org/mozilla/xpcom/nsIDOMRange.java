// Stand-in for the XPCOM interface nsIDOMRange of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMRange extends nsISupports {

	nsIDOMNode getStartContainer();

	int getStartOffset();

	nsIDOMNode getEndContainer();

	int getEndOffset();

	boolean getCollapsed();

	nsIDOMNode getCommonAncestorContainer();

	void setStart(nsIDOMNode refNode, int offset);

	void setEnd(nsIDOMNode refNode, int offset);

	void setStartBefore(nsIDOMNode refNode);

	void setEndAfter(nsIDOMNode refNode);

	void selectNode(nsIDOMNode refNode);

	nsIDOMDocumentFragment cloneContents();
}
