// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the model handlers by content type: the JSP
// handler (jst.jsp.core, when installed) for JSP pages and the XML handler (xml.core) for XML; other content types
// have none: callers get null, as WTP gives for a content type it does not know.
package org.eclipse.wst.sse.core.internal.modelhandler;

import org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler;

public final class ModelHandlerRegistry {
	private static final ModelHandlerRegistry INSTANCE = new ModelHandlerRegistry();

	private ModelHandlerRegistry() {
	}

	public static ModelHandlerRegistry getInstance() {
		return INSTANCE;
	}

	private static final java.util.Map<String, String> HANDLERS = java.util.Map.of(
			"org.eclipse.jst.jsp.core.jspsource", "org.eclipse.jst.jsp.core.internal.modelhandler.ModelHandlerForJSP", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.jst.jsp.core.jspfragmentsource", "org.eclipse.jst.jsp.core.internal.modelhandler.ModelHandlerForJSP", //$NON-NLS-1$ //$NON-NLS-2$
			"org.eclipse.core.runtime.xml", "org.eclipse.wst.xml.core.internal.modelhandler.ModelHandlerForXML"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The handler of the content type, or null when none is installed. */
	public IModelHandler getHandlerForContentTypeId(String contentTypeId) {
		String handler = contentTypeId == null ? null : HANDLERS.get(contentTypeId);
		try {
			return handler == null ? null : (IModelHandler) Class.forName(handler).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null; // the handler's bundle is not installed
		}
	}
}
