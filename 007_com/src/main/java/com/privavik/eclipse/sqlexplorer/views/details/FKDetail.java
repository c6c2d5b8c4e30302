package com.privavik.eclipse.sqlexplorer.views.details;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.DropFKAction;
import com.privavik.eclipse.sqlexplorer.actions.EditFKAction;
import com.privavik.eclipse.sqlexplorer.actions.GenerateFKDDLAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * The foreign keys of a table, each with its column pairs, read again on every activate; the
 * context menu edits or drops a key, or writes its DDL into a SQL editor.
 */
public class FKDetail implements IDetailLogDisplay {

	private final Composite _composite;

	private final TreeViewer _viewer;

	private final Label _message;

	private TableNode _node;

	public FKDetail(Composite parent) {
		_composite = new Composite(parent, SWT.NONE);
		_composite.setLayout(new GridLayout(1, false));
		_viewer = new TreeViewer(_composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		Tree tree = _viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		String[] headers = { Messages.FKDetail_column_foreign_key, Messages.FKDetail_column_order,
				Messages.FKDetail_column_table_name, Messages.FKDetail_column_primary_key,
				Messages.FKDetail_column_on_update, Messages.FKDetail_column_on_delete };
		for (int i = 0; i < headers.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setText(headers[i]);
			column.setWidth(i == 1 ? 50 : 130);
		}
		_viewer.setContentProvider(new FKDetailContentProvider());
		_message = new Label(_composite, SWT.NONE);
		_message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				Object selected = ((IStructuredSelection) _viewer.getSelection()).getFirstElement();
				if (selected instanceof FKDetailRow) {
					FKDetailRow row = (FKDetailRow) selected;
					manager.add(new EditFKAction(row, _node, FKDetail.this));
					manager.add(new DropFKAction(row, _node, FKDetail.this));
					manager.add(new GenerateFKDDLAction(row, _node, FKDetail.this));
				}
			}
		});
		tree.setMenu(menu.createContextMenu(tree));
	}

	public Control getControl() {
		return _composite;
	}

	public void setNode(TableNode node) {
		_node = node;
	}

	/** Reads the table's foreign keys again and shows them. */
	public void activate() {
		setMessage(""); //$NON-NLS-1$
		ResultSet rs = null;
		try {
			rs = _node.getFK();
			FKDetailTableModel model = new FKDetailTableModel(rs, _node, this);
			_viewer.setLabelProvider(new FKDetailLabelProvider(model));
			_viewer.setInput(model);
			_viewer.expandAll();
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.FKDetail_error_activating_FK_view, e);
			setMessage(e.getMessage());
		}
	}

	public void setMessage(String message) {
		_message.setText(message == null ? "" : message); //$NON-NLS-1$
	}
}
