// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the model manager's entry under its older package (the same manager as org.eclipse.wst.sse.core.StructuredModelManager).
package org.eclipse.wst.sse.core.internal.provisional;

public final class StructuredModelManager {

	private StructuredModelManager() {
	}

	public static IModelManager getModelManager() {
		return org.eclipse.wst.sse.core.StructuredModelManager.getModelManager();
	}
}
