package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.ContributionManager;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A catalog. Where the database also keeps schemas, its children are the schemas of the catalog
 * that the profile lets show; else the table types of the catalog.
 */
public class CatalogNode extends AbstractSchemaCatalogNode {

	public CatalogNode(String name, IDatabaseModelElement parent, SessionTreeNode session,
			ContributionManager pluginManager) {
		super(name, parent, session, pluginManager);
	}

	public boolean supportsSchema() {
		return getSession().getDatabaseModel().supportsSchemas();
	}

	protected List loadChildren() {
		if (!supportsSchema()) {
			return super.loadChildren();
		}
		List list = new ArrayList();
		try {
			ResultSet rs = getSession().getConnection().getConnection().getMetaData()
					.getSchemas(getCatalogName(), null);
			try {
				while (rs.next()) {
					String schema = rs.getString(1);
					if (getSession().getProfile() == null
							|| getSession().getProfile().isSchemaDisplayable(schema)) {
						list.add(new SchemaNode(schema, this, getSession(), getPluginManager()));
					}
				}
			} finally {
				rs.close();
			}
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.format(
					Messages.AbstractSchemaCatalogNode_Error_retreiving_table_types_for, getName()), e);
		}
		if (getPluginManager() != null) {
			list.addAll(Arrays.asList(getContributedTableTypes()));
		}
		return list;
	}

	protected IDatabaseModelElement[] getContributedTableTypes() {
		return getPluginManager().getCatalogTypeNodes(this, getSession());
	}

	public String getCatalogName() {
		return getName();
	}

	protected String getSchemaPattern() {
		return null;
	}
}
