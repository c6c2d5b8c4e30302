package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

/**
 * Opens the selected session's connection again (asking for the password when the profile does not keep it).
 */
public class ReconnectConnection extends Action implements ISessionTreeAction {

	private SessionTreeNode _sessionNode;

	public void init(IViewPart viewPart) {
	}

	public void run(IAction action) {
		run();
	}

	public void run() {
		if (_sessionNode != null) {
			try {
				SQLExplorerUtil.reconnnect(_sessionNode, true);
			} catch (Exception e) {
				SQLExplorerPlugin.error(Messages.SQLExplorerUtil_error_cannot_restore_connection, e);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			_sessionNode = obj instanceof SessionTreeNode ? (SessionTreeNode) obj : null;
			action.setEnabled(_sessionNode != null);
		}
	}

	public String getText() {
		return Messages.ReconnectConnection_text;
	}

	public String getToolTipText() {
		return Messages.ReconnectConnection_text;
	}
}
