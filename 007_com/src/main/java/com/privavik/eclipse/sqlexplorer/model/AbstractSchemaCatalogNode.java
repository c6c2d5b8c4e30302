package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A catalog or schema. Its children are one node per table type that the database reports
 * (TABLE, VIEW, ...), then the nodes that contributions add. Read once, until refreshed.
 */
public abstract class AbstractSchemaCatalogNode implements IDatabaseModelElement {

	private final String _name;

	private final IDatabaseModelElement _parent;

	private final SessionTreeNode _session;

	private final ContributionManager _pluginManager;

	private Object[] _children;

	public AbstractSchemaCatalogNode(String name, IDatabaseModelElement parent,
			SessionTreeNode session, ContributionManager pluginManager) {
		_name = name;
		_parent = parent;
		_session = session;
		_pluginManager = pluginManager;
	}

	/** The nodes that contributions add below this one. */
	protected abstract IDatabaseModelElement[] getContributedTableTypes();

	/** The catalog that tables are read from (null: none). */
	protected abstract String getCatalogName();

	/** The schema pattern that tables are read with (null: any). */
	protected abstract String getSchemaPattern();

	public synchronized Object[] getChildren() {
		if (_children == null) {
			_children = loadChildren().toArray();
		}
		return _children;
	}

	/** Forgets the children; the next getChildren reads them again. */
	public synchronized void refresh() {
		_children = null;
	}

	protected List loadChildren() {
		List list = new ArrayList();
		try {
			String[] types = _session.getConnection().getSQLMetaData().getTableTypes();
			for (int i = 0; i < types.length; i++) {
				list.add(new TableObjectTypeNode(this, types[i], _session));
			}
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.format(
					Messages.AbstractSchemaCatalogNode_Error_retreiving_table_types_for, _name), e);
		}
		if (_pluginManager != null) {
			list.addAll(Arrays.asList(getContributedTableTypes()));
		}
		return list;
	}

	public String getName() {
		return _name;
	}

	public Object getParent() {
		return _parent;
	}

	public SessionTreeNode getSession() {
		return _session;
	}

	public ISession getSessionNode() {
		return _session;
	}

	public ContributionManager getPluginManager() {
		return _pluginManager;
	}

	public String toString() {
		return _name;
	}
}
