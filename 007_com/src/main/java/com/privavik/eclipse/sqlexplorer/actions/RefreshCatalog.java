package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Reads the children of the node from the database again and shows them in the tree.
 */
public class RefreshCatalog extends Action {

	private final CatalogNode _node;

	private final TreeViewer _viewer;

	public RefreshCatalog(CatalogNode node, TreeViewer viewer) {
		super(Messages.RefreshCatalog_text, ImageDescriptor.createFromURL(SQLExplorerImages.getRefreshIcon()));
		_node = node;
		_viewer = viewer;
	}

	public void run() {
		_node.refresh();
		_viewer.refresh(_node);
	}
}
