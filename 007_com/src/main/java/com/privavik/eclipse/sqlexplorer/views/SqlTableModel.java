package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ResultSetReader;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The rows of one result set, read at once up to the row limit of the preferences
 * ("maxSQLRows", unless "disableRowLimit"). Each row is a list of the column values.
 */
public class SqlTableModel {

	private final List _rows = new ArrayList();

	private final String[] _columnNames;

	private final SQLTableSorter _sorter;

	private final SQLConnection _connection;

	private boolean _limitReached;

	private boolean _multipleResultSet;

	public SqlTableModel(ResultSetReader reader, ResultSetMetaData metaData, SQLConnection connection,
			SQLTableSorter sorter) throws SQLException {
		_connection = connection;
		_sorter = sorter;
		int count = metaData.getColumnCount();
		_columnNames = new String[count];
		for (int i = 0; i < count; i++) {
			_columnNames[i] = metaData.getColumnLabel(i + 1);
		}
		int maxRows = Integer.MAX_VALUE;
		SQLExplorerPlugin plugin = SQLExplorerPlugin.getDefault();
		if (plugin != null) {
			IPreferenceStore store = plugin.getPreferenceStore();
			if (!store.getBoolean("disableRowLimit")) { //$NON-NLS-1$
				maxRows = store.getInt("maxSQLRows"); //$NON-NLS-1$
			}
		}
		Object[] row;
		while ((row = reader.readRow()) != null) {
			if (_rows.size() >= maxRows) {
				_limitReached = true;
				break;
			}
			_rows.add(new ArrayList(Arrays.asList(row)));
		}
		reader.close();
	}

	/** Marks the model as one of several result sets of one statement. */
	public void setMultipleResultSet() {
		_multipleResultSet = true;
	}

	public boolean isMultipleResultSet() {
		return _multipleResultSet;
	}

	/** Whether rows were left unread because of the row limit. */
	public boolean isLimitReached() {
		return _limitReached;
	}

	/** The warning to show when rows were left unread, else null. */
	public String getWarning() {
		if (!_limitReached) {
			return null;
		}
		return Messages.format(_multipleResultSet ? Messages.SqlTableModel_MultipleResultWarning
				: Messages.SqlTableModel_SimpleResultSetWarning, _rows.size());
	}

	public Object[] getElements() {
		return _rows.toArray();
	}

	public int getRowCount() {
		return _rows.size();
	}

	public String[] getColumnNames() {
		return _columnNames;
	}

	public Object getValue(int row, int column) {
		return ((List) _rows.get(row)).get(column);
	}

	public SQLConnection getConnection() {
		return _connection;
	}

	public SQLTableSorter getSorter() {
		return _sorter;
	}

	/**
	 * A table showing the rows; a click on a column header sorts by that column.
	 */
	public Table createTable(Composite parent) {
		final TableViewer viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (int i = 0; i < _columnNames.length; i++) {
			final int index = i;
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(_columnNames[i]);
			column.setWidth(120);
			if (_sorter != null) {
				column.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						_sorter.setTopPriority(index);
						viewer.refresh();
					}
				});
			}
		}
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new RowLabelProvider());
		if (_sorter != null) {
			viewer.setComparator(_sorter);
		}
		viewer.setInput(getElements());
		return table;
	}

	/** Labels a row's cells with their values' text; null shows as "<null>". */
	public static class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			Object value = ((List) element).get(columnIndex);
			return value == null ? "<null>" : value.toString(); //$NON-NLS-1$
		}
	}
}
