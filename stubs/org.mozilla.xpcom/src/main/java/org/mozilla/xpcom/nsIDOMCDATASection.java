// Stand-in for the XPCOM interface nsIDOMCDATASection of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMCDATASection extends nsIDOMText {
}
