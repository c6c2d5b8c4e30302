package com.privavik.eclipse.sqlexplorer.views.details;

/**
 * One column pair of a referring key: this table's primary column, its position and the referring
 * table's column (slots 0, 1 and 3).
 */
public class EKDetailSubRow implements EKInterface {

	private final EKDetailRow parent;

	private final Object[] el = new Object[6];

	public EKDetailSubRow(EKDetailRow parent, String pkColumnName, short order, String fkColumnName) {
		this.parent = parent;
		el[0] = pkColumnName;
		el[1] = Short.valueOf(order);
		el[3] = fkColumnName;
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
