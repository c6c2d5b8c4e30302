// Stand-in for the XPCOM interface nsIDOMDocumentFragment of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMDocumentFragment extends nsIDOMNode {
}
