/*
 * Renders call hierarchy tree rows as styled text and icons. Element names are split into a plain
 * part and a decorated type suffix. A qualifier follows, built from the package and enclosing type
 * when the item's additional properties carry both, or from the item's detail otherwise.
 * Placeholders shown while children load get an ellipsis and no image.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import com.privavik.eclipse.lsp4j.Contexts;
import org.eclipse.lsp4e.ui.LSPImages;
import org.eclipse.lsp4j.CallHierarchyItem;

import java.util.Map;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

final class LSCallHierarchyLabelProvider extends LabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {

	@Override
	public String getText(Object element) {
		return getStyledText(element).getString();
	}

	@Override
	public StyledString getStyledText(Object element) {
		if (element instanceof LSCallHierarchyElement) {
			StyledString styledString = new StyledString();
			CallHierarchyItem elementItem = ((LSCallHierarchyElement) element).getCallHierarchyItem();
			String name = elementItem.getName();
			// A name is split only when it has exactly one " : " separator. For example, "run() :
			// void" shows "run()" plain and " : void" decorated, while zero or several separators
			// leave the whole name unstyled.
			String[] nameParts = name.split(" : ");	//$NON-NLS-1$
			if (nameParts.length == 2) {
				styledString.append(nameParts[0]);
				styledString.append(" : " + nameParts[1],StyledString.DECORATIONS_STYLER);
			} else {
				styledString.append(name);
			}
			String packageName = getPackageName(elementItem);
			String enclosingTypeName = getEnclosingType(elementItem);
			// Both properties must be present to build package.Type. If either one is missing, the
			// server's detail string is used instead.
			String detail = (packageName != null && enclosingTypeName != null) ? packageName + '.' + enclosingTypeName : elementItem.getDetail();
			if(detail != null && !detail.isEmpty()) {
				styledString.append(" - " + detail, StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
			}
	        return styledString;
		} else if (isPendingUpdate(element)) {
			return new StyledString("..."); //$NON-NLS-1$
		}

		return new StyledString();
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof LSCallHierarchyElement) {
			CallHierarchyItem elementItem = ((LSCallHierarchyElement) element).getCallHierarchyItem();
			switch (elementItem.getKind()) {
			case Method:
				return LSPImages.getImage("IMG_METOHD"); //$NON-NLS-1$
			case Constructor:
				return LSPImages.getImage("IMG_CONSTRUCTOR"); //$NON-NLS-1$
			default:
				return LSPImages.getImage("IMG_METOHD"); //$NON-NLS-1$
			}
		} else if (isPendingUpdate(element)) {
			// Return null for pending update (PendingUpdateAdapter) object
			return null;
		}

		return super.getImage(element);
	}

	/**
	 * Treats any IWorkbenchAdapter as the loading placeholder, so it gets the ellipsis label and
	 * no image.
	 */
	private boolean isPendingUpdate(Object element) {
		return element instanceof IWorkbenchAdapter;
	}

	private String getPackageName(CallHierarchyItem item) {
		final Map<String, String> additionalProperties = Contexts.getAdditionalProperties(item);
		if (additionalProperties != null) {
			return additionalProperties.get("package"); //$NON-NLS-1$
		}
		return null;
	}

	private String getEnclosingType(CallHierarchyItem item) {
		final Map<String, String> additionalProperties = Contexts.getAdditionalProperties(item);
		if (additionalProperties != null) {
			return additionalProperties.get("enclType"); //$NON-NLS-1$
		}
		return null;
	}
}
