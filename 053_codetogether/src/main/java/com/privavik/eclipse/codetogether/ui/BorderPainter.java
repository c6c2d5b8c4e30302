/*
 * Paints a one-pixel border around the composite it is registered on, using the system gray unless
 * borderColor was set beforehand.
 */
package com.privavik.eclipse.codetogether.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class BorderPainter implements PaintListener {

	Color borderColor;

	@Override
	public void paintControl(PaintEvent e) {
		Composite comp = (Composite) e.widget;
		if (this.borderColor == null)
			this.borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
		e.gc.setForeground(this.borderColor);
		// Subtracting one keeps the right and bottom edges inside the control.
		e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
	}
}
