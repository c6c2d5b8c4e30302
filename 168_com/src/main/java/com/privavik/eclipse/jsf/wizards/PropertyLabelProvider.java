/*
 * Supplies the text for a three-column table of Property rows: column 0 is the name, column 1 the
 * class, and column 2 the default value. Null values are shown as empty strings, and no images are
 * provided.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.facesmodel.Property;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

final class PropertyLabelProvider extends LabelProvider implements ITableLabelProvider {
	public Image getColumnImage(Object theElement, int theColumnIndex) {
		return null;
	}

	public String getColumnText(Object som, int i) {
		String result;
		Property eap = (Property) som;
		switch (i) {
			case 0 :
				result = JSFPageUtil.emptyIfNull(eap.getPropertyName());
				break;
			case 1 :
				result = JSFPageUtil.emptyIfNull(eap.getPropertyClass());
				break;
			case 2 :
				result = JSFPageUtil.emptyIfNull(eap.getDefaultValue());
				break;
			default :
				// Any column index other than 0 to 2 is rejected with IllegalArgumentException.
				throw new IllegalArgumentException("Where this column came from: " + i);
		}
		return result;
	}
}
