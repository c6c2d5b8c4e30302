package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;
import com.privavik.eclipse.struts.action.RefreshFlowViewAction;
import com.privavik.eclipse.struts.action.RefreshFlowViewRetargetAction;

import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

/**
 * The action bar contributor of the Struts Config Editor's flow page (StrutsEditor): undo, redo, delete,
 * Refresh Flow View and Snap To Grid run the page's own actions (those of its action registry under the same ids).
 */
public class StrutsActionBarContributor extends ActionBarContributor {

    protected void buildActions() {
        addRetargetAction(new UndoRetargetAction());
        addRetargetAction(new RedoRetargetAction());
        addRetargetAction(new RefreshFlowViewRetargetAction());
        addRetargetAction(new RetargetAction(ToggleSnapToGridAction.ID, ToggleSnapToGridAction.SNAPTOGRID, IAction.AS_CHECK_BOX));
    }

    protected void declareGlobalActionKeys() {
        addGlobalActionKey(ActionFactory.DELETE.getId());
    }

    /** The Refresh Flow View and Snap To Grid buttons. */
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        toolBarManager.add(getAction(RefreshFlowViewAction.ID));
        toolBarManager.add(getAction(ToggleSnapToGridAction.ID));
    }
}
