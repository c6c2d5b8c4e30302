// Stand-in for the XPCOM interface nsIEditorObserver of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEditorObserver extends nsISupports {

	void editAction();
}
