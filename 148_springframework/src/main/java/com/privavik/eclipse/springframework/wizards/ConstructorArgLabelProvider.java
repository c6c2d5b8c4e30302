/*
 * Supplies text, and never images, for the three columns of the constructor argument table. Each
 * row is a ConstructorArgData.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.ConstructorArgData;
import com.privavik.eclipse.springframework.wizards.SpringPropertiesDialog.IColumnLabelProvider;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the constructor arguments table.
 */
public class ConstructorArgLabelProvider extends LabelProvider implements ITableLabelProvider {	
	
	public Image getColumnImage(Object element, int columnIndex) {		
		return null;
	}
	
	public String getColumnText(Object element, int columnIndex) {		
		// Any element that is not a ConstructorArgData throws ClassCastException.
		ConstructorArgData cData = (ConstructorArgData)element;
		Object temp = cData.data;
		IColumnLabelProvider lProvider = (temp instanceof IColumnLabelProvider) ? (IColumnLabelProvider)temp : null;
		switch(columnIndex) {
		case 0:
			// When the index is non-empty, column 0 shows the index before the type: index "0" and
			// type "int" give "0: int". A null or empty index shows the type alone.
			return (Util.isNullOrEmpty(cData.index)) ? cData.type : cData.index + ": " + cData.type; //$NON-NLS-1$
		case 1:
			// Columns 1 and 2 are blank unless data implements IColumnLabelProvider.
			return (lProvider != null) ? lProvider.getSpringType() : ""; //$NON-NLS-1$
		case 2:
			return (lProvider != null) ? lProvider.getValue() : ""; //$NON-NLS-1$				
		}
		// Column indexes outside 0 to 2 get null.
		return null;
	}
}
