/*
 * Offers a confirmation dialog for removing every row of one table node, then either runs the
 * dialect-generated delete statement on the session's connection or opens that statement in a new
 * SQL editor. run asks the user first and then calls getDeleteDDL, which builds the statement from
 * the table's catalog, schema and simple name and the quotenames preference. A null result from
 * getDeleteDDL stops the action. deleteRow executes the statement and reports the affected row
 * count, while openinEditor hands the text to an editor tied to the same session. A failure in any
 * of these steps is shown in an error dialog and written to the plugin log.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class DeleteAllRowsAction extends Action {
    /**
     * Resolved once when the class loads, so the workbench must already exist at that point; both
     * image getters return this same descriptor.
     */
    private static ImageDescriptor DELETE_IMAGE = PlatformUI.getWorkbench()
            .getSharedImages()
            .getImageDescriptor(ISharedImages.IMG_TOOL_DELETE);
    private static final String title = Messages.DeleteAllRowsAction_confirm_delete_all_rows_title;

    private ISession _session;
    private TableNode _node;

    public DeleteAllRowsAction(ISession session, TableNode tableNode) {
        _session = session;
        _node = tableNode;
    }

    @Override
    public void run() {
        // The field is declared as TableNode, so this check fails only when no node was given.
        if (!(_node instanceof TableNode)) {
            return;
        }
        String message = Messages.format(Messages.DeleteAllRowsAction_confirm_delete_all_rows_message,
                _node.toString());
        // The button indexes drive the branch below: 0 deletes, 1 opens the editor and 2 cancels.
        // The last argument makes Delete the default button.
        MessageDialog dialog = new MessageDialog(null, title, null, message,
                MessageDialog.QUESTION, new String[] {
                        Messages.DeleteAllRowsAction_DeleteRows,
                        Messages.DeleteAllRowsAction_OpenInEditor,
                        IDialogConstants.CANCEL_LABEL }, 0);
        int ret = dialog.open();
        // Any result other than 0 or 1 ends the action, including the Cancel index and a dialog
        // closed without pressing a button.
        if (ret != 0 && ret != 1) {
            return; // cancelled
        }

        // The statement is built before branching so that both choices use the same text.
        // getDeleteDDL has already reported the error when it returns null.
        String sql = getDeleteDDL();
        if (sql == null) {
            return;
        }
        if (ret == 1) {
            openinEditor(sql);
        } else {
            deleteRow(sql);
        }
    }

    private void deleteRow(String sql) {
        Connection connection = _session.getConnection().getConnection();
        try {
            // The statement is recorded before it runs, so one that then fails still appears in
            // the history.
            SQLExplorerPlugin.getDefault().addSQLtoHistory(sql);
            Statement stmt = connection.createStatement();
            int rowCount;
            // The inner finally closes the statement even when executeUpdate throws; the
            // SQLException then reaches the outer catch.
            try {
                rowCount = stmt.executeUpdate(sql);
            } finally {
                stmt.close();
            }
            String message = Messages.format(Messages.DeleteAllRowsAction_RowsDeleted, rowCount);
            MessageDialog.openInformation(null, title, message);
        } catch (SQLException e) {
            IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", 0, e.getLocalizedMessage(), e);
            ErrorDialog.openError(getShell(), Messages.DeleteAllRowsAction_error_generate_ddl_title,
                    Messages.DeleteAllRowsAction_error_unable_to_delete, status);
            SQLExplorerPlugin.getDefault().getLog().log(status);
        }
    }

    private String getDeleteDDL() {
        String sql = null;
        ITableInfo ti = _node.getTableInfo();
        Connection connection = _session.getConnection().getConnection();
        // When the quotenames preference is set, the dialect is asked to quote the identifiers.
        boolean useQuote = SQLExplorerPlugin.getDefault().getPreferenceStore().getBoolean(
                "quotenames");
        // Throwable is caught so that any failure in dialect lookup or statement generation leaves
        // sql null, which run treats as a stop.
        try {
            sql = TableEditUtil.getDialect(connection).getDeleteAllRowsDDL(
                    connection, ti.getCatalogName(), ti.getSchemaName(), ti.getSimpleName(), useQuote);
        } catch (Throwable e) {
            IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", 0, e.getLocalizedMessage(), e);
            ErrorDialog.openError(getShell(), Messages.DeleteAllRowsAction_error_generate_ddl_title,
                    Messages.DeleteAllRowsAction_error_unable_generate_ddl, status);
            SQLExplorerPlugin.getDefault().getLog().log(status);
        }
        return sql;
    }

    private void openinEditor(String sql) {
        try {
            // The editor name is formatted from getNextElement, and setSession ties the editor to
            // this action's session.
            SQLEditorInput input = new SQLEditorInput(Messages.format(
                    Messages.DeleteAllRowsAction_editor_input_name,
                    SQLExplorerPlugin.getDefault().getNextElement()));
            input.setSession(_session);
            IWorkbenchPage page = SQLExplorerPlugin.getDefault()
                    .getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // The editor id must name the SQL editor, because the result is cast to SQLEditor
            // before the text is set.
            SQLEditor editorPart = (SQLEditor) page.openEditor(input,
                    "com.privavik.eclipse.sqlexplorer.editors.SQLEditor");
            editorPart.setText(sql);
        } catch (Throwable e) {
            IStatus status = new Status(IStatus.ERROR, "com.privavik.eclipse.sqlexplorer", 0, e.getLocalizedMessage(), e);
            ErrorDialog.openError(getShell(), Messages.DeleteAllRowsAction_error_generate_ddl_title,
                    Messages.DeleteAllRowsAction_error_unable_generate_ddl, status);
            SQLExplorerPlugin.getDefault().getLog().log(status);
        }
    }

    /**
     * Parent shell for the error dialogs, taken from the active workbench window.
     */
    private Shell getShell() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        return workbench.getActiveWorkbenchWindow().getShell();
    }

    public String getText() {
        return Messages.DeleteAllRowsAction_text;
    }

    public ImageDescriptor getHoverImageDescriptor() {
        return DELETE_IMAGE;
    }

    public ImageDescriptor getImageDescriptor() {
        return DELETE_IMAGE;
    }
}
