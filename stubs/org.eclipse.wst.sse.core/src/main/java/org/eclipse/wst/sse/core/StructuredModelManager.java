// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the entry to the model manager.
package org.eclipse.wst.sse.core;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;

public final class StructuredModelManager {

	private StructuredModelManager() {
	}

	public static IModelManager getModelManager() {
		return ModelManagerImpl.getInstance();
	}
}
