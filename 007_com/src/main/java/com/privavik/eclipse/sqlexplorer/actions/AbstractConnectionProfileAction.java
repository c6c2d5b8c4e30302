/*
 * Base for database-view actions that work on a selected connection profile. Running the action
 * calls preRunValidate and then basicRun, which by default falls through to the JFace run().
 * Subclasses override basicRun and use _view and _selection. While requiresSelection returns true,
 * the action is enabled only when the first selected element is an IConnectionProfile.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public abstract class AbstractConnectionProfileAction extends LicenseValidatingAction implements IViewActionDelegate, ISessionTreeAction {
	/**
	 * Set by the constructor, or replaced by init when the action is contributed as a view
	 * delegate.
	 */
	protected DatabaseView _view;
	/**
	 * Holds the selection only while its first element is a profile; it is null after a
	 * non-profile selection.
	 */
	protected IStructuredSelection _selection;
	
	public AbstractConnectionProfileAction(DatabaseView view, String text, ImageDescriptor image) {
		super(text, image);
		_view = view;
		setToolTipText(text);
		setHoverImageDescriptor(image);
	}

	public void init(IViewPart view) {
		_view = (DatabaseView) view;
	}
	
	public void run(IAction action) {
		preRunValidate();
		basicRun();
	}

	public void basicRun() {
		run();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		// Overriding requiresSelection to return false leaves both the enabled state and
		// _selection untouched on every change.
		if (!requiresSelection())
			return;
		
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			if (iss.getFirstElement() instanceof IConnectionProfile) {
				_selection = iss;
				action.setEnabled(true);
			}
			else {
				action.setEnabled(false);
				_selection = null;
			}
		}		
	}

	protected boolean requiresSelection() {
		return true;
	}

}
