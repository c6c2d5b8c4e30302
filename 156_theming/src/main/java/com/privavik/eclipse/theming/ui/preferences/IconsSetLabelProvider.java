package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.webicons.IconColorSet;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Names the icon color sets offered in the theme settings.
 */
public class IconsSetLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element == IconColorSet.PRIMARY_COLOR_SET) {
			return "Primary colors";
		} else if (element == IconColorSet.PASTELS_COLOR_SET) {
			return "Pastels";
		} else if (element == IconColorSet.GRAYSCALE_COLOR_SET) {
			return "Grayscale";
		}
		return super.getText(element);
	}
}
