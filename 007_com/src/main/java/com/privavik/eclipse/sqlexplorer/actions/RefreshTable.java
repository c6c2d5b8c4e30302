package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.views.DatabaseView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Forgets what was read of the table (its columns and details), so the tree and the detail view
 * read it from the database again.
 */
public class RefreshTable extends Action {

	private final DatabaseView _view;
	private final TableNode _node;

	public RefreshTable(DatabaseView view, TableNode node) {
		super(Messages.RefreshTable_text, ImageDescriptor.createFromURL(SQLExplorerImages.getRefreshIcon()));
		_view = view;
		_node = node;
	}

	public void run() {
		_node.refreshDetails();
		_view.getTreeViewer().refresh(_node);
	}
}
