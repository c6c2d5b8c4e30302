package com.privavik.eclipse.javascript.tern.outline;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.jsdt.ui.actions.CustomFiltersActionGroup;

/**
 * The user filters of the JavaScript quick outline, kept under the quick outline's id.
 */
public class QuickOutlineFiltersActionGroup extends CustomFiltersActionGroup {

	public QuickOutlineFiltersActionGroup(String ownerId, TreeViewer viewer) {
		super(ownerId, viewer);
	}
}
