/*
 * Copies each row of a RowSet into a list of its column values as strings, stopping past the
 * preference row limit unless that limit is disabled; getElements returns the collected rows.
 */
package com.privavik.eclipse.sqlexplorer.actions.directedit;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

public class SqlTableModel {

	protected List list = new ArrayList();

	public SqlTableModel(RowSet crs, ResultSetMetaData metaData)
			throws Exception {
		
		int count = metaData.getColumnCount();
		int maxRows = SQLExplorerPlugin.getDefault().getPreferenceStore().getInt("maxSQLRows");
		boolean rowsUnlimited = SQLExplorerPlugin.getDefault().getPreferenceStore().getBoolean("disableRowLimit");
		int rowCount = 0;
		while (crs.next()) {
			rowCount++;
			// rowCount is incremented before this check, so with maxRows 100 the 101st row breaks
			// and 100 rows are kept.
			if(!rowsUnlimited && (rowCount > maxRows)) 
				break;
			List internalList = new ArrayList();
			for (int i = 0; i < count; i++) {
				try {
					// JDBC columns are 1-based, hence i + 1.
					internalList.add(crs.getString(i + 1));
				} catch (Exception e) {
					// fall back to the object's string form when the column can't be read as a string
					String objectValue = crs.getObject(i + 1).toString();
					internalList.add(objectValue);
				}
			}
			list.add(internalList);
		}
	}

	public Object[] getElements() {
		return list.toArray();
	}
}
