/*
 * Canvas that draws a single gray line, vertical or horizontal according to the SWT orientation
 * flag, centred along that axis and spanning a fraction of the control's current size.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * a full length separator control
 *
 */
public class SeparatorControl extends Canvas {
	private Color borderColor;
	private int orientation;
	private double percent;

	public SeparatorControl(Composite parent, int orientation) {
		this(parent, orientation, 1);
	}

	public SeparatorControl(Composite parent, int orientation, double percent) {
		super(parent, SWT.NONE);
		this.orientation = orientation;
		this.percent = percent;
		// The gray color is fetched once on first paint and kept; the line runs along the left or
		// top edge.
		addPaintListener(e -> {
			if (borderColor == null)
				borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
			e.gc.setAlpha(255);
			e.gc.setForeground(borderColor);
			Rectangle bounds = getBounds();
			if (SWT.VERTICAL == orientation) {
				int height = (int) (bounds.height * percent);
				// Centring example: height 100 and percent 0.6 give a 60-pixel line from 20 to 80.
				int start = bounds.height / 2 - height / 2;
				int end = start + height;
				e.gc.drawLine(0, start, 0, end);
			}
			if (SWT.HORIZONTAL == orientation) {
				int width = (int) (bounds.width * percent);
				int start = bounds.width / 2 - width / 2;
				int end = start + width;
				e.gc.drawLine(start, 0, end, 0);
			}
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		// For the two orientations, the preferred size ignores the hints, derives its length from
		// the current bounds and is one pixel thick; other orientation values fall back to Canvas
		// sizing.
		Rectangle bounds = getBounds();
		if (SWT.VERTICAL == orientation) {
			int height = (int) (bounds.height * percent);
			return new Point(1, height);
		}
		if (SWT.HORIZONTAL == orientation) {
			int width = (int) (bounds.width * percent);
			return new Point(width, 1);
		}
		return super.computeSize(wHint, hHint);
	}

}
