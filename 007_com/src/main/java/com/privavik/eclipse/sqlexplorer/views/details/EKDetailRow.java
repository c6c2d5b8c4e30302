package com.privavik.eclipse.sqlexplorer.views.details;

import java.util.ArrayList;

/**
 * One foreign key of another table that refers to this one; its children are its column pairs.
 * Slots: 0 key name, 2 referring table, 3 primary key name, 4 update rule, 5 delete rule.
 */
public class EKDetailRow implements EKInterface {

	private final ArrayList children = new ArrayList();

	private final EKDetailTableModel parent;

	private final Object[] el = new Object[6];

	private final String catalog;

	private final String schema;

	public EKDetailRow(String fkName, String fkTableCatalog, String fkTableSchema, String fkTableName, String pkName,
			String updateAction, String deleteAction, EKDetailTableModel parent) {
		this.parent = parent;
		el[0] = fkName;
		el[2] = fkTableName;
		el[3] = pkName;
		el[4] = updateAction;
		el[5] = deleteAction;
		this.catalog = fkTableCatalog;
		this.schema = fkTableSchema;
	}

	public void addChild(EKDetailSubRow sub) {
		children.add(sub);
	}

	public Object[] getChildren() {
		return children.toArray();
	}

	public Object getParent() {
		return parent;
	}

	public Object getValue(int property) {
		return el[property];
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return (String) el[0];
	}
}
