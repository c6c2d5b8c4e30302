/*
 * Drops a database table chosen in the database tree once the user confirms it. run checks that
 * the node is a TableNode and asks for confirmation. Inside a forked progress dialog it then
 * refuses the drop when checkForKeys finds exported keys, and otherwise calls doDrop, which builds
 * the table model, generates the DROP statement, records it in history and executes it. Failures
 * from either step leave the dialog as exceptions, are shown in an error dialog and are logged,
 * and the parent node and tree are then refreshed. All database work uses the connection of the
 * session node given to the constructor.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.DDLException;
import com.privavik.eclipse.sqlexplorer.edittable.DDLGenerator;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;
import com.privavik.eclipse.sqlexplorer.wizards.NewTableWizard;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DropTableAction extends Action {

	/**
	 * Session whose JDBC connection is used both for the key check and for the drop itself.
	 */
	private SessionTreeNode sessionNode;

	/**
	 * Tree node the action was created for; run does nothing unless it is a TableNode.
	 */
	private Object node;

	private DatabaseView view;

	public DropTableAction(SessionTreeNode sessionNode, Object node, DatabaseView view) {
		this.node = node;
		this.view = view;
		this.sessionNode = sessionNode;
	}

	public String getText() {
		return Messages.DropTableAction_text;
	}

	public void run() {
		vU.A__111164asdfae2342fa(true);

		// Any other node kind leaves the action with no effect: no dialog, no database work and no
		// refresh.
		if (!(node instanceof TableNode))
			return;

		final TableNode tableNode = (TableNode) node;
		String message = Messages.format(
				Messages.DropTableAction_comfirm_drop_table_message, node
						.toString());
		// A null parent shell is passed. Cancelling returns before any database work.
		boolean confirm = MessageDialog.openConfirm(null,
				Messages.DropTableAction_confirm_drop_table_title, message);
		if (!confirm)
			return;

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
		try {
			// Forked (true) and not cancelable (false), so the runnable runs off the UI thread and
			// the user cannot stop it midway.
			dialog.run(true, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					// A task length of -1 (IProgressMonitor.UNKNOWN) gives an indeterminate
					// progress bar.
					monitor.beginTask(Messages.format(
							Messages.DropTableAction_task_name_scanning_dependencies,
							tableNode.getTableInfo().getQualifiedName()), -1);
					try {
						// A table referenced by another table's foreign key is not dropped.
						// Throwing InterruptedException makes dialog.run abort and rethrow it, so
						// the catch below reports the message.
						if (checkForKeys(tableNode))
							throw new InterruptedException(
									Messages.DropTableAction_error_table_has_dependent_keys);

						// The same monitor is restarted with the drop task name so the dialog
						// shows the new phase.
						monitor
								.beginTask(
										Messages
												.format(
														Messages.DropTableAction_task_name_drop_table,
														tableNode
																.getTableInfo()
																.getQualifiedName()),
										-1);
						doDrop(tableNode);
					} catch (DDLException e) {
						// The message text carries the generated DDL and the database error, and
						// the original exception is kept as the cause.
						InterruptedException interrupted = new InterruptedException(
								Messages
										.format(
												Messages.DropTableAction_error_generating_ddl,
												e
														.getMessage()));
						interrupted.initCause(e);
						throw interrupted;
					}
				}

			});
		} catch (Exception e) {
			// Only a DDLException contributes extra detail text; for other exceptions null is
			// passed as the additional message.
			String additionalMsg = null;
			if (e instanceof DDLException)
				additionalMsg = ((DDLException) e).getMessage();
			IStatus status = NewTableWizard
					.showError(
							getShell(),
							Messages.DropTableAction_error_table_could_not_be_dropped,
							additionalMsg, e);
			// The status returned by the error dialog helper is also written to the plugin log.
			SQLExplorerPlugin.getDefault().getLog().log(status);
		}

		// Runs after success and after failure alike, so the tree is reloaded either way.
		refresh(tableNode);
	}

	/**
	 * Builds an METable for the table's catalog, schema and simple name, generates its DROP
	 * statement, adds it to SQL history, then executes it on the session connection. Any
	 * exception, including one from generation, is wrapped in a DDLException with the original as
	 * cause. For DDL text D and error text E the message is "D: E", or just E when no DDL was
	 * generated yet.
	 */
	private void doDrop(TableNode tableNode) throws DDLException {
		String catalog = tableNode.getTableInfo().getCatalogName();
		String schema = tableNode.getTableInfo().getSchemaName();
		String name = tableNode.getTableInfo().getSimpleName();

		Connection connection = sessionNode.getConnection()
				.getConnection();
		METable table = TableEditUtil.makeTable(connection, catalog, schema,
				name);

		// The "quotenames" preference decides whether the generator quotes identifiers.
		boolean useQuote = SQLExplorerPlugin.getDefault().getPreferenceStore()
				.getBoolean("quotenames");
		String dropDdl = null;
		Statement stmt = null;
		try {
			DDLGenerator ddlGenerator = new DDLGenerator(table, connection,
					useQuote);
			dropDdl = ddlGenerator.generateDropTable();

			// Add DDL to history
			SQLExplorerPlugin.getDefault().addSQLtoHistory(dropDdl);

			// The statement was added to history before this point, so it stays recorded even if
			// execute fails.
			stmt = connection.createStatement();
			stmt.execute(dropDdl);
		} catch (Exception e) {
			// The exception message is the DDL text, when generated, followed by the error message.
			DDLException ddlException = new DDLException(dropDdl == null ? e
					.getMessage() : dropDdl + ": " + e.getMessage());
			ddlException.initCause(e);
			throw ddlException;
		} finally {
			// Closing is best effort; a close failure is swallowed so it cannot replace the drop's
			// own result or exception.
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					// ignore
				}
		}
	}

	/**
	 * The table's parent must be a TableObjectTypeNode. Its details are reloaded first, then the
	 * tree viewer of the view given to the constructor is refreshed.
	 */
	private void refresh(TableNode tableNode) {
		TableObjectTypeNode parent = (TableObjectTypeNode) tableNode
				.getParent();
		parent.refreshDetails();

		view.getTreeViewer().refresh();
	}

	private Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Returns true when DatabaseMetaData.getExportedKeys reports at least one row, meaning some
	 * foreign key references this table's primary key. A SQLException is logged as a warning and
	 * also yields true, so a failed check blocks the drop instead of allowing it.
	 */
	private boolean checkForKeys(TableNode tableNode) {
		String catalog = tableNode.getTableInfo().getCatalogName();
		String schema = tableNode.getTableInfo().getSchemaName();
		String name = tableNode.getTableInfo().getSimpleName();

		Connection connection = sessionNode.getConnection()
				.getConnection();
		ResultSet rs = null;
		try {
			rs = connection.getMetaData().getExportedKeys(catalog, schema,
					name);
			if (rs.next())
				return true;

			try {
				rs.close();
			} catch (SQLException e) {
				// Ignore
			}
		} catch (SQLException e) {
			String errorMessage = Messages.DropTableAction_error_checking_keys;
			IStatus status = new Status(IStatus.WARNING,
					"com.privavik.eclipse.sqlexplorer", 0, errorMessage, e);
			SQLExplorerPlugin.getDefault().getLog().log(status);

			return true;
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
		}
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return _image;
	}

	/**
	 * Uses the workbench's shared delete-tool image. It is initialised when the action is
	 * constructed, so a running workbench is required then.
	 */
	private ImageDescriptor _image = PlatformUI.getWorkbench()
			.getSharedImages().getImageDescriptor("IMG_TOOL_DELETE");

}
