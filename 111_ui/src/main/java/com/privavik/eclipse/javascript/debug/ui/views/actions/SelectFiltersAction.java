/*
 * Opens the common navigator's filter selection dialog for the given viewer, so the user can
 * switch the view's content filters on or off.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.internal.navigator.filters.CommonFilterSelectionDialog;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Class implementing the Script Explorer command Select Filters action.
 */
public class SelectFiltersAction extends Action {

	private CommonViewer commonViewer;

	public SelectFiltersAction(CommonViewer commonViewer) {
		super("Customize View...");
		this.setToolTipText("Select and deselect filters to apply to the content in the tree");
		this.setImageDescriptor(JSDebugUI.imageDescriptorFromPlugin("com.privavik.eclipse.javascript.debug.ui", "icons/obj16/filter_ps.gif"));
		this.commonViewer = commonViewer;
	}

	public void run() {
		// Uses the navigator's internal dialog class and builds a new dialog on each run.
		CommonFilterSelectionDialog filterSelectionDialog = new CommonFilterSelectionDialog(commonViewer);
		filterSelectionDialog.open();
	}
}
