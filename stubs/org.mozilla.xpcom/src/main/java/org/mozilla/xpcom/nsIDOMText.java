// Stand-in for the XPCOM interface nsIDOMText of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMText extends nsIDOMCharacterData {
}
