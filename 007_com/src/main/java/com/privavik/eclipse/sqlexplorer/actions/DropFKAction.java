/*
 * Drops one foreign key shown in a key detail row, after rejecting rows without a usable name and
 * asking the user to confirm. The drop statement comes from the dialect of the connection held by
 * the node's parent session; it is formatted, added to the history and executed. On MySQL a second
 * statement also drops the index of the same name. On success the detail view is pointed back at
 * the node and reactivated. A SQLException is shown together with the failing statement and
 * logged.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEImportedKey;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetail;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetailRow;
import com.privavik.eclipse.sqlexplorer.wizards.NewTableWizard;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.hibernate.pretty.DDLFormatter;

/**
 * 删除外键
 */
public class DropFKAction extends Action {
    /**
     * The row being dropped, which supplies the key's catalog, schema and name.
     */
    private FKDetailRow fkRow;
    private TableNode node;
    private ImageDescriptor _image = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE);
    /**
     * Detail view that is refreshed after a successful drop.
     */
    private FKDetail detail;

    public DropFKAction(FKDetailRow row, TableNode node, FKDetail detail) {
        this.fkRow = row;
        this.node = node;
        this.detail = detail;
    }

    public String getText() {
        return Messages.DropFKAction_text;
    }

    @Override
    public void run() {
        vU.A__111164asdfae2342fa(true);
        // A name that is empty or the literal placeholder <NULL> cannot be put into a drop
        // statement, so the action stops with an error.
        if (Util.isNullOrEmpty(fkRow.getName()) || "<NULL>".equals(fkRow.getName())) {
            MessageDialog.openError(
                    getShell(),
                    Messages.DropFKAction_drop_key_error_title,
                    Messages.DropFKAction_drop_key_error_message);
            return;
        }

        String dropMessage = Messages.format(Messages.DropFKAction_confirm_drop_key_message, fkRow.getName());
        boolean confirm = MessageDialog.openConfirm(
                null, Messages.DropFKAction_confirme_drop_key_title, dropMessage);
        if (!confirm) {
            return;
        }
        // The connection comes from the parent element's session node, so the table node must sit
        // under a model element that has one.
        IDatabaseModelElement parent = (IDatabaseModelElement) node.getParent();
        Connection connection = parent.getSessionNode().getConnection()
                .getConnection();
        // The key is described by the row's catalog, schema and name plus the node's simple table
        // name; these are all the dialect receives.
        MEImportedKey fkKey = new MEImportedKey();
        fkKey.setFkCatalog(fkRow.getCatalog());
        fkKey.setFkSchema(fkRow.getSchema());
        fkKey.setFkName(fkRow.getName());
        fkKey.setFkTableName(node.getTableInfo().getSimpleName());
        MESQLDialect meDialect = TableEditUtil.getDialect(connection);
        boolean useQuote = SQLExplorerPlugin.getDefault().getPreferenceStore()
                .getBoolean("quotenames");

        // Holds the most recently formatted statement so the error dialog can show it. It stays
        // null if generating the first statement throws.
        String ddlFormated = null;
        Statement stmt = null;
        try {
            String ddl = meDialect.getDropForeignKeyConstraintString(
                    connection, fkKey, useQuote);
            stmt = connection.createStatement();
            ddlFormated = new DDLFormatter(ddl).format();
            SQLExplorerPlugin.getDefault().addSQLtoHistory(ddlFormated);
            stmt.execute(ddlFormated);

            // A failure of this second drop is only logged as a warning, so the key drop still
            // counts as done and the view is refreshed.
            if (meDialect.isMySQL()) {
                MEIndex index = new MEIndex();
                index.setCatalog(fkKey.getFkCatalog());
                index.setSchema(fkKey.getFkSchema());
                index.setTableName(fkKey.getFkTableName());
                // 同时删除与外键同名的索引
                index.setName(fkKey.getFkName());

                ddl = meDialect.getDropIndexString(connection, index, useQuote);

                ddlFormated = new DDLFormatter(ddl).format();
                SQLExplorerPlugin.getDefault().addSQLtoHistory(ddlFormated);
                // The index drop runs on a fresh statement.
                stmt.close();
                stmt = connection.createStatement();
                try {
                    stmt.execute(ddlFormated);
                } catch (SQLException e) {
                    IStatus status = new Status(IStatus.WARNING,
                            "com.privavik.eclipse.sqlexplorer", 0,
                            Messages.DropFKAction_error_drop_index_failed,
                            e);
                    SQLExplorerPlugin.getDefault().getLog().log(status);
                }
            }
            detail.setNode(node);
            detail.activate();

        } catch (SQLException e) {
            IStatus status = NewTableWizard.showError(
                    getShell(),
                    Messages.DropFKAction_error_key_could_not_be_dropped,
                    ddlFormated, e);
            SQLExplorerPlugin.getDefault().getLog().log(status);
        } finally {
            // Runs on both success and failure, and any error from close is swallowed.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                }
            }
        }
    }

    /**
     * Parent shell for the error dialogs, taken from the active workbench window.
     */
    private Shell getShell() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        return workbench.getActiveWorkbenchWindow().getShell();
    }
    public ImageDescriptor getImageDescriptor() {
        return _image;
    }

}
