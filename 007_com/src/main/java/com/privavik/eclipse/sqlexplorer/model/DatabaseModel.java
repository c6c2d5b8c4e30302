package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The database tree of one session. Its single root is the DatabaseNode; what lies below it
 * (catalogs, schemas) follows what the connection's metadata supports.
 */
public class DatabaseModel {

	private final SessionTreeNode _session;

	private final DatabaseNode _root;

	private boolean _supportsCatalogs;

	private boolean _supportsSchemas;

	public DatabaseModel(SessionTreeNode session) {
		_session = session;
		try {
			DatabaseMetaData md = session.getConnection().getConnection().getMetaData();
			_supportsCatalogs = md.supportsCatalogsInTableDefinitions();
			_supportsSchemas = md.supportsSchemasInTableDefinitions();
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.SessionTreeNode_retrieving_metadata, e);
		}
		_root = new DatabaseNode(this, session);
	}

	public Object[] getChildren() {
		return new Object[] { _root };
	}

	public DatabaseNode getRootNode() {
		return _root;
	}

	public SessionTreeNode getSession() {
		return _session;
	}

	public boolean supportsCatalogs() {
		return _supportsCatalogs;
	}

	public boolean supportsSchemas() {
		return _supportsSchemas;
	}

	/** The catalog nodes (AbstractSchemaCatalogNode) below the root. */
	public List getCatalogs() {
		return nodesOf(CatalogNode.class);
	}

	/** The schema nodes (AbstractSchemaCatalogNode) below the root. */
	public List getSchemas() {
		return nodesOf(SchemaNode.class);
	}

	private List nodesOf(Class type) {
		List list = new ArrayList();
		Object[] children = _root.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				list.add(children[i]);
			}
		}
		return list;
	}
}
