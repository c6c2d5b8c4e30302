/*
 * Supplies table cell text for Attribute rows. Column 0 shows the name, column 1 the class and
 * column 2 the default value, each passed through JSFPageUtil.emptyIfNull, and no column has an
 * image.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.facesmodel.Attribute;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

final class AttributeLabelProvider extends LabelProvider implements ITableLabelProvider
{	
	public Image getColumnImage(Object element, int columnIndex)
	{
		return null;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		Attribute attr = (Attribute) element;
		switch (columnIndex)
		{
			case 0:
				return JSFPageUtil.emptyIfNull(attr.getAttributeName());
			case 1:
				return JSFPageUtil.emptyIfNull(attr.getAttributeClass());
			case 2:
				return JSFPageUtil.emptyIfNull(attr.getDefaultValue());
			default:
				// Any column index outside 0 to 2 fails at once, because only three columns are
				// mapped.
				throw new IllegalArgumentException("Where this column came from: " + columnIndex);
		}
	}
}
