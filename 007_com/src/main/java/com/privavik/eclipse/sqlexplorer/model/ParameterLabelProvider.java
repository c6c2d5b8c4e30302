/*
 * Supplies table cell text for Parameter rows, one column per field, and no images.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.Messages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ParameterLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	/**
	 * Columns 0 to 4 show name, type, length, precision and direction. A null name shows the
	 * return-value label, and -1 for length or precision shows a blank cell. Any other index
	 * yields a fixed message.
	 */
	public final String getColumnText(Object element, int columnIndex) {
		Parameter obj = (Parameter) element;
		if (columnIndex == 0)
			return obj.argumentName != null ? obj.argumentName : Messages.ParameterLabelProvider_return_value;
		if (columnIndex == 1)
			return obj.dataType != null ? obj.dataType : "";
		if (columnIndex == 2)
			return obj.dataLength != -1 ? obj.dataLength + "" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (columnIndex == 3)
			return obj.dataPrecision != -1 ? obj.dataPrecision + "" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		if (columnIndex == 4)
			return obj.inOut + "";
		return Messages.ParameterLabelProvider_7;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
