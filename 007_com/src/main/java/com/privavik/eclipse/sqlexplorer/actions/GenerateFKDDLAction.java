/*
 * Generates the statement that adds one foreign-key constraint and shows it in a new SQL editor.
 * run first rejects a row without a usable constraint name. It then loads the key's full metadata
 * over the session's JDBC connection and asks that connection's dialect for the add-constraint
 * statement. Hibernate's DDLFormatter pretty-prints the result, which goes into an editor bound to
 * the table's session. Only the missing-name case shows a dialog; lookup failures and later errors
 * are logged through the plugin and end the action with no output.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.edittable.MEImportedKey;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetail;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetailRow;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.hibernate.pretty.DDLFormatter;

public class GenerateFKDDLAction extends Action {
    private FKDetailRow fkRow;
    private TableNode node;
    /**
     * An instance field, so each action loads its own descriptor from the export icon URL.
     */
    private ImageDescriptor _image = ImageDescriptor.createFromURL(
            SQLExplorerImages.getExportTableIcon());
    private FKDetail detail;

    public GenerateFKDDLAction(FKDetailRow row, TableNode node, FKDetail detail) {
        fkRow = row;
        this.node = node;
        this.detail = detail;
    }

    public String getText() {
        return Messages.GenerateFKDDLAction_text;
    }

    public void run() {
        // A row whose name is null, empty or the literal text "<NULL>" cannot be looked up by
        // name, so the user sees an error dialog and nothing else happens.
        if (Util.isNullOrEmpty(fkRow.getName()) ||
                "<NULL>".equals(fkRow.getName())) {
            MessageDialog.openError(getShell(),
                    Messages.GenerateFKDDLAction_error_generate_ddl_title,
                    Messages.GenerateFKDDLAction_error_generate_ddl_message);

            return;
        }

        // The cast requires the table's session node to be a SessionTreeNode; any other
        // implementation fails with ClassCastException.
        SessionTreeNode sessionNode = (SessionTreeNode) node.getSessionNode();
        Connection connection = sessionNode.getConnection().getConnection();

        MEImportedKey importedKey = null;

        try {
            // Catalog and schema come from the foreign-key row, while the table name comes from
            // the node, so the lookup searches this table for the key named in the row.
            importedKey = TableEditUtil.getMEImportedKeys(connection,
                    fkRow.getCatalog(), fkRow.getSchema(),
                    node.getTableInfo().getSimpleName(), fkRow.getName());
        } catch (SQLException e) {
            SQLExplorerPlugin.error(Messages.GenerateFKDDLAction_error_creating_export_script,
                e);

            return;
        }

        // A null result means no key matched; it is logged without an exception and the action
        // stops.
        if (importedKey == null) {
            SQLExplorerPlugin.error(Messages.GenerateFKDDLAction_error_creating_export_script,
                null);

            return;
        }

        MESQLDialect meDialect = TableEditUtil.getDialect(connection);

        // This is the same "quotenames" preference the other DDL actions read; false asks the
        // dialect not to quote identifiers.
        boolean useQuote = SQLExplorerPlugin.getDefault()
                                            .getPreferenceStore()
                                            .getBoolean("quotenames");

        String ddl;
        String ddlFormated = null;

        try {
            ddl = meDialect.getAddForeignKeyConstraintString(connection,
                    importedKey, useQuote);

            // The raw statement from the dialect is re-laid out by the formatter before it reaches
            // the editor.
            DDLFormatter formatter = new DDLFormatter(ddl);

            ddlFormated = formatter.format();

            SQLEditorInput input = new SQLEditorInput(Messages.format(Messages.GenerateFKDDLAction_editor_input_name,
                        SQLExplorerPlugin.getDefault().getNextElement()));
            input.setSession(node.getSessionNode());

            IWorkbenchPage page = SQLExplorerPlugin.getDefault().getWorkbench()
                                                   .getActiveWorkbenchWindow()
                                                   .getActivePage();
            SQLEditor editorPart = (SQLEditor) page.openEditor(input,
                    "com.privavik.eclipse.sqlexplorer.editors.SQLEditor");
            editorPart.setText(ddlFormated);
        } catch (Throwable e) {
            SQLExplorerPlugin.error(Messages.GenerateFKDDLAction_error_creating_export_script,
                e);

            return;
        }
    }

    private Shell getShell() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    public ImageDescriptor getImageDescriptor() {
        return _image;
    }
}
