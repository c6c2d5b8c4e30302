package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.parts.GraphicalEditor;

/**
 * The flow modeler page of the Struts Config Editor: a graphical editor whose commands go on a
 * StrutsModelerCommandStack, so that undo and redo run through the editor's unified undo manager
 * with the source page's. The diagram it shows (StrutsConfigDiagram and its edit parts) waits: the
 * Struts Config Editor adds this page only when its modeler is enabled.
 */
public class StrutsEditor extends GraphicalEditor {

    private final StrutsConfigEditor configEditor;

    public StrutsEditor(StrutsConfigEditor theConfigEditor) {
        configEditor = theConfigEditor;
        DefaultEditDomain domain = new DefaultEditDomain(this);
        domain.setCommandStack(new StrutsModelerCommandStack(theConfigEditor));
        setEditDomain(domain);
    }

    public StrutsConfigEditor getConfigEditor() {
        return configEditor;
    }

    public ActionRegistry getActionRegistry() {
        return super.getActionRegistry();
    }

    /** Reads the diagram again from the config (after the source page changed it). */
    public void resetInput() {
        if (getGraphicalViewer() != null) {
            initializeGraphicalViewer();
        }
    }

    /** Forgets this page's changes and reads the diagram again from the saved config. */
    public void revert() {
        getCommandStack().flush();
        resetInput();
    }

    protected void initializeGraphicalViewer() {
        // the diagram of the config waits (see the class comment)
    }

    public void doSave(IProgressMonitor monitor) {
        getCommandStack().markSaveLocation();
    }
}
