package com.privavik.eclipse.sqlexplorer.views.details;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.DropIndexAction;
import com.privavik.eclipse.sqlexplorer.actions.EditIndexAction;
import com.privavik.eclipse.sqlexplorer.actions.GenerateIndexDDLAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The indexes of a table, one row per indexed column, read again on every activate; the context
 * menu edits or drops an index, or writes its DDL into a SQL editor.
 */
public class IndexDetail {

	private final Composite _composite;

	private final TableViewer _viewer;

	private final Label _message;

	private TableNode _node;

	public IndexDetail(Composite parent) {
		_composite = new Composite(parent, SWT.NONE);
		_composite.setLayout(new GridLayout(1, false));
		_viewer = new TableViewer(_composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		Table table = _viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		String[] headers = { Messages.IndexDetail_column_index_name, Messages.IndexDetail_column_unique,
				Messages.IndexDetail_column_index_qualifier, Messages.IndexDetail_column_type,
				Messages.IndexDetail_column_order, Messages.DetailManager_columns_text, Messages.IndexDetail_column_asc_or_desc };
		for (int i = 0; i < headers.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(headers[i]);
			column.setWidth(110);
		}
		_viewer.setContentProvider(new ArrayContentProvider());
		_viewer.setLabelProvider(new RowLabelProvider());
		_message = new Label(_composite, SWT.NONE);
		_message.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				Object selected = ((IStructuredSelection) _viewer.getSelection()).getFirstElement();
				if (selected instanceof IndexDetailRow && ((IndexDetailRow) selected).getName() != null) {
					IndexDetailRow row = (IndexDetailRow) selected;
					manager.add(new EditIndexAction(row, _node, IndexDetail.this));
					manager.add(new DropIndexAction(row, _node, IndexDetail.this));
					manager.add(new GenerateIndexDDLAction(row, _node, IndexDetail.this));
				}
			}
		});
		table.setMenu(menu.createContextMenu(table));
	}

	public Control getControl() {
		return _composite;
	}

	public void setNode(TableNode node) {
		_node = node;
	}

	/** Reads the table's indexes again and shows them. */
	public void activate() {
		_message.setText(""); //$NON-NLS-1$
		List rows = new ArrayList();
		try {
			ResultSet rs = _node.getIndexes();
			try {
				while (rs.next()) {
					rows.add(new IndexDetailRow(rs));
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.IndexDetail_error_activating_index_detail_view, e);
			_message.setText(String.valueOf(e.getMessage()));
		}
		_viewer.setInput(rows.toArray());
	}

	private static class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Object value = ((IndexDetailRow) element).getValue(columnIndex);
			return value == null ? "" : value.toString(); //$NON-NLS-1$
		}
	}
}
