package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

/**
 * Creates a .sql file in the workspace and opens it in the SQL editor.
 */
public class NewSQLEditorPage extends WizardNewFileCreationPage {

	private final IWorkbench _workbench;

	public NewSQLEditorPage(IWorkbench workbench, IStructuredSelection selection) {
		super(Messages.NewSQLEditorPage_page_name, selection);
		_workbench = workbench;
		setTitle(Messages.NewSQLEditorPage_title);
		setDescription(Messages.NewSQLEditorPage_description);
		setFileExtension("sql"); //$NON-NLS-1$
	}

	public boolean performFinish() {
		IFile file = createNewFile();
		if (file == null) {
			return false;
		}
		IWorkbenchPage page = _workbench.getActiveWorkbenchWindow().getActivePage();
		try {
			IDE.openEditor(page, file, "com.privavik.eclipse.sqlexplorer.editors.SQLEditor"); //$NON-NLS-1$
		} catch (PartInitException e) {
			SQLExplorerPlugin.error(Messages.NewSQLEditor_error_creating_sql_editor, e);
		}
		return true;
	}
}
