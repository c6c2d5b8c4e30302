/* Stand-in for the terminal widget bundle, which no registry serves: the canvas the terminal text is drawn on. */
package org.eclipse.tm.internal.terminal.textcanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TextCanvas extends Canvas {
	public TextCanvas(Composite parent, int style) {
		super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
	}
}
