/*
 * Runs the working-set assignment action on the current selection of the active Common Navigator
 * view. One action instance is cached per handler and reused until the active part's site changes.
 */
package com.privavik.eclipse.meexplorer.jdt.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonNavigator;

public class AssignWorkingSetCommandHandler extends AbstractHandler {

	private MEConfigureWorkingSetAssignmentAction configureWorkingSetAction;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart currentView = HandlerUtil.getActivePart(event);
		if (currentView instanceof CommonNavigator) {
			// The cached action is bound to a site, so it is rebuilt whenever a different
			// navigator view is active.
			if (configureWorkingSetAction == null
					|| !configureWorkingSetAction.getSite().equals(
							currentView.getSite())) {
				configureWorkingSetAction = new MEConfigureWorkingSetAssignmentAction(
						currentView.getSite());
			}
			// The cast assumes the common viewer always reports an IStructuredSelection.
			IStructuredSelection selection = (IStructuredSelection) ((CommonNavigator) currentView)
					.getCommonViewer().getSelection();
			configureWorkingSetAction.run(selection);
		}
		// Parts that are not a CommonNavigator are ignored, and the command always returns null.
		return null;
	}
}
