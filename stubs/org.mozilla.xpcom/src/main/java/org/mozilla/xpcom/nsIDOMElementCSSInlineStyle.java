// Stand-in for the XPCOM interface nsIDOMElementCSSInlineStyle of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMElementCSSInlineStyle extends nsISupports {

	nsIDOMCSSStyleDeclaration getStyle();
}
