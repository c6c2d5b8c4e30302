/*
 * Radio-style action that sets the content provider's layout flag and refreshes the viewer so the
 * tree is rebuilt in that layout. Subclasses fix the flag: true for the tree look and false for
 * the plain look.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.ui.views.ScriptExplorerContentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Class implementing the Script Explorer command Toggle Look action.
 */
public class ToggleLookAction extends Action implements ActionFactory.IWorkbenchAction {

	private TreeViewer viewer;
	/**
	 * Fixed at construction, so run always applies the same value; the layout changes by choosing
	 * between sibling actions.
	 */
	private boolean isTreeLook;
	private ScriptExplorerContentProvider contentProvider;

	public ToggleLookAction(String actionName, TreeViewer viewer, ScriptExplorerContentProvider contentProvider, boolean isTreeLook) {
		super(actionName, AS_RADIO_BUTTON);
		this.viewer = viewer;
		this.contentProvider = contentProvider;
		this.isTreeLook = isTreeLook;
	}

	public void run() {
		contentProvider.setTreeLook(isTreeLook);
		viewer.refresh();
	}

	/**
	 * Nothing to release; the method exists because IWorkbenchAction requires it.
	 */
	public void dispose() {
	}
}
