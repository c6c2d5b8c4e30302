/*
 * Opens the new table wizard for a session and a tree node. If the wizard ends with OK, it
 * refreshes the table folder of the database tree that holds the node. refresh finds the
 * TableObjectTypeNode to reload from the node's type. ERDUtils maps a schema or a catalog to its
 * table folder, a table folder is used as it is, and a table uses its parent. The folder is then
 * refreshed in the view's tree viewer, and any other node type is only logged as a warning.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.erdesigner.ERDUtils;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.wizards.NewTableWizard;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;

public class NewTableAction extends Action {
    private ImageDescriptor _image = ImageDescriptor
            .createFromURL(SQLExplorerImages.getTableIcon());
    private SessionTreeNode sessionNode;
    /**
     * Typed as Object because it may be a schema, catalog, table folder or table node; the wizard
     * receives it as given.
     */
    private Object node;
    private DatabaseView view;

    public NewTableAction(SessionTreeNode sessionNode, Object node, DatabaseView view) {
        super();
        this.node = node;
        this.sessionNode = sessionNode;
        this.view  = view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#getText()
     */
    public String getText() {
        return Messages.NewTableAction_text;
    }

    public void run() {
        vU.A__111164asdfae2342fa(true);
        WizardDialog dialog = new WizardDialog(null, new NewTableWizard(
                sessionNode, node));
        int ok = dialog.open();
        // Cancelling the wizard leaves the tree untouched.
        if (ok == WizardDialog.OK) {
            refresh();
        }
    }

    private void refresh() {

        // Each branch reduces the node to the table folder to reload and runs a
        // RefreshTableObjectType on it at once.
        if (node instanceof SchemaNode) {
            SchemaNode schemaNode = (SchemaNode) node;
            TableObjectTypeNode tableNode = ERDUtils
                    .getTableObjectTypeNode(schemaNode);
            new RefreshTableObjectType(tableNode, view.getTreeViewer()).run();
        }
        else if (node instanceof CatalogNode){
        	CatalogNode catalogNode= (CatalogNode) node;
        	TableObjectTypeNode tableNode = ERDUtils.getTableObjectTypeNode(catalogNode);
        	    new RefreshTableObjectType(tableNode, view.getTreeViewer()).run();
        }
        else if (node instanceof TableObjectTypeNode) {
            TableObjectTypeNode objectNode = (TableObjectTypeNode) node;
            new RefreshTableObjectType(objectNode, view.getTreeViewer()).run();
        } else if (node instanceof TableNode) {
            // A table's parent is cast to TableObjectTypeNode, so this branch relies on tables
            // sitting directly under a table folder in the tree.
            TableObjectTypeNode objectNode = (TableObjectTypeNode) ((TableNode)node).getParent();
            new RefreshTableObjectType(objectNode, view.getTreeViewer()).run();
        } else {
            
            ILog log = SQLExplorerPlugin.getDefault().getLog();
            // The node's class name is appended so the log shows which node type could not be
            // refreshed.
            String message = Messages.NewTableAction_error_refresh_not_possible						  
			                 + node.getClass().getName(); 

            // Logged at warning level with no exception attached; the user sees no dialog.
            IStatus status = new Status(IStatus.WARNING,
                    "com.privavik.eclipse.sqlexplorer", 0, message, null);
            log.log(status);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // Unlike the shared icons in the other actions, this image is created for each instance.
        return this._image;
    }
}
