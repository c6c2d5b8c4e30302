// Stand-in for the XPCOM interface nsIDOMCharacterData of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIDOMCharacterData extends nsIDOMNode {

	String getData();

	void setData(String data);
}
