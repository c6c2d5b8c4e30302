/*
 * Drops one index listed in an index detail row after the user confirms, using a statement
 * generated by the dialect of the parent session's connection. The index is identified by the
 * table node's catalog, schema and simple name together with the row's name and qualifier. The
 * formatted statement is added to the history and executed; on Sybase it is wrapped in a switch of
 * user. On success the detail view is reset to the node and reactivated. A SQLException is shown
 * with the statement and logged.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetail;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetailRow;
import com.privavik.eclipse.sqlexplorer.wizards.NewTableWizard;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.hibernate.pretty.DDLFormatter;

/**
 * 删除索引
 */
public class DropIndexAction extends Action {
    private IndexDetailRow indexRow;
    private TableNode node;
    private ImageDescriptor _image = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE);
    private IndexDetail detail;

    public DropIndexAction(IndexDetailRow row, TableNode node, IndexDetail detail) {
        this.indexRow = row;
        this.node = node;
        this.detail = detail;
    }

    public String getText() {
        return Messages.DropIndexAction_text;
    }

    @Override
    public void run() {
        vU.A__111164asdfae2342fa(true);
        String dropMessage = Messages.format(Messages.DropIndexAction_confirm_drop_index_message, indexRow.getName());
        boolean confirm = MessageDialog.openConfirm(
                null, Messages.DropIndexAction_comfirm_drop_index_title, dropMessage);
        if (!confirm) {
            return;
        }
        // The connection is taken from the parent element's session node rather than from the
        // table node itself.
        IDatabaseModelElement parent = (IDatabaseModelElement) node.getParent();
        Connection connection = parent.getSessionNode().getConnection()
                .getConnection();
        MEIndex index = new MEIndex();
        ITableInfo tableInfo = node.getTableInfo();
        index.setCatalog(tableInfo.getCatalogName());
        index.setSchema(tableInfo.getSchemaName());
        index.setName(indexRow.getName());
        index.setIndexQualifier(indexRow.getIndexQualifier());
        index.setTableName(tableInfo.getSimpleName());
        MESQLDialect meDialect = TableEditUtil.getDialect(connection);
        boolean useQuote = SQLExplorerPlugin.getDefault().getPreferenceStore()
                .getBoolean("quotenames");
        // Stays null if the dialect throws before formatting, and the error dialog then shows no
        // statement.
        String ddlFormated = null;
        Statement stmt = null;
        try {
            String ddl = meDialect.getDropIndexString(connection, index,
                    useQuote);
            stmt = connection.createStatement();
            ddlFormated = new DDLFormatter(ddl).format();
            SQLExplorerPlugin.getDefault().addSQLtoHistory(ddlFormated);
            // on Sybase, switch to the schema owner before dropping the index
            if (meDialect.getName().equals("sybase") && !"dbo".equals(index.getSchema())) {
                stmt.execute("setuser '" + String.valueOf(index.getSchema()).replace("'", "''") + "'");
            }
            stmt.execute(ddlFormated);
            // A bare setuser resets the user switched above. It uses the same test, so it only
            // runs after such a switch.
            if (meDialect.getName().equals("sybase") && !"dbo".equals(index.getSchema())) {
                stmt.execute("setuser");
            }
            // Refreshes the detail for the same node once the drop has succeeded.
            detail.setNode(node);
            detail.activate();

        } catch (SQLException e) {
            IStatus status = NewTableWizard.showError(
                    getShell(),
                    Messages.DropIndexAction_error_index_could_not_be_dropped,
                    ddlFormated, e);
            SQLExplorerPlugin.getDefault().getLog().log(status);
        } finally {
            // Closed on every path, and any close error is ignored.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e1) {
                }
            }
        }
    }

    /**
     * Parent shell for the error dialog, taken from the active workbench window.
     */
    private Shell getShell() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        return workbench.getActiveWorkbenchWindow().getShell();
    }
    public ImageDescriptor getImageDescriptor() {
        return _image;
    }


}
