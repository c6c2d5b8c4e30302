package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows a workbench color theme by its name.
 */
public class WbThemeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return element instanceof IWorkbenchColor ? ((IWorkbenchColor) element).getName() : super.getText(element);
	}
}
