/* Stand-in for the YEdit YAML editor plug-in (org.dadacoalition.yedit), which no registry serves: only the members this suite calls. */
package org.dadacoalition.yedit.editor;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The outline of a YAML editor: a tree over the editor input. This plain form lists nothing until a
 * subclass sets its own content and label providers.
 */
public class YAMLContentOutlinePage extends ContentOutlinePage {

    protected IDocumentProvider documentProvider;

    protected YEdit yamlEditor;

    private Object input;

    public YAMLContentOutlinePage(IDocumentProvider documentProvider, YEdit editor) {
        this.documentProvider = documentProvider;
        this.yamlEditor = editor;
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        TreeViewer viewer = getTreeViewer();
        viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object inputElement) { return new Object[0]; }
            public Object[] getChildren(Object parentElement) { return new Object[0]; }
            public Object getParent(Object element) { return null; }
            public boolean hasChildren(Object element) { return false; }
        });
        if (input != null) {
            viewer.setInput(input);
        }
    }

    /** Sets the editor input shown; an open tree is rebuilt from it. */
    public void setInput(Object input) {
        this.input = input;
        TreeViewer viewer = getTreeViewer();
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.setInput(input);
            viewer.refresh();
        }
    }
}
