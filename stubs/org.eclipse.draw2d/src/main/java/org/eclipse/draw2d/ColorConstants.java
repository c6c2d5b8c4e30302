// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the system colours figures draw with.
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public interface ColorConstants {
	Color buttonLightest = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);
	Color buttonDarker = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
}
