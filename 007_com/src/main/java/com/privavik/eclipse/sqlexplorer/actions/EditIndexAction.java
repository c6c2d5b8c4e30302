/*
 * Opens the index wizard for one row of a table's index detail view. run looks up the index
 * definition by the table's catalog, schema and name plus the row's index name and qualifier, over
 * the session connection. A SQLException or a missing index is reported in an error dialog;
 * otherwise IndexWizard opens modally. When the wizard closes, the detail view is reset to the
 * same table and reactivated.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetail;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetailRow;
import com.privavik.eclipse.sqlexplorer.wizards.IndexWizard;

import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditIndexAction extends Action {

    private IndexDetailRow indexRow;

    private TableNode node;

    public EditIndexAction(IndexDetailRow row, TableNode node, IndexDetail detail) {
        this.indexRow = row;
        this.node = node;
        this.detail = detail;
    }

    public String getText() {
        return Messages.EditIndexAction_text;
    }

    public void run() {
        vU.A__111164asdfae2342fa(true);
        // Every table coordinate comes from the node's table info here; the row supplies only the
        // index name and qualifier.
        ITableInfo tableInfo = node.getTableInfo();
        SessionTreeNode sessionNode = (SessionTreeNode)node.getSessionNode();
        Connection connection = sessionNode.getConnection().getConnection();
        MEIndex index = null;
        try {
            // The row's name and qualifier together select the index; a null result means no index
            // matched.
            index = TableEditUtil.getMEIndex(
                    connection, tableInfo.getCatalogName(),
                    tableInfo.getSchemaName(), tableInfo.getSimpleName(), 
                    indexRow.getName(), indexRow.getIndexQualifier());
        } catch (SQLException e) {
            showError(e);
            return;
        }

        /*
         * The index being edited was not found.
         */
        if (index == null) {
            // With a null cause the error dialog carries no exception details and no stack trace
            // is printed.
            showError(null);
            return;
        }

        WizardDialog dialog = new WizardDialog(getShell(),
                new IndexWizard(sessionNode, node, index));
        dialog.open();
        
        // Runs after every close of the wizard, finished or cancelled, so any changes made there
        // show up in the detail rows.
        detail.setNode(node);
        detail.activate();

    }

    /**
     * Wraps the message in an ERROR status under the plugin id, with e as cause, and shows it in
     * an ErrorDialog on the active window's shell. The stack trace is printed only for a real
     * exception.
     */
    private void showError(SQLException e) {
        String title = Messages.EditIndexAction_error_title;
        String message = Messages.EditIndexAction_error_message;
        IStatus status = new Status(IStatus.ERROR,
                "com.privavik.eclipse.sqlexplorer", 0, message, e);
        ErrorDialog.openError(getShell(), title, message, status);

        if (e != null)
            e.printStackTrace();
    }

    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    public ImageDescriptor getImageDescriptor() {
        return _image;
    }

    private ImageDescriptor _image = ImageDescriptor
            .createFromURL(SQLExplorerImages.getEditTableDataIcon());
    private IndexDetail detail;
}
