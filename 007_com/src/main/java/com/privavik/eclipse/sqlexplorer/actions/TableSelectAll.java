package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.QuoteUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Opens a SQL editor on the table's session with a statement that selects all of the table.
 */
public class TableSelectAll extends Action {

	private final SessionTreeNode _session;

	private final TableNode _node;

	public TableSelectAll(SessionTreeNode session, TableNode node) {
		super(Messages.TableSelectAll_text);
		_session = session;
		_node = node;
	}

	public void run() {
		try {
			String sql = "select * from " //$NON-NLS-1$
					+ QuoteUtil.getQualifiedTableName(_node.getTableInfo(), _session.getConnection());
			SQLEditorInput input = new SQLEditorInput(Messages.format(Messages.TableSelectAll_editor_input_name,
					SQLExplorerPlugin.getDefault().getNextElement()));
			input.setSession(_session);
			IWorkbenchPage page = SQLExplorerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			SQLEditor editor = (SQLEditor) page.openEditor(input, "com.privavik.eclipse.sqlexplorer.editors.SQLEditor"); //$NON-NLS-1$
			editor.setText(sql);
		} catch (Throwable e) {
			SQLExplorerPlugin.error(Messages.TableSelectAll_error_creating_sql_editor, e);
		}
	}
}
