/*
 * Opens the new-table wizard for a database tree node. When the wizard ends with OK, it refreshes
 * the tables folder for that node. The node is a plain Object because the action may start from a
 * schema, a catalog, a tables folder or a table. refresh maps each of these to a
 * TableObjectTypeNode and runs RefreshTableObjectType on the view's tree viewer. Any other node
 * type only produces a warning in the plugin log.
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
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class NewTableAction extends Action {

    private ImageDescriptor _image = ImageDescriptor
            .createFromURL(SQLExplorerImages.getTableIcon());
    private SessionTreeNode sessionNode;
    /**
     * Passed unchanged to the wizard. For refresh to find a folder, it must be a SchemaNode,
     * CatalogNode, TableObjectTypeNode or TableNode.
     */
    private Object node;
    private DatabaseView view;

    public NewTableAction(SessionTreeNode sessionNode, Object node,
            DatabaseView view) {
        this.node = node;
        this.sessionNode = sessionNode;
        this.view = view;
    }

    public String getText() {
        return Messages.NewTableAction_text;
    }

    public void run() {
        vU.A__111164asdfae2342fa(true);
        // With a null parent shell, the dialog opens as a top-level window.
        WizardDialog dialog = new WizardDialog(null, new NewTableWizard(
                sessionNode, node));
        int ok = dialog.open();
        // Cancelling skips the refresh, so the tree is reloaded only when the wizard finished.
        if (ok == Window.OK) {
            refresh();
        }
    }

    private void refresh() {
        // Schemas and catalogs are not refreshed themselves. The TableObjectTypeNode that ERDUtils
        // returns for them is refreshed instead.
        if (node instanceof SchemaNode) {
            SchemaNode schemaNode = (SchemaNode) node;
            TableObjectTypeNode tableNode = ERDUtils
                    .getTableObjectTypeNode(schemaNode);
            new RefreshTableObjectType(tableNode, view.getTreeViewer()).run();
        } else if (node instanceof CatalogNode) {
            CatalogNode catalogNode = (CatalogNode) node;
            TableObjectTypeNode tableNode = ERDUtils
                    .getTableObjectTypeNode(catalogNode);
            new RefreshTableObjectType(tableNode, view.getTreeViewer()).run();
        } else if (node instanceof TableObjectTypeNode) {
            new RefreshTableObjectType((TableObjectTypeNode) node, view
                    .getTreeViewer()).run();
        } else if (node instanceof TableNode) {
            // A table's parent must be a TableObjectTypeNode; any other parent type fails this
            // cast with a ClassCastException.
            TableObjectTypeNode objectNode = (TableObjectTypeNode) ((TableNode) node)
                    .getParent();
            new RefreshTableObjectType(objectNode, view.getTreeViewer()).run();
        } else {
            ILog log = SQLExplorerPlugin.getDefault().getLog();
            // The warning is the localized message with the node's fully qualified class name
            // appended directly after it. It is logged with WARNING severity under the plugin id.
            String message = new StringBuffer(
                    String.valueOf(Messages.NewTableAction_error_refresh_not_possible))
                    .append(node.getClass().getName()).toString();
            IStatus status = new Status(IStatus.WARNING,
                    "com.privavik.eclipse.sqlexplorer", IStatus.OK, message, null);
            log.log(status);
        }
    }

    public ImageDescriptor getImageDescriptor() {
        return _image;
    }
}
