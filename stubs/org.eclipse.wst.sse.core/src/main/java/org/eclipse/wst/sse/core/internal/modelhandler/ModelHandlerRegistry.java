// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the model handlers by content type: those
// that plug-ins register at the extension point org.eclipse.wst.sse.core.modelHandler (<modelHandler id class
// associatedContentTypeId>, made once each by createExecutableExtension), then the built-in ones: the JSP handler
// (jst.jsp.core, when installed) for JSP pages and the XML handler (xml.core) for XML; other content types have
// none: callers get null, as WTP gives for a content type it does not know.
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

	/** The handlers made from the extension point, by their content type. */
	private final java.util.Map<String, IModelHandler> registered = new java.util.HashMap<String, IModelHandler>();

	/** The handler of the content type, or null when none is installed. */
	public IModelHandler getHandlerForContentTypeId(String contentTypeId) {
		IModelHandler extension = getRegisteredHandler(contentTypeId);
		if (extension != null)
			return extension;
		String handler = contentTypeId == null ? null : HANDLERS.get(contentTypeId);
		try {
			return handler == null ? null : (IModelHandler) Class.forName(handler).getConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			return null; // the handler's bundle is not installed
		}
	}

	/**
	 * The handler that a plug-in registers at org.eclipse.wst.sse.core.modelHandler for the content type or the
	 * nearest of its base types, or null (also where no extension registry runs).
	 */
	public IModelHandler getRegisteredHandler(String contentTypeId) {
		org.eclipse.core.runtime.IExtensionRegistry extensions = org.eclipse.core.runtime.Platform.getExtensionRegistry();
		org.eclipse.core.runtime.content.IContentTypeManager types = org.eclipse.core.runtime.Platform.getContentTypeManager();
		if (contentTypeId == null || extensions == null || types == null)
			return null;
		org.eclipse.core.runtime.content.IContentType type = types.getContentType(contentTypeId);
		for (String id = contentTypeId; id != null; type = type == null ? null : type.getBaseType(), id = type == null ? null : type.getId()) {
			synchronized (registered) {
				if (registered.containsKey(id))
					return registered.get(id);
			}
			for (org.eclipse.core.runtime.IConfigurationElement element : extensions.getConfigurationElementsFor("org.eclipse.wst.sse.core.modelHandler")) { //$NON-NLS-1$
				if ("modelHandler".equals(element.getName()) && id.equals(element.getAttribute("associatedContentTypeId"))) { //$NON-NLS-1$ //$NON-NLS-2$
					try {
						IModelHandler handler = (IModelHandler) element.createExecutableExtension("class"); //$NON-NLS-1$
						synchronized (registered) {
							registered.put(id, handler);
						}
						return handler;
					} catch (org.eclipse.core.runtime.CoreException | ClassCastException e) {
						org.eclipse.core.runtime.Platform.getLog(ModelHandlerRegistry.class).error("Model handler " //$NON-NLS-1$
								+ element.getAttribute("id") + " cannot be made", e); //$NON-NLS-1$ //$NON-NLS-2$
						synchronized (registered) {
							registered.put(id, null); // told once; the type's files get the model of their extension
						}
						return null;
					}
				}
			}
		}
		return null;
	}
}
