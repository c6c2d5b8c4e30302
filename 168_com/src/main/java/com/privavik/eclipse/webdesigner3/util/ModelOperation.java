package com.privavik.eclipse.webdesigner3.util;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/**
 * Work on the DOM model of a page: the model of the document open in a source editor, or the model
 * of a file. run() takes the model from the model manager, hands it to runOperation and gives it
 * back, whatever runOperation does.
 */
public abstract class ModelOperation {
	private final IFile file;
	private final StructuredTextEditor editor;

	public ModelOperation(IFile theFile) {
		file = theFile;
		editor = null;
	}

	public ModelOperation(StructuredTextEditor theEditor) {
		file = null;
		editor = theEditor;
	}

	/** The work on the model; its result is run()'s. */
	protected abstract Object runOperation(IDOMModel theModel);

	/** runOperation's result, or null when there is no DOM model to work on (or it cannot be read). */
	public Object run() {
		IModelManager manager = StructuredModelManager.getModelManager();
		IStructuredModel model = null;
		try {
			if (editor != null) {
				IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				model = document == null ? null : manager.getExistingModelForRead(document);
			} else if (file != null) {
				model = manager.getModelForRead(file);
			}
			return model instanceof IDOMModel ? runOperation((IDOMModel) model) : null;
		} catch (IOException e) {
			WebDesigner3Plugin.getDefault().log("Could not read the model of " + file, e); //$NON-NLS-1$
			return null;
		} catch (CoreException e) {
			WebDesigner3Plugin.getDefault().log("Could not read the model of " + file, e); //$NON-NLS-1$
			return null;
		} finally {
			if (model != null)
				model.releaseFromRead();
		}
	}
}
