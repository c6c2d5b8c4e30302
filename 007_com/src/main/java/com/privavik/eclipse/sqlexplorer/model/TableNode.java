package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.IActivablePanel;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.views.DetailManager;
import com.privavik.eclipse.sqlexplorer.views.IDetailProvider;
import com.privavik.eclipse.sqlexplorer.views.SqlTableModel;
import com.privavik.eclipse.sqlexplorer.views.details.FKDetail;
import com.privavik.eclipse.sqlexplorer.views.details.IndexDetail;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;
import net.sourceforge.dorlaria.fw.sql.ResultSetReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A table, view or other object that the metadata lists as a table. Its children are its
 * columns (the primary key's as KeyColumnNode); its details are the column metadata, the foreign
 * keys, the indexes and the panels that contributions add.
 */
public class TableNode implements IDatabaseModelElement, IDetailProvider {

	private final IDatabaseModelElement _parent;

	private final ITableInfo _info;

	private final SessionTreeNode _session;

	private Object[] _children;

	public TableNode(IDatabaseModelElement parent, ITableInfo info, SessionTreeNode session) {
		_parent = parent;
		_info = info;
		_session = session;
	}

	public ITableInfo getTableInfo() {
		return _info;
	}

	public boolean isTable() {
		return "TABLE".equalsIgnoreCase(_info.getType()); //$NON-NLS-1$
	}

	public boolean isView() {
		return "VIEW".equalsIgnoreCase(_info.getType()); //$NON-NLS-1$
	}

	public synchronized Object[] getChildren() {
		if (_children == null) {
			List nodes = new ArrayList();
			try {
				Set keys = new HashSet();
				ResultSet pk = getPK();
				try {
					while (pk.next())
						keys.add(pk.getString("COLUMN_NAME")); //$NON-NLS-1$
				} finally {
					pk.close();
				}
				ResultSet columns = getColumns();
				try {
					while (columns.next()) {
						String column = columns.getString("COLUMN_NAME"); //$NON-NLS-1$
						nodes.add(keys.contains(column) ? new KeyColumnNode(this, column)
								: new ColumnNode(this, column));
					}
				} finally {
					columns.close();
				}
			} catch (SQLException e) {
				SQLExplorerPlugin.error(Messages.format(
						Messages.AbstractSchemaCatalogNode_error_retrieving_table, _info.getQualifiedName()), e);
			}
			_children = nodes.toArray();
		}
		return _children;
	}

	/** The columns of this table, in their order (the metadata's columns; the caller closes it). */
	public ResultSet getColumns() throws SQLException {
		return metaData().getColumns(_info.getCatalogName(), _info.getSchemaName(),
				_info.getSimpleName(), "%"); //$NON-NLS-1$
	}

	/** The primary key's columns (the metadata's primary key; the caller closes it). */
	public ResultSet getPK() throws SQLException {
		return metaData().getPrimaryKeys(_info.getCatalogName(), _info.getSchemaName(),
				_info.getSimpleName());
	}

	/** The foreign keys of this table (the metadata's imported keys; the caller closes it). */
	public ResultSet getFK() throws SQLException {
		return metaData().getImportedKeys(_info.getCatalogName(), _info.getSchemaName(),
				_info.getSimpleName());
	}

	/** The foreign keys of other tables that point at this one (the caller closes it). */
	public ResultSet getExportedKeys() throws SQLException {
		return metaData().getExportedKeys(_info.getCatalogName(), _info.getSchemaName(),
				_info.getSimpleName());
	}

	/** The index columns of this table (the caller closes it). */
	public ResultSet getIndexes() throws SQLException {
		return metaData().getIndexInfo(_info.getCatalogName(), _info.getSchemaName(),
				_info.getSimpleName(), false, true);
	}

	private DatabaseMetaData metaData() throws SQLException {
		return _session.getConnection().getConnection().getMetaData();
	}

	/** Forgets the columns; they are read again when next shown. */
	public synchronized void refreshDetails() {
		_children = null;
	}

	/**
	 * A tab with the column metadata, then a tab for each panel that contributions add for this
	 * table.
	 */
	public Composite getComposite(DetailManager manager) {
		CTabFolder folder = new CTabFolder(manager.getComposite(), SWT.BOTTOM);
		CTabItem columns = new CTabItem(folder, SWT.NONE);
		columns.setText(Messages.DetailManager_columns_text);
		columns.setToolTipText(Messages.DetailManager_columns_tooltip);
		try {
			ResultSet rs = metaData().getColumns(_info.getCatalogName(), _info.getSchemaName(),
					_info.getSimpleName(), "%"); //$NON-NLS-1$
			try {
				SqlTableModel model = new SqlTableModel(new ResultSetReader(rs), rs.getMetaData(),
						_session.getConnection(), null);
				columns.setControl(model.createTable(folder));
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.format(
					Messages.AbstractSchemaCatalogNode_error_retrieving_table, _info.getQualifiedName()), e);
		}
		CTabItem keys = new CTabItem(folder, SWT.NONE);
		keys.setText(Messages.DetailManager_foreign_key_text);
		keys.setToolTipText(Messages.DetailManager_foreign_key_tooltip);
		FKDetail fkDetail = new FKDetail(folder);
		fkDetail.setNode(this);
		fkDetail.activate();
		keys.setControl(fkDetail.getControl());
		CTabItem indexes = new CTabItem(folder, SWT.NONE);
		indexes.setText(Messages.DetailManager_indexes_text);
		indexes.setToolTipText(Messages.DetailManager_indexes_tooltip);
		IndexDetail indexDetail = new IndexDetail(folder);
		indexDetail.setNode(this);
		indexDetail.activate();
		indexes.setControl(indexDetail.getControl());
		ContributionManager contributions = SQLExplorerPlugin.getDefault().getExtensionManager();
		IActivablePanel[] panels = contributions == null ? null
				: contributions.getTableViewPanels(_session, this);
		for (int i = 0; panels != null && i < panels.length; i++) {
			CTabItem item = new CTabItem(folder, SWT.NONE);
			item.setText(panels[i].getText());
			Control control = panels[i].create(_session, this, folder);
			item.setControl(control);
			panels[i].activate();
		}
		folder.setSelection(0);
		return folder;
	}

	public Object getParent() {
		return _parent;
	}

	/** The catalog or schema node above this table (null: none). */
	public IDatabaseModelElement getSchemaOrCatalog() {
		Object node = _parent;
		while (node instanceof IDatabaseModelElement && !(node instanceof AbstractSchemaCatalogNode))
			node = ((IDatabaseModelElement) node).getParent();
		return node instanceof AbstractSchemaCatalogNode ? (IDatabaseModelElement) node : null;
	}

	public ISession getSessionNode() {
		return _session;
	}

	public String toString() {
		return _info.getSimpleName();
	}
}
