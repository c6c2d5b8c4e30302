/*
 * Session tree action that calls commit on the selected session. selectionChanged keeps the first
 * selected element only when it is a SessionTreeNode with auto-commit off, and enables the action
 * just in that case. run commits that node, or does nothing when none is held.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

public class Commit extends Action implements ISessionTreeAction {
	private static final ImageDescriptor COMMIT_IMAGE = ImageDescriptor.createFromURL(SQLExplorerImages.getCommitIcon());

	private final static String COMMIT_TEXT = Messages.Commit_text;
	
	/**
	 * Non-null only for a session whose auto-commit mode is off; null makes run a no-op.
	 */
	private SessionTreeNode _sessionNode;

	public void init(IViewPart viewPart) {
	}

	public void run(IAction action) {
		run();
	}
	
	public void run() {
		if (_sessionNode != null)
			_sessionNode.commit();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured leaves both the held node and the enabled state as
		// they were.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			Object obj = iss.getFirstElement();
			if (obj instanceof SessionTreeNode) {
				SessionTreeNode stn = (SessionTreeNode) obj;
				// A session in auto-commit mode disables the action and clears the held node, the
				// same as a non-session selection.
				if (!stn.isAutoCommitMode()) {
					_sessionNode = stn;
					action.setEnabled(true);
				}
				else {
					action.setEnabled(false);
					_sessionNode = null;
				}
			}
			else {
				action.setEnabled(false);
				_sessionNode = null;
			}
		}
	}

	public String getText(){
		return COMMIT_TEXT;
	}
	
	public String getToolTipText(){
	
		return COMMIT_TEXT;
	}

	public ImageDescriptor getImageDescriptor() {
		return COMMIT_IMAGE;
	}
	
	public ImageDescriptor getHoverImageDescriptor() {
		return COMMIT_IMAGE;
	}

}
