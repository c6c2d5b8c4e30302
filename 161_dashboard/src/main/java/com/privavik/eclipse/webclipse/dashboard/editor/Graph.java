/*
 * Double-buffered canvas base class that paints a simple chart frame and leaves the data drawing
 * to subclasses. Each paint fills the client area white, asks the overridable drawTitle and
 * calculateLeftPadding hooks for the top offset and left axis width, and derives a light-gray plot
 * rectangle from them. The subclass's renderGraphContents then draws inside that rectangle, and
 * the gray axes are drawn last so they stay on top of the contents.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public abstract class Graph extends Canvas {
	public Graph(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				paint(event);
			}
		});
	}

	/**
	 * Example: a 400x200 client area with default hooks and a font height of 13 gives y = 15, a
	 * left width of 40 and a bottom height of 13 + 7 = 20, so the plot area is (40, 15, 340, 165).
	 */
	protected final void paint(PaintEvent event) {
		GC gc = prepareGC(event);
		Rectangle area = getClientArea();
		area.y=0;
		area.x=0;
	    gc.setBackground(Colors.get(Colors.WHITE));
		gc.fillRectangle(area);
		
		int y = drawTitle(gc,area);
		// Keeps at least 15 pixels above the plot even when drawTitle returns 0, as the default
		// does.
		y = Math.max(y,15);
		int axisLeftWidth = calculateLeftPadding(gc,area);
		// The bottom band holds one line of axis labels plus half the top offset.
		int axisBottomHeight = gc.getFontMetrics().getHeight() + y / 2;
		Rectangle graphArea = new Rectangle(axisLeftWidth, y,
				area.width - 20 - axisLeftWidth, area.height- y - axisBottomHeight);
		
		gc.setBackground(Colors.get(Colors.LIGHT_GRAY));
		gc.fillRectangle(graphArea);
		
		gc.setForeground(Colors.get(Colors.DARK_GRAY));
		renderGraphContents(gc,graphArea);
		
		gc.setForeground(Colors.get(Colors.GRAY));
		gc.setLineWidth(2);
		// The extra pixel makes the vertical axis reach the bottom axis line and meet it at the
		// corner.
		gc.drawLine(graphArea.x, graphArea.y, graphArea.x, graphArea.y + graphArea.height + 1);
		gc.drawLine(graphArea.x, graphArea.y + graphArea.height,
				graphArea.x + graphArea.width, graphArea.y + graphArea.height);
		
	}
	
	/**
	 * By default no title is drawn and the top offset is 0, which paint then raises to 15.
	 */
	protected int drawTitle(GC gc, Rectangle area) {
		return area.y;
	}

	/**
	 * The default reserves a tenth of the width for the left axis, for example 40 pixels of 400.
	 */
	protected int calculateLeftPadding(GC gc, Rectangle area) {
		return area.width / 10;
	}

	protected abstract void renderGraphContents(GC gc,Rectangle area);
	
	private GC prepareGC(PaintEvent event) {
		GC gc = event.gc;
		try {
			gc.setAntialias(SWT.ON);
			gc.setTextAntialias(SWT.ON);
			gc.setAdvanced(true);
		} catch (Exception e) {
			// advanced graphics not available; draw without it
		}
		return gc;
	}	
}
