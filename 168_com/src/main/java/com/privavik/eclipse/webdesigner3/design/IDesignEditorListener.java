package com.privavik.eclipse.webdesigner3.design;

import org.mozilla.xpcom.nsIDOMDocument;
import org.mozilla.xpcom.nsIDOMMutationEvent;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsISelection;

/**
 * Told by the MozillaEditor what happens on the design page: each edit action with the DOM changes
 * it made, and each change of the selection.
 */
public interface IDesignEditorListener {

	void editActionStarted(String theEditDescription);

	void editActionFinished();

	void editorNodeInserted(DOMNodeInsertedEvent theInsertionEvent);

	void editorNodeRemoved(DOMNodeRemovedEvent theRemovalEvent);

	void editorCharacterDataModified(DOMTextChangedEvent theTextChangedEvent);

	void editorAttrModified(nsIDOMMutationEvent theAttrModifiedEvent);

	/** The children of the node changed in a way no single event describes. */
	void editorNodeRebuildChildren(nsIDOMNode theRebuildNode);

	void editorSelectionChanged(nsIDOMDocument theDocument, nsISelection theSelection, short theReason);
}
