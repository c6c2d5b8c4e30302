/*
 * Wraps a single NewColumnWizardPage in a wizard for one column of an METable. addPages builds the
 * page from the session, the table, the optional existing column and the caller's type map. On
 * finish, the page's column is passed to table.addColumn, and the Finish button follows whether
 * the page is complete.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.edittable.MEColumn;
import com.privavik.eclipse.sqlexplorer.edittable.METable;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class NewColumnWizard extends NewCoreWizard {
	private SessionTreeNode sessionNode;
	private NewColumnWizardPage page;
	private METable table;
	private MEColumn column;
	private Map typesMap;
	
	public NewColumnWizard(SessionTreeNode sessionNode,
	                           METable table,
	                           MEColumn column, Map typesMap) {
		this.sessionNode = sessionNode;
		this.column = column;
		this.table = table;
		this.typesMap = typesMap;
		setWindowTitle(Messages.NewColumnWizard_title);
	}
	
	public void addPages() {
		super.addPages();
		page = new NewColumnWizardPage(
				sessionNode,
				table, 
				column,
				typesMap
				);
		addPage(page);
	}

	protected void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		// The same call is made whether the wizard was opened for a new column or with an existing
		// one.
		table.addColumn(page.getColumn());
	}
	
	public boolean canFinish() {
		// page is set only in addPages, so this relies on the wizard framework calling addPages
		// before canFinish.
		return page.isPageComplete();
	}
}
