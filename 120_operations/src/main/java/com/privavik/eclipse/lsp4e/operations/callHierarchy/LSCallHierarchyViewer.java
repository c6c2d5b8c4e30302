package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * The upper tree of the call hierarchy view: the prepared roots, each expanding to its callers or
 * callees as the content provider fetches them.
 */
class LSCallHierarchyViewer extends TreeViewer {

	private final LSCallHierarchyView part;
	private final LSCallHierarchyContentProvider contentProvider;

	LSCallHierarchyViewer(Composite parent, LSCallHierarchyView part) {
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		this.part = part;
		// Hash lookup lets the deferred wrapper, which equals its element, find the element's item.
		setUseHashlookup(true);
		setAutoExpandLevel(2);
		contentProvider = new LSCallHierarchyContentProvider(part);
		setContentProvider(contentProvider);
		setLabelProvider(new DelegatingStyledCellLabelProvider(new LSCallHierarchyLabelProvider()));
		clearViewer();
	}

	void setCallHierarchyElements(LSCallHierarchyElement[] roots) {
		setInput(new LSCallHierarchyTreeRoot(roots));
	}

	void initContextMenu(IMenuListener menuListener, IWorkbenchPartSite site, ISelectionProvider selectionProvider) {
		MenuManager menuManager = new MenuManager();
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(menuListener);
		Menu menu = menuManager.createContextMenu(getTree());
		getTree().setMenu(menu);
		site.registerContextMenu(menuManager, selectionProvider);
	}

	void clearViewer() {
		setInput(LSCallHierarchyTreeRoot.EMPTY_ROOT);
	}

	void cancelJobs() {
		contentProvider.cancelJobs(part.getCurrentRoots());
	}
}
