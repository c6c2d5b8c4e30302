package com.privavik.eclipse.sqlexplorer.utils;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the rows of an information table: a row is an array (property, value, ...) and each
 * column shows its entry's text.
 */
public class DefaultLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof Object[]) {
			Object[] row = (Object[]) element;
			return columnIndex < row.length && row[columnIndex] != null ? row[columnIndex].toString() : ""; //$NON-NLS-1$
		}
		return columnIndex == 0 ? String.valueOf(element) : ""; //$NON-NLS-1$
	}
}
