/*
 * Base class for contextual editor actions that wrap an IPanelElement. setInput must run before
 * getId, which takes its id from the panel. isVisible defaults to true, and subclasses build and
 * return the control.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class ContextualActionPanel implements IContextualEditorAction {

    protected IPanelElement panel;
    protected CodeEditor editor;

    public void setInput(IPanelElement panel, CodeEditor editor) {
        this.panel = panel;
        this.editor = editor;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getId() {
        return panel.getID();
    }

    @Override
    public abstract void createControl(Composite parent);

    @Override
    public abstract Control getControl();
}
