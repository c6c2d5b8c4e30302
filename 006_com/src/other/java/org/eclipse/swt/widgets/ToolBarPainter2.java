/*
 * Decorates a ToolBar after each paint: enabled, selected check items get an outline, and enabled
 * drop-down items get a filled arrow. It reads the toolbar's items array and each item's style
 * bits directly.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

public final class ToolBarPainter2 implements PaintListener {
	private final ToolBar toolBar;

	ToolBarPainter2(final ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void paintControl(final PaintEvent e) {
		if (toolBar.items == null || toolBar.items.length == 0)
			return;
		ToolItem[] items = toolBar.items;
		int length = items.length;
		for (int i = 0; i < length; ++i) {
			ToolItem item = items[i];
			if (item == null || !item.isEnabled())
				continue;
			final Rectangle itemBounds = item.getBounds();
			// outline for selected check items
			if ((item.style & SWT.CHECK) == SWT.CHECK && item.getSelection()) {
				e.gc.setForeground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				// drawRectangle covers width+1 by height+1 pixels, so subtracting one keeps the
				// outline inside the item.
				e.gc.drawRectangle(itemBounds.x, itemBounds.y, itemBounds.width - 1, itemBounds.height - 1);
			}
			if ((item.style & SWT.DROP_DOWN) != SWT.DROP_DOWN)
				continue;
			// drop-down arrow
			e.gc.setBackground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			e.gc.setForeground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
			// Corners are offset from the item's bottom-right: for a 30x24 item at (0,0) they are
			// (16,11), (25,11) and (20,16), a downward arrow.
			e.gc.fillPolygon(new int[] { itemBounds.x + (itemBounds.width - 14),
					itemBounds.y + (itemBounds.height - 13), itemBounds.x + (itemBounds.width - 5),
					itemBounds.y + (itemBounds.height - 13), itemBounds.x + (itemBounds.width - 10),
					itemBounds.y + (itemBounds.height - 8) });
		}
	}
}
