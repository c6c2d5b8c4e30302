/*
 * Renders outline rows. OutlineItem rows show their label with an icon that SymbolKind picks from
 * the item type. Plain strings such as the loading text show as text only, and other elements fall
 * back to default cell rendering.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public final class OutlineLabelProvider extends StyledCellLabelProvider implements ILabelProvider {
	
	public final static String LOADING_LABEL = "Loading...";

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		if (element instanceof OutlineItem) {
			OutlineItem item = (OutlineItem) element;
			// The StyledString is built from the plain label, so it carries no style ranges and
			// the cell is drawn unstyled.
			StyledString styledString = new StyledString(item.getLabel());

			cell.setText(styledString.getString());
			cell.setImage(getImage(item));
			cell.setStyleRanges(styledString.getStyleRanges());
		} else if(element instanceof String) {
			cell.setText(element.toString());
		}
		else {
			super.update(cell);
		}
	}

	@Override
	public Image getImage(Object element) {
		return element instanceof OutlineItem ? SymbolKind.byKind(((OutlineItem)element).getType()).getImage() : null;
	}

	@Override
	public String getText(Object element) {
		return element instanceof OutlineItem ? ((OutlineItem)element).getLabel() : element.toString();
	}
}
