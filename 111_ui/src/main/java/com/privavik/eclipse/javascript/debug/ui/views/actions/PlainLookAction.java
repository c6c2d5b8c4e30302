/*
 * Radio action that switches the script explorer to its flat layout by passing false as the
 * tree-look flag.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptExplorerContentProvider;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * Class implementing the script explorer command Plain Look action.
 */
public class PlainLookAction extends ToggleLookAction {
	/**
	 * Only the label, the flag and the plain-mode icon differ from the tree-look sibling.
	 */
	public PlainLookAction(TreeViewer viewer, ScriptExplorerContentProvider contentProvider) {
		super("Plain Look", viewer, contentProvider, false);
		this.setImageDescriptor(JSDebugUI.imageDescriptorFromPlugin("com.privavik.eclipse.javascript.debug.ui", "icons/obj16/plain_mode.png"));
	}
}
