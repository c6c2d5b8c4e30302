// Stand-in for the XPCOM interface nsIDOMProcessingInstruction of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMProcessingInstruction extends nsIDOMNode {
}
