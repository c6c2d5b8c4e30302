package com.privavik.eclipse.lsp4e.operations.typeHierarchy;

import com.privavik.eclipse.lsp4j.TypeHierarchyItem;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.lsp4e.ui.LSPImages;
import org.eclipse.swt.graphics.Image;

/**
 * Labels a type hierarchy item with its name and, as a qualifier, its detail; classes,
 * interfaces and enums get their type icons.
 */
class LSHierarchyLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	@Override
	public StyledString getStyledText(Object element) {
		StyledString styledString = new StyledString();
		if (element instanceof TypeHierarchyItem) {
			TypeHierarchyItem item = (TypeHierarchyItem) element;
			styledString.append(item.getName());
			if (item.getDetail() != null && !item.getDetail().isEmpty()) {
				styledString.append(" - " + item.getDetail(), StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
			}
		}
		return styledString;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TypeHierarchyItem && ((TypeHierarchyItem) element).getKind() != null) {
			switch (((TypeHierarchyItem) element).getKind()) {
			case Class:
				return LSPImages.getImage("IMG_CLASS"); //$NON-NLS-1$
			case Interface:
				return LSPImages.getImage("IMG_INTERFACE"); //$NON-NLS-1$
			case Enum:
				return LSPImages.getImage("IMG_ENUM"); //$NON-NLS-1$
			default:
				break;
			}
		}
		return null;
	}
}
