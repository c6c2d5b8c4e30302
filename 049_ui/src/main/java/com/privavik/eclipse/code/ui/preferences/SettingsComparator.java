/*
 * Sorts settings definitions in a viewer by name, ignoring case; both elements must be
 * SettingsDefinition instances with non-null names, or the cast or the comparison throws.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class SettingsComparator extends ViewerComparator {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		SettingsDefinition s1 = (SettingsDefinition) e1;
		SettingsDefinition s2 = (SettingsDefinition) e2;
		return s1.getName().compareToIgnoreCase(s2.getName());
	}

}
