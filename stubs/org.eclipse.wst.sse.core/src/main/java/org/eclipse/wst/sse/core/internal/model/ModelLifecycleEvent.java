// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a life-cycle event of a structured model; its type is a bit set of the kinds below.
package org.eclipse.wst.sse.core.internal.model;

import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public class ModelLifecycleEvent {
	public static final int MODEL_SAVED = 1;
	public static final int MODEL_RELEASED = 2;
	public static final int MODEL_DIRTY_STATE = 4;
	public static final int MODEL_DOCUMENT_CHANGED = 8;

	private final IStructuredModel model;
	private final int type;

	public ModelLifecycleEvent(IStructuredModel model, int type) {
		this.model = model;
		this.type = type;
	}

	public IStructuredModel getModel() {
		return model;
	}

	public int getType() {
		return type;
	}
}
