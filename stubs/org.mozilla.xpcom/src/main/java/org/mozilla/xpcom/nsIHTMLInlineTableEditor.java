// Stand-in for the XPCOM interface nsIHTMLInlineTableEditor of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIHTMLInlineTableEditor extends nsISupports {

	void setInlineTableEditingEnabled(boolean enabled);
}
