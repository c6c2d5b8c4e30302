/*
 * Schema-level node in the database tree whose values drive the inherited metadata lookup. The
 * schema pattern is its own name, and the catalog comes from a parent CatalogNode, if there is
 * one.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.ContributionManager;

public class SchemaNode extends AbstractSchemaCatalogNode {

	public SchemaNode(String name, IDatabaseModelElement parent,
			SessionTreeNode session, ContributionManager pluginManager) {
		super(name, parent, session, pluginManager);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof SchemaNode))
			return false;

		SchemaNode that = (SchemaNode) obj;

		// Two schema nodes are equal when they share the very same parent object and have equal
		// names, with two null names counting as equal.
		if(that.getParent() == this.getParent() && (that.getName() == null ? this.getName() == null : that.getName().equals(this.getName())))
			return true;

		return false;
	}

	@Override
	protected IDatabaseModelElement[] getContributedTableTypes() {
		return getPluginManager().getSchemaTypeNodes(this, getSession());
	}

	@Override
	protected String getCatalogName() {
		if (getParent() instanceof CatalogNode) {
			CatalogNode node = (CatalogNode) getParent();

			return node.getCatalogName();
		}
		return null;
	}

	@Override
	protected String getSchemaPattern() {
		return getName();
	}
}
