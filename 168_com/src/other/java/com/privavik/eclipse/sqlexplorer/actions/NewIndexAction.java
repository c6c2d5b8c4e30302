/*
 * Opens the index wizard for a table on the active workbench window's shell, then reselects the
 * table in an index detail pane or in the database tree. The constructor decides the target: the
 * detail constructor leaves view null, and the tree constructor leaves detail null.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetail;
import com.privavik.eclipse.sqlexplorer.wizards.IndexWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewIndexAction extends Action {

    private TableNode node;
    private ImageDescriptor _image = ImageDescriptor
            .createFromURL(SQLExplorerImages.getIndexcon());
    private IndexDetail detail;
    private SessionTreeNode sessionNode;
    private DatabaseView view;

    public NewIndexAction(TableNode node, IndexDetail detail) {
        this.node = node;
        this.detail = detail;
    }

    /**
     * The sessionNode field set here is not read by run, which takes the session from the table
     * node instead.
     */
    public NewIndexAction(SessionTreeNode sessionNode, TableNode node,
            DatabaseView _view) {
        this.sessionNode = sessionNode;
        this.node = node;
        this.view = _view;
    }

    public String getText() {
        return Messages.NewIndexAction_text;
    }

    public void run() {
        vU.A__111164asdfae2342fa(true);
        // Taking the session from the node lets run work after either constructor, since the
        // detail constructor never sets the sessionNode field; this local shadows that field.
        SessionTreeNode sessionNode = (SessionTreeNode) node.getSessionNode();
        WizardDialog dialog = new WizardDialog(getShell(), new IndexWizard(
                sessionNode, node, null));
        // The dialog result is not checked, so the refresh below runs whether the wizard finished
        // or was cancelled.
        dialog.open();
        if (detail != null) {
            detail.setNode(node);
            detail.activate();
        } else {
            view.getTreeViewer().setSelection(
                    new StructuredSelection(new Object[] { node }));
        }
    }

    /**
     * Used as the dialog's parent, so the wizard is tied to whichever workbench window is active
     * when run is called.
     */
    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    public ImageDescriptor getImageDescriptor() {
        return _image;
    }
}
