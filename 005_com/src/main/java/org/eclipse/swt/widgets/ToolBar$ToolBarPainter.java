/*
 * Paint listener that draws a small filled down-pointing triangle near the right edge of each
 * enabled DROP_DOWN tool item. The triangle is centred on the toolbar's height, not the item's
 * height, and drawn in the widget foreground colour.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

final class ToolBar$ToolBarPainter implements PaintListener {
	private final ToolBar toolBar;

	ToolBar$ToolBarPainter(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	@Override
	public void paintControl(PaintEvent e) {
		// A null or empty item array paints nothing.
		if (toolBar.getItems() == null || toolBar.getItems().length == 0) {
			return;
		}
		for (ToolItem item: toolBar.getItems()) {
			// Disabled items get no arrow.
			if (item == null || !item.isEnabled()){
				continue;
			}
			Rectangle itemBounds = item.getBounds();
			if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
				Point tbSize = toolBar.getSize();
				int centerY = tbSize.y / 2;
				e.gc.setBackground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				e.gc.setForeground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				int[] points = new int[6];
				// For an item at x 40 with width 30 on a toolbar 24 high, centerY is 12 and the
				// points are (56,10), (65,10) and (60,15): a triangle 9 px wide and 5 px tall.
				points[0] = itemBounds.x + itemBounds.width - 14;
				points[1] = centerY - 2;
				points[2] = itemBounds.x + itemBounds.width -5 ;
				points[3] = centerY - 2;
				points[4] = itemBounds.x + itemBounds.width -10;
				points[5] = centerY + 3;
				e.gc.fillPolygon(points);
			}
		}
	}
}
