// Stand-in for the XPCOM interface nsIEditor of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface nsIEditor extends nsISupports {

	nsISelection getSelection();

	nsISelectionController getSelectionController();

	void deleteSelection(short action);

	void cut();

	boolean canCut();

	void copy();

	boolean canCopy();

	void paste(int selectionType);

	boolean canPaste(int selectionType);

	void addEditorObserver(nsIEditorObserver observer);

	void addEditActionListener(nsIEditActionListener listener);
}
