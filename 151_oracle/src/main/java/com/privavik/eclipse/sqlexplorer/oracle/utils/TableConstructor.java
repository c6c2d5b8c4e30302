package com.privavik.eclipse.sqlexplorer.oracle.utils;

import com.privavik.eclipse.sqlexplorer.oracle.OraclePlugin;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Builds a table that shows what a query returns: one column per result column, headed by its
 * label, one row per result row.
 */
public class TableConstructor {

	private TableConstructor() {
	}

	public static TableViewer constructTable(SQLConnection connection, String sql, Composite parent) {
		TableViewer viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new RowLabelProvider());
		List rows = new ArrayList();
		Statement stmt = null;
		try {
			stmt = connection.getConnection().createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			ResultSetMetaData md = rs.getMetaData();
			int count = md.getColumnCount();
			for (int i = 1; i <= count; i++) {
				TableColumn column = new TableColumn(table, SWT.LEFT);
				column.setText(md.getColumnLabel(i));
				column.setWidth(150);
			}
			while (rs.next()) {
				String[] row = new String[count];
				for (int i = 0; i < count; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			rs.close();
		} catch (Exception e) {
			OraclePlugin.error(e.getMessage(), e);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ignored) {
				}
			}
		}
		viewer.setInput(rows.toArray());
		return viewer;
	}

	private static class RowLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			String value = ((String[]) element)[columnIndex];
			return value == null ? "" : value; //$NON-NLS-1$
		}
	}
}
