// Stand-in for the XPCOM interface nsIDOMCSSStyleSheet of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMCSSStyleSheet extends nsIDOMStyleSheet {

	long insertRule(String rule, long index);
}
