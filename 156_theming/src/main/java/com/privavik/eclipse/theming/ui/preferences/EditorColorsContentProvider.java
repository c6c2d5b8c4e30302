/*
 * Supplies a viewer's elements by converting its input, which must be a Set of ColorTheme, into an
 * array.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.taldalin.ColorTheme;

import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class EditorColorsContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object input) {
		return ((Set<ColorTheme>)input).toArray();
	}

}
