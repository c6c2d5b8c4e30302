package com.privavik.eclipse.webdesigner3.properties;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

/**
 * Labels the options of a select in the combo box and list property forms: the selected column
 * (shown by the row's check box), the option's text and its value.
 */
public class SelectOptionsLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Element option = (Element) element;
		switch (columnIndex) {
		case 1:
			String name = PropertiesUtil.getOptionElementName(option);
			return name == null ? "" : name; //$NON-NLS-1$
		case 2:
			return option.getAttribute("value"); //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}
}
