/*
 * Object contribution action that searches on the active part's current selection. The workbench
 * reports the part through setActivePart before run. run then reads the selection from that part's
 * site selection provider, not from selectionChanged, which ignores its argument, and passes both
 * to SearchUtil.doSearch.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.command;

import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.SearchUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SearchAction implements IObjectActionDelegate {

	private IWorkbenchPart targetPart;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		//just delegate it to SearchUtil
		SearchUtil.doSearch(targetPart, targetPart.getSite().getSelectionProvider().getSelection());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Kept for run, which dereferences it, so it must be set before the action runs.
		this.targetPart = targetPart;
	}

}
