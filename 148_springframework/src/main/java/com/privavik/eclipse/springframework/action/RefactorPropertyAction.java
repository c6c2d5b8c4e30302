package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.springframework.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Refactor property element: the menu entry of the config editor's Refactor submenu, which runs the
 * editor action delegate that judged the selection.
 */
public class RefactorPropertyAction extends Action {

    private IEditorActionDelegate delegate;

    public RefactorPropertyAction() {
        super(Messages.RefactorPropertyAction_action_Refactor_property_element);
    }

    public void setDelegate(IEditorActionDelegate delegate) {
        this.delegate = delegate;
    }

    public void run() {
        if (delegate != null) {
            delegate.run(this);
        }
    }
}
