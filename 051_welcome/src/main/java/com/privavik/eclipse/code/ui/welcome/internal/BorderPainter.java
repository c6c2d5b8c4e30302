/*
 * Outlines the painted composite with a one-pixel border along its edges, gray unless a colour was
 * set first.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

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
		if (borderColor == null) {
			borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
		}
		e.gc.setForeground(borderColor);
		// Subtracting 1 keeps the right and bottom edges inside: a 100x40 composite gets a
		// rectangle from (0,0) to (99,39).
		e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);		
	}


}
