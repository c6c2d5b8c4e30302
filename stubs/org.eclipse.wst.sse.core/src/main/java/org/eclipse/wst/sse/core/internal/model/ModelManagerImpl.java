// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the model manager. A file whose content
// type (or a base type of it) has a model handler registered at org.eclipse.wst.sse.core.modelHandler gets the
// model that the handler's model loader makes; else a model kind is known by the file extension it handles; its class (in the bundle that defines the kind, reached by dynamic import)
// builds the model from the file's shared text buffer. One model a file is shared while references to it are out
// (each getModelFor... and getExistingModelFor... that gives a model takes one; each release gives one back).
package org.eclipse.wst.sse.core.internal.model;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class ModelManagerImpl implements IModelManager {
	private static final ModelManagerImpl INSTANCE = new ModelManagerImpl();

	/** The shared model manager. */
	public static IModelManager getInstance() {
		return INSTANCE;
	}

	private static final String DOM = "org.eclipse.wst.xml.core.internal.document.DOMModelImpl";
	private static final String HTML = "org.eclipse.wst.html.core.internal.document.DOMStyleModelImpl";
	private static final String JSP = "org.eclipse.jst.jsp.core.internal.domdocument.JSPModelImpl";
	private static final Map<String, String> MODEL_KINDS = Map.ofEntries(Map.entry("json", "org.eclipse.wst.json.core.internal.document.JSONModelImpl"),
			Map.entry("xml", DOM), Map.entry("xhtml", HTML), Map.entry("html", HTML), Map.entry("htm", HTML), Map.entry("xsd", DOM),
			Map.entry("wsdl", DOM), Map.entry("tld", DOM), Map.entry("xmi", DOM), Map.entry("jsp", JSP), Map.entry("jspf", JSP),
			Map.entry("jspx", JSP), Map.entry("tag", JSP));

	/** The models handed out and not wholly released, by file path. */
	private static final Map<org.eclipse.core.runtime.IPath, AbstractStructuredModel> SHARED = new java.util.HashMap<org.eclipse.core.runtime.IPath, AbstractStructuredModel>();

	/** The buffer text under each model's structured document. */
	private static final Map<IStructuredDocument, IDocument> TEXTS = new java.util.WeakHashMap<IStructuredDocument, IDocument>();

	static void forget(AbstractStructuredModel model) {
		synchronized (SHARED) {
			SHARED.values().remove(model);
		}
	}

	public IStructuredModel getModelForRead(IFile file) throws IOException, CoreException {
		return getModel(file);
	}

	public IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException {
		return getModel(file);
	}

	/** The model of the document that a file buffer (an open editor) holds, or one already handed out for it. */
	public IStructuredModel getExistingModelForRead(IDocument document) {
		synchronized (SHARED) {
			for (AbstractStructuredModel model : SHARED.values()) {
				if (model.getStructuredDocument() == document || TEXTS.get(model.getStructuredDocument()) == document) {
					try {
						return getModel(model.getFile());
					} catch (CoreException e) {
						return null;
					}
				}
			}
		}
		org.eclipse.core.filebuffers.ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
		if (buffer == null || buffer.getLocation() == null || buffer.getLocation().segmentCount() < 2)
			return null;
		try {
			return getModel(org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation()));
		} catch (CoreException e) {
			return null;
		}
	}

	public IStructuredModel getExistingModelForEdit(IDocument document) {
		return getExistingModelForRead(document);
	}

	/** The model of the file when one is handed out or the file is open in a buffer (an editor); null otherwise. */
	public IStructuredModel getExistingModelForEdit(IFile file) {
		synchronized (SHARED) {
			if (!SHARED.containsKey(file.getFullPath())
					&& FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE) == null)
				return null;
		}
		try {
			return getModel(file);
		} catch (CoreException e) {
			return null;
		}
	}

	/** The text as a structured document (the charset of its file, if any, is its encoding memento). */
	private IStructuredDocument structured(final IDocument text, final IFile file) {
		if (text instanceof org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument) {
			// a web page's buffer holds a structured document already
			if (file != null) {
				org.eclipse.wst.sse.core.internal.encoding.EncodingMemento memento = new org.eclipse.wst.sse.core.internal.encoding.EncodingMemento();
				try {
					memento.setJavaCharsetName(file.getCharset());
					((org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument) text).setEncodingMemento(memento);
				} catch (CoreException e) {
					// no charset known: no memento
				}
			}
			return (IStructuredDocument) text;
		}
		IStructuredDocument document = (IStructuredDocument) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IStructuredDocument.class }, (proxy, method, args) -> {
					try {
						if (method.getName().equals("getEncodingMemento")) {
							if (file == null)
								return null;
							org.eclipse.wst.sse.core.internal.encoding.EncodingMemento memento = new org.eclipse.wst.sse.core.internal.encoding.EncodingMemento();
							memento.setJavaCharsetName(file.getCharset());
							return memento;
						}
						if (method.isDefault()) {
							return java.lang.reflect.InvocationHandler.invokeDefault(proxy, method, args);
						}
						// a method that IStructuredDocument declares again is the buffer's IDocument method
						return (method.getDeclaringClass().isInstance(text) ? method
								: IDocument.class.getMethod(method.getName(), method.getParameterTypes())).invoke(text, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw e.getCause();
					}
				});
		synchronized (SHARED) {
			TEXTS.put(document, text);
		}
		return document;
	}

	/** The model class of a content type (by the kind its id names: JSON, JSP, HTML, else XML), or null. */
	private static String kindOf(String contentTypeId) {
		String id = contentTypeId == null ? "" : contentTypeId.toLowerCase();
		return id.contains("json") ? MODEL_KINDS.get("json") : id.contains("jsp") ? JSP : id.contains("html") ? HTML
				: id.contains("xml") || id.contains("xsd") || id.contains("wsdl") ? DOM : null;
	}

	/** A new, empty document of the content type, or null when no model kind handles the type. */
	public IStructuredDocument createStructuredDocumentFor(String contentTypeId) {
		return kindOf(contentTypeId) == null && org.eclipse.wst.sse.core.internal.modelhandler.ModelHandlerRegistry.getInstance()
				.getRegisteredHandler(contentTypeId) == null ? null : structured(new org.eclipse.jface.text.Document(), null);
	}

	/** A new model of the content type over a new, empty document, not shared (made by the handler registered for the type, else by the kind its id names); null when none handles the type. */
	public IStructuredModel createUnManagedStructuredModelFor(String contentTypeId) {
		org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler handler = org.eclipse.wst.sse.core.internal.modelhandler.ModelHandlerRegistry
				.getInstance().getRegisteredHandler(contentTypeId);
		if (handler != null) {
			IStructuredModel model = handler.getModelLoader().createModel(createStructuredDocumentFor(contentTypeId), null, handler);
			if (model instanceof AbstractStructuredModel)
				((AbstractStructuredModel) model).setModelHandler(handler);
			return model;
		}
		String kind = kindOf(contentTypeId);
		if (kind == null)
			return null;
		try {
			return (IStructuredModel) Class.forName(kind).getConstructor(IStructuredDocument.class)
					.newInstance(createStructuredDocumentFor(contentTypeId));
		} catch (ReflectiveOperationException | LinkageError e) {
			return null; // the bundle of the model kind is not installed
		}
	}

	/** The handler that a plug-in registers for the file's content type (or a base type of it), or null. */
	private static org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler handlerOf(IFile file) {
		org.eclipse.core.runtime.content.IContentType type = null;
		try {
			org.eclipse.core.runtime.content.IContentDescription description = file.getContentDescription();
			type = description == null ? null : description.getContentType();
		} catch (CoreException e) {
			// no description (the file is not there or not in sync): by its name
		}
		if (type == null)
			type = org.eclipse.core.runtime.Platform.getContentTypeManager().findContentTypeFor(file.getName());
		return type == null ? null : org.eclipse.wst.sse.core.internal.modelhandler.ModelHandlerRegistry.getInstance().getRegisteredHandler(type.getId());
	}

	private IStructuredModel getModel(IFile file) throws CoreException {
		String kind = file.getFileExtension() == null ? null : MODEL_KINDS.get(file.getFileExtension().toLowerCase());
		org.eclipse.wst.sse.core.internal.ltk.modelhandler.IModelHandler handler = handlerOf(file);
		if (kind == null && handler == null) {
			return null;
		}
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		manager.connect(file.getFullPath(), LocationKind.IFILE, null);
		synchronized (SHARED) {
			AbstractStructuredModel shared = SHARED.get(file.getFullPath());
			if (shared != null) {
				shared.references++;
				return shared;
			}
		}
		IDocument text = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument();
		IStructuredDocument document = structured(text, file);
		try {
			AbstractStructuredModel model = handler != null
					? (AbstractStructuredModel) handler.getModelLoader().createModel(document, file.getFullPath().toString(), handler)
					: (AbstractStructuredModel) Class.forName(kind).getConstructor(IStructuredDocument.class).newInstance(document);
			model.setModelHandler(handler);
			model.setFile(file);
			model.references = 1;
			synchronized (SHARED) {
				SHARED.put(file.getFullPath(), model);
			}
			return model;
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
			if (e instanceof ClassNotFoundException || e instanceof NoClassDefFoundError)
				return null; // the bundle of the model kind is not installed: no model kind handles the file
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.sse.core", "No model for " + file.getFullPath(), e));
		}
	}
}
