/*
 * A Canvas that draws one straight line in the system gray, centered along its width (horizontal)
 * or height (vertical). The line covers only the fraction percent of that length. computeSize
 * reports a 1-pixel thickness and a length derived from the current bounds.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SeparatorControl extends Canvas {
	private Color borderColor;
	private int orientation;
	/**
	 * Fraction of the length the line covers; the two-argument constructor passes 1.0, the full
	 * length.
	 */
	private double percent;

	public SeparatorControl(Composite parent, int orientation) {
		this(parent, orientation, 1.0);
	}

	public SeparatorControl(Composite parent, int orientation, double percent) {
		super(parent, SWT.NONE);
		this.orientation = orientation;
		this.percent = percent;
		addPaintListener(e -> {
			// The gray is looked up lazily at the first paint and is a system color, so it is not
			// disposed.
			if (borderColor == null) {
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			}
			e.gc.setAlpha(255);
			e.gc.setForeground(borderColor);
			Rectangle bounds = getBounds();
			if (SWT.VERTICAL == orientation) {
				// Example: height 40 with percent 0.5 gives a 20 px line from y 10 to y 30.
				int height = (int)(bounds.height * percent);
				int start = bounds.height/2 - height/2;
				int end = start + height;
				e.gc.drawLine(0, start, 0, end);
			}
			if (SWT.HORIZONTAL == orientation) {
				int width = (int)(bounds.width * percent);
				int start = bounds.width/2 - width/2;
				int end = start + width;
				e.gc.drawLine(start, 0, end, 0);	
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// Length comes from the current bounds, so before any layout it is 0, and the size hints
		// are ignored. Orientations other than the two handled use Canvas's default size.
		Rectangle bounds = getBounds();
		if (SWT.VERTICAL == orientation) {
			int height = (int)(bounds.height * percent);
			return new Point(1, height);
		}
		if (SWT.HORIZONTAL == orientation) {
			int width = (int)(bounds.width * percent);
			return new Point(width, 1);
		}
		return super.computeSize(wHint, hHint);
	}

}
