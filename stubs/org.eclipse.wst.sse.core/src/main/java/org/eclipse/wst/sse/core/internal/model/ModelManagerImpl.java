// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): the model manager. A model kind is known
// by the file extension it handles; its class (in the bundle that defines the kind, reached by dynamic import)
// builds the model from the file's shared text buffer.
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

	private static final Map<String, String> MODEL_KINDS = Map.of("json", "org.eclipse.wst.json.core.internal.document.JSONModelImpl");

	public IStructuredModel getModelForRead(IFile file) throws IOException, CoreException {
		return getModel(file);
	}

	public IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException {
		return getModel(file);
	}

	private IStructuredModel getModel(IFile file) throws CoreException {
		String kind = file.getFileExtension() == null ? null : MODEL_KINDS.get(file.getFileExtension().toLowerCase());
		if (kind == null) {
			return null;
		}
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		manager.connect(file.getFullPath(), LocationKind.IFILE, null);
		IDocument text = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument();
		IStructuredDocument document = (IStructuredDocument) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IStructuredDocument.class }, (proxy, method, args) -> {
					try {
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
		try {
			AbstractStructuredModel model = (AbstractStructuredModel) Class.forName(kind).getConstructor(IStructuredDocument.class)
					.newInstance(document);
			model.setFile(file);
			return model;
		} catch (ReflectiveOperationException | LinkageError e) {
			manager.disconnect(file.getFullPath(), LocationKind.IFILE, null);
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.sse.core", "No model for " + file.getFullPath(), e));
		}
	}
}
