package com.privavik.eclipse.browser.favorites;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels a favorite (a WebLocation) in the favorites table: its name in the first column, its
 * location in the second.
 */
public class FavoritesLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		WebLocation location = (WebLocation) element;
		String text = columnIndex == 0 ? location.getName() : location.getUrl();
		return text == null ? "" : text; //$NON-NLS-1$
	}
}
