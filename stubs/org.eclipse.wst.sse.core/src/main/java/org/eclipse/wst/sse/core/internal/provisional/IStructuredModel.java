// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the shared model of a structured document.
package org.eclipse.wst.sse.core.internal.provisional;

import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public interface IStructuredModel {

	IStructuredDocument getStructuredDocument();

	/** Starts a group of changes that undo takes back as one, labelled label. */
	void beginRecording(Object requester, String label);

	/** Starts a group of changes without a label. */
	default void beginRecording(Object requester) {
		beginRecording(requester, null);
	}

	/** Ends the group begun by the same requester. */
	void endRecording(Object requester);

	/** Writes the document back to the file the model was taken for. */
	void save() throws java.io.IOException, org.eclipse.core.runtime.CoreException;

	/** Gives back a model taken with getModelForRead. */
	void releaseFromRead();

	/** Gives back a model taken with getModelForEdit. */
	void releaseFromEdit();

	/** The model's id (the location it was loaded from); models are matched by it. */
	default String getId() {
		return null;
	}

	/** Whether the document has changes not yet saved. */
	default boolean isDirty() {
		return false;
	}

	/** The innermost node of the model at the document offset, or null. */
	default IndexedRegion getIndexedRegion(int offset) {
		return null;
	}

	default void addModelLifecycleListener(IModelLifecycleListener listener) {
	}

	default void removeModelLifecycleListener(IModelLifecycleListener listener) {
	}

	/** Where the model's file is (a workspace path); none in this stand-in, which keeps no file per model. */
	default String getBaseLocation() {
		return null;
	}
}
