package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.SQLException;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

/**
 * The tables of one type (TABLE, VIEW, SYSTEM TABLE, ...) in a catalog or schema, read from the
 * connection's metadata.
 */
public class TableObjectTypeNode extends AbstractTypeNode {

	public TableObjectTypeNode(AbstractSchemaCatalogNode parent, String type, SessionTreeNode session) {
		super(parent, type, session);
	}

	/** The table type that the metadata names. */
	public String getType() {
		return getName();
	}

	/** The type's label (jdbctypes.properties), which the ER designer compares node labels with. */
	public String toString() {
		return SQLExplorerPlugin.getBundleMessage(getType());
	}

	protected Object[] loadChildren() {
		AbstractSchemaCatalogNode parent = (AbstractSchemaCatalogNode) getParent();
		try {
			ITableInfo[] infos = getSession().getConnection().getSQLMetaData().getTables(
					parent.getCatalogName(), parent.getSchemaPattern(), "%", new String[] { getType() }); //$NON-NLS-1$
			TableNode[] nodes = new TableNode[infos.length];
			for (int i = 0; i < infos.length; i++) {
				nodes[i] = new TableNode(this, infos[i], getSession());
			}
			return nodes;
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.format(
					Messages.AbstractSchemaCatalogNode_Error_retreiving_tables_for, parent.getName()), e);
			return new Object[0];
		}
	}
}
