// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the system colours figures draw with.
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public interface ColorConstants {
	Color buttonLightest = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	Color buttonDarker = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);

	Color black = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	Color blue = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);
	Color red = Display.getDefault().getSystemColor(SWT.COLOR_RED);
	Color gray = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
	Color darkGray = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
	Color lightGray = new Color(null, 192, 192, 192);
	Color listBackground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	Color listForeground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	Color menuBackgroundSelected = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	Color green = Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	Color titleInactiveBackground = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
}
