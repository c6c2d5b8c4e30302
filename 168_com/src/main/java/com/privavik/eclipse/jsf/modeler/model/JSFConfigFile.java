/*
 * Backs a faces configuration with a workspace file opened through an editor input. The DOM model
 * is fetched for edit from the shared model manager on first use, cached, and dropped in release,
 * which save also calls. Checked I/O and core failures are rethrown as RuntimeException.
 */
package com.privavik.eclipse.jsf.modeler.model;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public class JSFConfigFile extends JSFConfig {

    private final FileEditorInput editorInput;
    /**
     * Null until getModel acquires it and again after release; a non-null value holds one edit
     * reference.
     */
    private IDOMModel model;

    public JSFConfigFile(String name, FileEditorInput editorInput) {
        super(name);
        this.editorInput = editorInput;
    }

    protected IDOMModel getModel() {
        if (model == null) {
            try {
                model = (IDOMModel) ModelManagerImpl.getInstance().getModelForEdit(editorInput.getFile());
            } catch (CoreException e) {
                throw new RuntimeException(e);
			} catch (IOException e) {
                throw new RuntimeException(e);
			}
        }
        return model;
    }

    public JSFConfig openInEditor(IWorkbenchPage page) {
        try {
            // Opens the file in the editor registered under this id; a failure to start the editor
            // is rethrown unchecked.
            page.openEditor(editorInput, "com.privavik.eclipse.jsf.jsfconfigeditor"); //$NON-NLS-1$
        } catch (PartInitException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    protected void save(IDOMModel model) {
        try {
            // Saves the cached field, then releases it in finally even when saving fails, so each
            // add or replace ends without an edit reference held.
            this.model.save();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        } finally {
            release();
        }
    }

    public IFile getFile() {
        return editorInput.getFile();
    }

    public void release() {
        // The null check makes repeated calls release only once.
        if (model != null) {
            model.releaseFromEdit();
            model = null;
        }
    }

}
