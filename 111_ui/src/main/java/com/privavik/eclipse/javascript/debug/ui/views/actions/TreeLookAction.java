/*
 * Radio action that switches the script explorer to its hierarchical layout by passing true as the
 * tree-look flag.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptExplorerContentProvider;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Class implementing the script explorer command Tree Look action.
 */
public class TreeLookAction extends ToggleLookAction {
	
	/**
	 * Only the label, the flag and the tree-mode icon differ from the plain-look sibling.
	 */
	public TreeLookAction(TreeViewer viewer, ScriptExplorerContentProvider contentProvider) {
		super("Tree Look", viewer, contentProvider, true);
		this.setImageDescriptor(JSDebugUI.imageDescriptorFromPlugin("com.privavik.eclipse.javascript.debug.ui", "icons/obj16/tree_mode.png"));
	}
}
