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

	/** As beginRecording(requester, label); the selection (cursorPosition, selectionLength) is the editor's to restore. */
	default void beginRecording(Object requester, String label, int cursorPosition, int selectionLength) {
		beginRecording(requester, label);
	}

	/** The handler of the model's content type, or null when none is known. */
	default org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler getModelHandler() {
		return null;
	}

	/** The id of the content type of the model's file, or null. */
	default String getContentTypeIdentifier() {
		return null;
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

	/** Makes manager the undo manager of the model's document (the model's and the document's getUndoManager answer it). */
	default void setUndoManager(org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager manager) {
		synchronized (org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager.MANAGERS) {
			org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager.MANAGERS.put(getStructuredDocument(), manager);
		}
	}

	/** The undo manager of the model's document. */
	default org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager getUndoManager() {
		return org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager.of(getStructuredDocument());
	}

	/** The models inside a change begun with aboutToChangeModel, with how deep (models weakly held). */
	java.util.Map<IStructuredModel, int[]> CHANGING = new java.util.WeakHashMap<IStructuredModel, int[]>();

	/** Starts a change of the model; changes nest until the matching changedModel. */
	default void aboutToChangeModel() {
		synchronized (CHANGING) {
			CHANGING.computeIfAbsent(this, m -> new int[1])[0]++;
		}
	}

	/** Ends the change begun by the matching aboutToChangeModel. */
	default void changedModel() {
		synchronized (CHANGING) {
			int[] depth = CHANGING.get(this);
			if (depth != null && --depth[0] <= 0)
				CHANGING.remove(this);
		}
	}

	/** Whether a change begun with aboutToChangeModel has not ended yet. */
	default boolean isModelStateChanging() {
		synchronized (CHANGING) {
			return CHANGING.containsKey(this);
		}
	}

	/** The adapter factories of each model, created on first use (models weakly held). */
	java.util.Map<IStructuredModel, org.eclipse.wst.sse.core.internal.model.FactoryRegistry> FACTORY_REGISTRIES = new java.util.WeakHashMap<IStructuredModel, org.eclipse.wst.sse.core.internal.model.FactoryRegistry>();

	/** The model's adapter factories. */
	default org.eclipse.wst.sse.core.internal.model.FactoryRegistry getFactoryRegistry() {
		synchronized (FACTORY_REGISTRIES) {
			return FACTORY_REGISTRIES.computeIfAbsent(this, m -> new org.eclipse.wst.sse.core.internal.model.FactoryRegistry());
		}
	}

	/** The document listeners that tell each model's state listeners of its changes. */
	java.util.Map<IStructuredModel, java.util.Map<IModelStateListener, org.eclipse.jface.text.IDocumentListener>> STATE_LISTENERS = new java.util.WeakHashMap<IStructuredModel, java.util.Map<IModelStateListener, org.eclipse.jface.text.IDocumentListener>>();

	/** Tells listener before and after each change of the model's document. */
	default void addModelStateListener(final IModelStateListener listener) {
		final IStructuredModel model = this;
		org.eclipse.jface.text.IDocumentListener bridge = new org.eclipse.jface.text.IDocumentListener() {
			public void documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent event) {
				listener.modelAboutToBeChanged(model);
			}

			public void documentChanged(org.eclipse.jface.text.DocumentEvent event) {
				listener.modelChanged(model);
			}
		};
		synchronized (STATE_LISTENERS) {
			java.util.Map<IModelStateListener, org.eclipse.jface.text.IDocumentListener> listeners = STATE_LISTENERS.computeIfAbsent(this, m -> new java.util.HashMap<IModelStateListener, org.eclipse.jface.text.IDocumentListener>());
			if (listeners.containsKey(listener) || getStructuredDocument() == null)
				return;
			listeners.put(listener, bridge);
		}
		getStructuredDocument().addDocumentListener(bridge);
	}

	default void removeModelStateListener(IModelStateListener listener) {
		org.eclipse.jface.text.IDocumentListener bridge;
		synchronized (STATE_LISTENERS) {
			java.util.Map<IModelStateListener, org.eclipse.jface.text.IDocumentListener> listeners = STATE_LISTENERS.get(this);
			bridge = listeners == null ? null : listeners.remove(listener);
		}
		if (bridge != null && getStructuredDocument() != null)
			getStructuredDocument().removeDocumentListener(bridge);
	}
}
