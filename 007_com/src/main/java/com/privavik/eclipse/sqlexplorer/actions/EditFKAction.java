/*
 * Opens the foreign key wizard for one row of a table's foreign key detail view. run rejects rows
 * without a usable key name, then loads the key's definition through TableEditUtil over the
 * session connection. A failed lookup or an empty result shows an error; otherwise FKWizard opens
 * modally. Afterwards the detail view is pointed at the table again and reactivated so it shows
 * the current keys.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.edittable.MEImportedKey;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetail;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetailRow;
import com.privavik.eclipse.sqlexplorer.wizards.FKWizard;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditFKAction extends Action {
	private FKDetailRow fkRow;

	private TableNode node;

	public EditFKAction(FKDetailRow row, TableNode node, FKDetail detail) {
		fkRow = row;
		this.node = node;
		this.detail = detail;
	}

	public String getText() {
		return Messages.EditFKAction_text;
	}

	public void run() {
		vU.A__111164asdfae2342fa(true);
		// An empty name and the literal "<NULL>" both count as a key without a name, which cannot
		// be looked up, so only an error dialog is shown.
		if (Util.isNullOrEmpty(fkRow.getName()) || "<NULL>".equals(fkRow.getName())) {
			MessageDialog.openError(getShell(),
					Messages.EditFKAction_error_foreign_key_title,
					Messages.EditFKAction_error_foreign_key_message);
			return;
		}

		SessionTreeNode sessionNode = (SessionTreeNode) node.getSessionNode();
		Connection connection = sessionNode.getConnection()
				.getConnection();
		MEImportedKey importedKey = null;
		try {
			// Catalog and schema come from the row, while the table name comes from the node's
			// table info.
			importedKey = TableEditUtil.getMEImportedKeys(connection,
					fkRow.getCatalog(), fkRow.getSchema(), node.getTableInfo()
							.getSimpleName(), fkRow.getName());
		} catch (SQLException e) {
			showError(e);
			return;
		}

		/*
		 * The foreign key being edited was not found.
		 */
		if (importedKey == null) {
			// A null exception opens the same connection error dialog with no cause attached and
			// skips the stack trace.
			showError(null);
			return;
		}

		WizardDialog dialog = new WizardDialog(getShell(), new FKWizard(
				sessionNode, node, importedKey));
		dialog.open();

		// Runs once the modal wizard closes, whether it finished or was cancelled, so the detail
		// rows are rebuilt for the table.
		detail.setNode(node);
		detail.activate();
	}

	/**
	 * Builds an ERROR status under the plugin id, with e as its cause when present, and opens it
	 * in an ErrorDialog on the active window's shell.
	 */
	private void showError(SQLException e) {
		String title = Messages.EditFKAction_error_connection_title;
		String message = Messages.EditFKAction_error_connection_message;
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
	private FKDetail detail;

}
