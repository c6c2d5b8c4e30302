// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the model handlers by content type. No parser of the structured source editor is rebuilt here, so
// no content type has a handler: callers get null, as WTP gives for a content type it does not know.
package org.eclipse.wst.sse.core.internal.modelhandler;

import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;

public final class ModelHandlerRegistry {
	private static final ModelHandlerRegistry INSTANCE = new ModelHandlerRegistry();

	private ModelHandlerRegistry() {
	}

	public static ModelHandlerRegistry getInstance() {
		return INSTANCE;
	}

	/** The handler of the content type, or null when none is installed. */
	public IModelHandler getHandlerForContentTypeId(String contentTypeId) {
		return null;
	}
}
