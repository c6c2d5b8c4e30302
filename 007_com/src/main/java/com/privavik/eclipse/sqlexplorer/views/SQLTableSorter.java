package com.privavik.eclipse.sqlexplorer.views;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts the rows of a result table by one column; clicking the same column again reverses the
 * order. Numeric and date columns compare by value, the rest by text; nulls come first.
 */
public class SQLTableSorter extends ViewerComparator {

	private final boolean[] _comparable;

	private int _column = -1;

	private boolean _ascending = true;

	public SQLTableSorter(int count, ResultSetMetaData metaData) throws SQLException {
		_comparable = new boolean[count];
		for (int i = 0; i < count; i++) {
			switch (metaData.getColumnType(i + 1)) {
			case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				_comparable[i] = true;
				break;
			default:
				_comparable[i] = false;
			}
		}
	}

	/** Sorts by the column, reversing the order when it is already the sort column. */
	public void setTopPriority(int column) {
		if (column == _column) {
			_ascending = !_ascending;
		} else {
			_column = column;
			_ascending = true;
		}
	}

	public int getColumn() {
		return _column;
	}

	public boolean isAscending() {
		return _ascending;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (_column < 0) {
			return 0;
		}
		Object v1 = ((List) e1).get(_column);
		Object v2 = ((List) e2).get(_column);
		int result;
		if (v1 == null || v2 == null) {
			result = v1 == v2 ? 0 : (v1 == null ? -1 : 1);
		} else if (_comparable[_column] && v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
			result = ((Comparable) v1).compareTo(v2);
		} else {
			result = v1.toString().compareTo(v2.toString());
		}
		return _ascending ? result : -result;
	}
}
