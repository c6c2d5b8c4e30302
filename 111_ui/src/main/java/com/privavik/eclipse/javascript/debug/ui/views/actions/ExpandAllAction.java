/*
 * Toolbar action that expands every node of the navigator viewer it was given; it does nothing
 * when constructed with a null viewer.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Class implementing the Expand All action.
 * 
 */
public class ExpandAllAction extends Action {

	private final CommonViewer commonViewer;

	public ExpandAllAction(CommonViewer viewer) {
		super("Expand all");
		this.setToolTipText("Expand all");
		this.setImageDescriptor(
		  JSDebugUI.imageDescriptorFromPlugin("com.privavik.eclipse.javascript.debug.ui", "icons/obj16/expandall.png"));
		commonViewer = viewer;
	}

	/**
	 * Expansion covers the whole tree, not just the selection.
	 */
	public void run() {
		if (commonViewer != null) {
			commonViewer.expandAll();
		}
	}
}
