/*
 * Opens the foreign-key wizard for a table, then brings that table back into view. One constructor
 * serves the database tree view and leaves detail null; the other serves a foreign-key detail pane
 * and leaves view null. run shows the wizard modally, and refresh updates whichever target the
 * constructor set.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetail;
import com.privavik.eclipse.sqlexplorer.wizards.FKWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class NewFKAction extends Action {

    private ImageDescriptor _image = ImageDescriptor
            .createFromURL(SQLExplorerImages.getForeignKeyIcon());

    SessionTreeNode sessionNode;
    TableNode node;
    private DatabaseView view;
    private FKDetail detail;

    /**
     * Tree-view entry point: detail stays null, so refresh later selects the table in this view's
     * tree.
     */
    public NewFKAction(SessionTreeNode sessionNode, TableNode node,
            DatabaseView view) {
        this.node = node;
        this.sessionNode = sessionNode;
        this.view = view;
    }

    /**
     * Detail-pane entry point: view stays null, so refresh must take the detail branch. The
     * session is read from the table node itself.
     */
    public NewFKAction(TableNode node, FKDetail detail) {
        this.sessionNode = (SessionTreeNode) node.getSessionNode();
        this.node = node;
        this.detail = detail;
    }

    public String getText() {
        return Messages.NewFKAction_text;
    }

    public void run() {
        vU.A__111164asdfae2342fa(true);
        WizardDialog dialog = new WizardDialog(null, new FKWizard(sessionNode,
                node, null));
        // open blocks until the wizard closes, and its result does not change what follows:
        // refresh runs after both finish and cancel.
        int ok = dialog.open();
        if (ok == Window.OK) {
        }
        refresh();
    }

    /**
     * The detail pane wins whenever one was given; only without it is the view's tree used.
     */
    private void refresh() {
        if (detail != null) {
            detail.setNode(node);
            detail.activate();
        } else {
            view.getTreeViewer().setSelection(
                    new StructuredSelection(new Object[] { node }));
        }
    }

    public ImageDescriptor getImageDescriptor() {
        return _image;
    }
}
