// Stand-in for the XPCOM interface nsIHTMLEditor of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIHTMLEditor extends nsISupports {

	void insertHTML(String inString);

	void insertLinkAroundSelection(nsIDOMElement anchorElement);

	String getParagraphState(boolean[] mixed);

	void setParagraphFormat(String paragraphFormat);

	boolean getIsCSSEnabled();

	void setIsCSSEnabled(boolean enabled);

	void setReturnInParagraphCreatesNewParagraph(boolean value);

	boolean isAnonymousElement(nsIDOMElement element);

	void addInsertionListener(nsIContentFilter filter);

	void removeInsertionListener(nsIContentFilter filter);
}
