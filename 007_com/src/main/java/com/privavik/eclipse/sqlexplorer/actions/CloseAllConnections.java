/*
 * Closes every session under the root session node, either with a root passed in directly or as a
 * view action delegate. As a delegate, selectionChanged re-reads the root from the plugin's
 * session tree model and enables the action only when that root has at least one child. run then
 * asks the root to close all its connections.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.RootSessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class CloseAllConnections extends Action implements IViewActionDelegate {
	
	private final static String CLOSE_ALL_TEXT = Messages.CloseAllConnections_text;

	private static final ImageDescriptor CLOSE_ALL_IMAGE= ImageDescriptor.createFromURL(
			SQLExplorerImages.getCloseAllConnectionsIcon());
	
	
	/**
	 * Null until the first constructor or selectionChanged sets it; while it is null, run does
	 * nothing.
	 */
	private RootSessionTreeNode _rootSessionNode;
	
	public CloseAllConnections(RootSessionTreeNode treeNode) {
		_rootSessionNode = treeNode;
	}
	public CloseAllConnections() {
	}

	public void init(IViewPart view) {
	}

	public void run(IAction action) {
		run();		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// The selection itself is ignored: a root with zero children (or none) disables the
		// action, and one or more children enable it.
		SessionTreeModel sessionModel = SQLExplorerPlugin.getDefault().getSessionTreeModel();
		_rootSessionNode = sessionModel.getRoot();
		action.setEnabled( _rootSessionNode != null && _rootSessionNode.getChildren()!=null && _rootSessionNode.getChildren().length>0);
	}

	/**
	 * The text and image getters return constants, so setter calls on this action do not change
	 * what they report.
	 */
	public String getText(){
		return CLOSE_ALL_TEXT;
	}
	
	public String getToolTipText() {
		return CLOSE_ALL_TEXT;
	}

	public void run() {
		if (_rootSessionNode != null)
			_rootSessionNode.closeAllConnections();
	}
	public ImageDescriptor getImageDescriptor() {
		return CLOSE_ALL_IMAGE;
	}
	
	public ImageDescriptor getHoverImageDescriptor() {
		return CLOSE_ALL_IMAGE;
	}

}
