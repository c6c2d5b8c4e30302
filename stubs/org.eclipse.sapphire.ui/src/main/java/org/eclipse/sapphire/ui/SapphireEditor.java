/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.sapphire.Element;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * A multi-page editor over a model: its source pages first, then the model made from them, then
 * its form pages.
 */
public abstract class SapphireEditor extends FormEditor implements ISapphirePart {
    private Element model;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);
        setPartName(input.getName());
    }

    @Override
    protected void addPages() {
        try {
            createSourcePages();
            model = createModel();
            if (model != null) adaptModel(model);
            createFormPages();
        } catch (PartInitException e) {
            Platform.getLog(SapphireEditor.class).log(e.getStatus());
        }
    }

    protected abstract void createSourcePages() throws PartInitException;

    protected abstract Element createModel();

    protected void adaptModel(Element model) {
    }

    protected abstract void createFormPages() throws PartInitException;

    public Element getModelElement() { return model; }

    public ISapphirePart getParentPart() { return null; }

    @SuppressWarnings("unchecked")
    public <T> T nearest(Class<T> type) { return type.isInstance(this) ? (T) this : null; }

    /** The file of the editor's input, or null when the input is no workspace file. */
    public IFile getFile() {
        IEditorInput input = getEditorInput();
        return input instanceof IFileEditorInput ? ((IFileEditorInput) input).getFile() : null;
    }

    /** The outline of a page; none unless a subclass gives one. */
    public IContentOutlinePage getContentOutline(Object page) { return null; }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IContentOutlinePage.class) {
            Object page = getActiveEditor() != null ? getActiveEditor() : getActivePageInstance();
            IContentOutlinePage outline = getContentOutline(page);
            if (outline != null) return adapter.cast(outline);
        }
        return super.getAdapter(adapter);
    }

    /** Saves every page that has changes. */
    @Override
    public void doSave(IProgressMonitor monitor) {
        for (Object p : pages) {
            if (p instanceof IEditorPart && ((IEditorPart) p).isDirty()) ((IEditorPart) p).doSave(monitor);
        }
        editorDirtyStateChanged();
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isSaveAsAllowed() { return false; }

    @Override
    public void dispose() {
        super.dispose();
        model = null;
    }
}
