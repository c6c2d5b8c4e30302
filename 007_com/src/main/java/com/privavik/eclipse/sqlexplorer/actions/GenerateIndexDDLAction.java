/*
 * Generates the CREATE INDEX statement for one index of a table and shows it in a new SQL editor.
 * run loads the index metadata over the session's JDBC connection and asks that connection's
 * dialect for the statement. Hibernate's DDLFormatter pretty-prints it, and it opens in an editor
 * bound to the table's session. A lookup exception, an index that is not found and any later error
 * are all logged through the plugin, and the action then stops with no output.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.edittable.MEIndex;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetail;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetailRow;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;
import java.sql.SQLException;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.hibernate.pretty.DDLFormatter;

public class GenerateIndexDDLAction extends Action {
    private IndexDetailRow indexRow;
    private TableNode node;
    private ImageDescriptor _image = ImageDescriptor.createFromURL(
            SQLExplorerImages.getExportTableIcon());
    private IndexDetail detail;

    public GenerateIndexDDLAction(IndexDetailRow row, TableNode node,
        IndexDetail detail) {
        indexRow = row;
        this.node = node;
        this.detail = detail;
    }

    public String getText() {
        return Messages.GenerateIndexDDLAction_text;
    }

    public void run() {
        // Catalog, schema and table name all come from the node's table info; the row supplies
        // only the index name and qualifier. No name check comes first, so an empty index name
        // goes straight to the lookup.
        ITableInfo tableInfo = node.getTableInfo();

        // The cast requires the session node to be a SessionTreeNode, or a ClassCastException is
        // thrown.
        SessionTreeNode sessionNode = (SessionTreeNode) node.getSessionNode();
        Connection connection = sessionNode.getConnection().getConnection();

        MEIndex index = null;

        try {
            index = TableEditUtil.getMEIndex(connection,
                    tableInfo.getCatalogName(), tableInfo.getSchemaName(),
                    tableInfo.getSimpleName(), indexRow.getName(),
                    indexRow.getIndexQualifier());
        } catch (SQLException e) {
            SQLExplorerPlugin.error(Messages.GenerateIndexDDLAction_error_creating_export_script,
                e);

            return;
        }

        // Null means no index matched the name and qualifier; it is logged without an exception.
        if (index == null) {
            SQLExplorerPlugin.error(Messages.GenerateIndexDDLAction_error_creating_export_script,
                null);

            return;
        }

        MESQLDialect meDialect = TableEditUtil.getDialect(connection);

        // The "quotenames" preference controls whether the dialect quotes identifiers in the
        // generated statement.
        boolean useQuote = SQLExplorerPlugin.getDefault()
                                            .getPreferenceStore()
                                            .getBoolean("quotenames");

        String ddl;
        String ddlFormated = null;

        try {
            ddl = meDialect.getCreateIndexString(connection, index, useQuote);

            // The dialect's raw statement is re-laid out before it is put into the editor.
            DDLFormatter formatter = new DDLFormatter(ddl);

            ddlFormated = formatter.format();

            SQLEditorInput input = new SQLEditorInput(Messages.format(Messages.GenerateIndexDDLAction_editor_input_name,
                        SQLExplorerPlugin.getDefault().getNextElement()));
            input.setSession(node.getSessionNode());

            IWorkbenchPage page = SQLExplorerPlugin.getDefault().getWorkbench()
                                                   .getActiveWorkbenchWindow()
                                                   .getActivePage();
            SQLEditor editorPart = (SQLEditor) page.openEditor(input,
                    "com.privavik.eclipse.sqlexplorer.editors.SQLEditor");
            editorPart.setText(ddlFormated);
        } catch (Throwable e) {
            SQLExplorerPlugin.error(Messages.GenerateIndexDDLAction_error_creating_export_script,
                e);

            return;
        }
    }

    public ImageDescriptor getImageDescriptor() {
        return _image;
    }
}
