/*
 * Shared contract for standard and custom workbench themes, looked up by id or name.
 */
package com.privavik.eclipse.theming.core.workbenchcolor;

import org.eclipse.swt.graphics.RGB;

public interface IWorkbenchColor {
	int getHue();
	int getSat();
	double getLum();
	boolean isDark();
	String getName();
	int getId();
	RGB getTabHighlightColor();
	String getDefaultEditorTheme();
}
