package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

/**
 * Rolls back the selected session's transaction (enabled only when it does not commit automatically).
 */
public class Rollback extends Action implements ISessionTreeAction {

	private SessionTreeNode _sessionNode;

	public void init(IViewPart viewPart) {
	}

	public void run(IAction action) {
		run();
	}

	public void run() {
		if (_sessionNode != null) {
			_sessionNode.rollback();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			_sessionNode = obj instanceof SessionTreeNode && !((SessionTreeNode) obj).isAutoCommitMode() ? (SessionTreeNode) obj : null;
			action.setEnabled(_sessionNode != null);
		}
	}

	public String getText() {
		return Messages.Rollback_text;
	}

	public String getToolTipText() {
		return Messages.Rollback_text;
	}
}
