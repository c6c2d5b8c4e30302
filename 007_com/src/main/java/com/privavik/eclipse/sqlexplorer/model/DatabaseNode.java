package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The root of a session's database tree. Its children are the catalogs where the database keeps
 * tables in catalogs, else the schemas that the profile lets show, else the object types of the
 * whole database; then the nodes that contributions add to the root. Read once, until refreshed.
 */
public class DatabaseNode implements IDatabaseModelElement {

	private final DatabaseModel _model;

	private final SessionTreeNode _session;

	private Object[] _children;

	public DatabaseNode(DatabaseModel model, SessionTreeNode session) {
		_model = model;
		_session = session;
	}

	public synchronized Object[] getChildren() {
		if (_children == null) {
			_children = load();
		}
		return _children;
	}

	public synchronized void refresh() {
		_children = null;
	}

	private Object[] load() {
		List list = new ArrayList();
		ContributionManager contributions = SQLExplorerPlugin.getDefault().getExtensionManager();
		try {
			DatabaseMetaData md = _session.getConnection().getConnection().getMetaData();
			if (_model.supportsCatalogs()) {
				ResultSet rs = md.getCatalogs();
				try {
					while (rs.next()) {
						list.add(new CatalogNode(rs.getString(1), this, _session, contributions));
					}
				} finally {
					rs.close();
				}
			} else if (_model.supportsSchemas()) {
				IConnectionProfile profile = _session.getProfile();
				ResultSet rs = md.getSchemas();
				try {
					while (rs.next()) {
						String schema = rs.getString(1);
						if (profile == null || profile.isSchemaDisplayable(schema)) {
							list.add(new SchemaNode(schema, this, _session, contributions));
						}
					}
				} finally {
					rs.close();
				}
			} else {
				list.add(new CatalogNode(Messages.AbstractSchemaCatalogNode_Unknown, this, _session,
						contributions) {
					public String getCatalogName() {
						return null;
					}
				});
			}
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SessionTreeNode_retrieving_metadata, e);
		}
		if (contributions != null) {
			list.addAll(Arrays.asList(contributions.getRootTypeNodes(this, _session)));
		}
		return list.toArray();
	}

	public Object getParent() {
		return _session;
	}

	public ISession getSessionNode() {
		return _session;
	}

	public String toString() {
		return _session.getAlias().getName();
	}
}
