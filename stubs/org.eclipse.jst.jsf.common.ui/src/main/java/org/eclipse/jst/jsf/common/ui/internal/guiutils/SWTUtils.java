// Stand-in for JST's org.eclipse.jst.jsf.common.ui (served by no registry): SWT helpers. workaroundResize makes a
// composite lay out its children again and repaint whenever it is resized.
package org.eclipse.jst.jsf.common.ui.internal.guiutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public final class SWTUtils {

	private SWTUtils() {
	}

	public static void workaroundResize(final Composite composite) {
		composite.addListener(SWT.Resize, event -> {
			composite.layout(true);
			composite.redraw();
		});
	}
}
