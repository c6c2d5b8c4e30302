// Stand-in for the XPCOM interface nsIDOMComment of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMComment extends nsIDOMCharacterData {
}
