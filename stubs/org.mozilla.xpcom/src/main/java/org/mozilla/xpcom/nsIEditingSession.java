// Stand-in for the XPCOM interface nsIEditingSession of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEditingSession extends nsISupports {

	void makeWindowEditable(nsIDOMWindow window, String editorType, boolean doAfterUriLoad);

	nsIEditor getEditorForWindow(nsIDOMWindow window);

	void setupEditorOnWindow(nsIDOMWindow window);

	void tearDownEditorOnWindow(nsIDOMWindow window);
}
