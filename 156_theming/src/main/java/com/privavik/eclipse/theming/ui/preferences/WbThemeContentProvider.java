package com.privavik.eclipse.theming.ui.preferences;

import java.util.Map;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The workbench color themes of a theme map (WorkbenchColorService.getThemes()), in key order.
 */
public class WbThemeContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Map) {
			return new java.util.TreeMap<>((Map<?, ?>) inputElement).values().toArray();
		}
		return new Object[0];
	}
}
