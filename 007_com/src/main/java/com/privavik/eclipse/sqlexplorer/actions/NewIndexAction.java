/*
 * Opens the index wizard for a table node in a dialog parented to the active workbench window. It
 * then re-shows the node, either in an index detail panel or by selecting it in the database tree.
 * Each constructor sets one of these two targets.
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

    public NewIndexAction(SessionTreeNode sessionNode, TableNode node, DatabaseView _view2){
        this.sessionNode = sessionNode;
        this.node = node;
        this.view = _view2;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#getText()
     */
    public String getText() {
        return Messages.NewIndexAction_text;
    }

    public void run() {
        vU.A__111164asdfae2342fa(true);
        // The wizard gets its session from the table node; this local hides the field of the same
        // name.
        SessionTreeNode sessionNode = (SessionTreeNode) node.getSessionNode();
        WizardDialog dialog = new WizardDialog(getShell(), new IndexWizard(
                sessionNode, node, null));
        // The dialog result is not read, so the display is updated after both finish and cancel.
        dialog.open();
        // Without a detail panel the tree view is used, so that path needs the view from the
        // three-argument constructor.
        if (detail != null) {
            detail.setNode(node);
            detail.activate();
        }
        else{
            view.getTreeViewer().setSelection(new StructuredSelection(new Object[]{node}));
        }
    }

    /**
     * The active window's shell is looked up each time run is invoked.
     */
    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    public ImageDescriptor getImageDescriptor() {
        return this._image;
    }
}
