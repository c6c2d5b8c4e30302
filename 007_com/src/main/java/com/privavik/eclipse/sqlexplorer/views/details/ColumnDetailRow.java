package com.privavik.eclipse.sqlexplorer.views.details;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.sql.DatabaseMetaData;
import java.util.Map;

/**
 * One column of a table, from a row of DatabaseMetaData.getColumns: 0 name, 1 type, 2 size,
 * 3 decimal digits, 4 nullable, 5 unique (from the map of column name to NON_UNIQUE of the
 * table's indexes), 6 default, 7 remarks.
 */
public class ColumnDetailRow {

	private final Object[] values = new Object[8];

	public ColumnDetailRow(Object[] row, Map uniqueColMap) {
		values[0] = row[3];
		values[1] = row[5];
		values[2] = row[6];
		values[3] = row[8];
		values[4] = yesNo(row[10] instanceof Number ? ((Number) row[10]).intValue() : -1,
				DatabaseMetaData.columnNullable, DatabaseMetaData.columnNoNulls);
		Object nonUnique = uniqueColMap == null ? null : uniqueColMap.get(row[3]);
		values[5] = nonUnique == null ? Messages.ColumnDetailRow_label_NO
				: Boolean.FALSE.equals(nonUnique) ? Messages.ColumnDetailRow_label_YES : Messages.ColumnDetailRow_label_NO;
		values[6] = row.length > 12 ? row[12] : null;
		values[7] = row[11];
	}

	private static String yesNo(int value, int yes, int no) {
		return value == yes ? Messages.ColumnDetailRow_label_YES
				: value == no ? Messages.ColumnDetailRow_label_NO : Messages.ColumnDetailRow_label_Uknown;
	}

	public Object getValue(int property) {
		return values[property];
	}
}
