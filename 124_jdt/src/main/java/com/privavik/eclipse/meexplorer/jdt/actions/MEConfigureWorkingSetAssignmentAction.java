package com.privavik.eclipse.meexplorer.jdt.actions;

import org.eclipse.jdt.internal.ui.workingsets.ConfigureWorkingSetAssignementAction;
import org.eclipse.jdt.ui.actions.SelectionDispatchAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Assigns the selected elements of a view to working sets, through the Java tools' own assignment
 * dialog, for the view of the given site.
 */
@SuppressWarnings("restriction")
public class MEConfigureWorkingSetAssignmentAction extends SelectionDispatchAction {

	private final ConfigureWorkingSetAssignementAction delegate;

	public MEConfigureWorkingSetAssignmentAction(IWorkbenchSite site) {
		super(site);
		delegate = new ConfigureWorkingSetAssignementAction(site);
		setText(delegate.getText());
	}

	/**
	 * Opens the dialog for the selection's elements; a selection the dialog cannot assign (empty,
	 * or holding no resource or Java element) is ignored.
	 */
	@Override
	public void run(IStructuredSelection selection) {
		delegate.selectionChanged(selection);
		if (delegate.isEnabled())
			delegate.run(selection);
	}
}
