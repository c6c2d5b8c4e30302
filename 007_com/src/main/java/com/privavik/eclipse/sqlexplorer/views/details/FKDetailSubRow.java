package com.privavik.eclipse.sqlexplorer.views.details;

/**
 * One column pair of a foreign key: the foreign column, its position in the key and the primary
 * column it refers to (slots 0, 1 and 3 of the key's row layout).
 */
public class FKDetailSubRow implements FKInterface {

	private final FKDetailRow parent;

	private final Object[] el = new Object[6];

	public FKDetailSubRow(FKDetailRow parent, String fkColumnName, short order, String pkColumnName) {
		this.parent = parent;
		el[0] = fkColumnName;
		el[1] = Short.valueOf(order);
		el[3] = pkColumnName;
	}

	public Object getParent() {
		return parent;
	}

	public Object[] getChildren() {
		return new Object[0];
	}

	public Object getValue(int property) {
		return el[property];
	}
}
