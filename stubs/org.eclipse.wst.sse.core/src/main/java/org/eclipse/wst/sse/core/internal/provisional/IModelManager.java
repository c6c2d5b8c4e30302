// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): hands out the structured model of a file.
package org.eclipse.wst.sse.core.internal.provisional;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public interface IModelManager {

	/** The model of the file, or null when no model kind handles the file; release it with releaseFromRead. */
	IStructuredModel getModelForRead(IFile file) throws IOException, CoreException;

	/** The model of the file, or null when no model kind handles the file; release it with releaseFromEdit. */
	IStructuredModel getModelForEdit(IFile file) throws IOException, CoreException;

	/** A new, empty document of the content type, or null when no handler knows the type. */
	default org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument createStructuredDocumentFor(String contentTypeId) {
		return null;
	}

	/** A new model of the content type that the manager does not share, or null when no handler knows the type. */
	default IStructuredModel createUnManagedStructuredModelFor(String contentTypeId) {
		return null;
	}

	/** The model of the document open in an editor (or handed out already), or null; release it with releaseFromRead. */
	IStructuredModel getExistingModelForRead(org.eclipse.jface.text.IDocument document);

	/** As getExistingModelForRead, for edit; release it with releaseFromEdit. */
	IStructuredModel getExistingModelForEdit(org.eclipse.jface.text.IDocument document);

	/** The model of the file when it is open in an editor or handed out already, or null; release it with releaseFromEdit. */
	IStructuredModel getExistingModelForEdit(IFile file);
}
