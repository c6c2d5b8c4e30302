package com.privavik.eclipse.springframework.action;

import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

/**
 * Show In Spring Beans View: opens the Spring Beans view (at the id plugin.xml registers) from the
 * config editor.
 */
public class ShowInViewAction extends Action {

    static final String BEANS_VIEW_ID = "com.privavik.eclipse.springframework.view.TransitionalSpringBeansView"; //$NON-NLS-1$

    private StructuredTextEditor editor;

    public ShowInViewAction() {
        super(Messages.ShowInViewAction_action_Show_In_Spring_Beans_View);
    }

    public void setEditor(StructuredTextEditor editor) {
        this.editor = editor;
    }

    public void run() {
        if (editor == null) {
            return;
        }
        try {
            editor.getSite().getPage().showView(BEANS_VIEW_ID);
        } catch (PartInitException e) {
            SpringframeworkPlugin.getDefault().log(e);
        }
    }
}
