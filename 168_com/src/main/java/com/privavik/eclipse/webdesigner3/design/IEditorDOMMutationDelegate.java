package com.privavik.eclipse.webdesigner3.design;

import org.mozilla.xpcom.nsIDOMNode;

/**
 * Receives the changes that the design page's editor makes to its DOM, as the EditActionAdapter and
 * EditorDOMMutationAdapter turn the editor's callbacks into them: one edit action brackets the DOM
 * events it caused.
 */
public interface IEditorDOMMutationDelegate {

	void editActionStarted(String theEditActionDescription);

	void editActionFinished();

	void editorDOMNodeInserted(DOMNodeInsertedEvent theEvent);

	void editorDOMNodeRemoved(DOMNodeRemovedEvent theEvent);

	void editorDOMTextChanged(DOMTextChangedEvent theEvent);

	/** The children of the node changed in a way no single event describes: they are to be built anew. */
	void editorDOMNodeRebuildChildren(nsIDOMNode theRebuildNode);
}
