/* Stand-in for the YEdit YAML editor plug-in (org.dadacoalition.yedit), which no registry serves: only the members this suite calls. */
package org.dadacoalition.yedit.editor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * A text editor for YAML files: highlighting from its source viewer configuration, an outline page,
 * and a check of the document (markErrors) when the input is set and after each save.
 */
public class YEdit extends TextEditor {

    protected YAMLContentOutlinePage contentOutline;

    /** Redraws the highlighting when a watched preference changes. */
    protected IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            if (getSourceViewer() != null) {
                getSourceViewer().invalidateTextPresentation();
            }
        }
    };

    @Override
    protected void initializeEditor() {
        super.initializeEditor();
        setSourceViewerConfiguration(createSourceViewerConfiguration());
    }

    /** The listener is added once the fields are set, which the constructor's initializeEditor() runs before. */
    @Override
    public void createPartControl(org.eclipse.swt.widgets.Composite parent) {
        super.createPartControl(parent);
        addPropertyListener();
    }

    protected YEditSourceViewerConfiguration createSourceViewerConfiguration() {
        return new YEditSourceViewerConfiguration();
    }

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        super.doSetInput(input);
        if (contentOutline != null) {
            contentOutline.setInput(input);
        }
        markErrors();
    }

    @Override
    protected void editorSaved() {
        super.editorSaved();
        if (contentOutline != null) {
            contentOutline.setInput(getEditorInput());
        }
        markErrors();
    }

    /** Checks the document and marks its problems; the plain YAML editor marks none. */
    protected void markErrors() {
    }

    protected void addPropertyListener() {
    }

    protected void removePropertyListener() {
    }

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class required) {
        if (IContentOutlinePage.class.equals(required)) {
            if (contentOutline == null) {
                contentOutline = new YAMLContentOutlinePage(getDocumentProvider(), this);
                if (getEditorInput() != null) {
                    contentOutline.setInput(getEditorInput());
                }
            }
            return contentOutline;
        }
        return super.getAdapter(required);
    }

    @Override
    public void dispose() {
        removePropertyListener();
        super.dispose();
    }
}
