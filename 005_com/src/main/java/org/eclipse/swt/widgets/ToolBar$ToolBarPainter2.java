/*
 * Paint listener that decorates the enabled items of a toolbar. A CHECK item that is selected gets
 * a one-pixel frame in the normal-shadow colour. A DROP_DOWN item gets a filled down-pointing
 * triangle measured from the item's own bottom-right corner, so it follows the item's bounds
 * rather than the toolbar's centre. Styles are read from the item's style field directly, and an
 * item with both styles gets both marks.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

final class ToolBar$ToolBarPainter2 implements PaintListener {
    private final ToolBar toolBar;

    ToolBar$ToolBarPainter2(ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void paintControl(PaintEvent e) {
        if (toolBar.getItems() == null || toolBar.getItems().length == 0) {
            return;
        }
        for (final ToolItem item : toolBar.getItems()) {
        	if (item == null || !item.isEnabled()){
        		continue;
        	}
            Rectangle itemBounds = item.getBounds();
            // The frame appears only while a check item is selected, marking its pressed state.
            if ((item.style & SWT.CHECK) == SWT.CHECK && item.getSelection()) {
                e.gc.setForeground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                // Subtracting 1 keeps the outline inside the bounds; with bounds (40,2,30,22) it
                // covers x 40 to 69 and y 2 to 23.
                e.gc.drawRectangle(itemBounds.x, itemBounds.y, itemBounds.width - 1, itemBounds.height - 1);
            }
            if ((item.style & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
                e.gc.setBackground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                e.gc.setForeground(e.widget.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
                int[] points = new int[6];
                points[0] = itemBounds.x + itemBounds.width - 14;
                // With bounds (40,2,30,22) the bottom is 24, giving points (56,11), (65,11) and
                // (60,16).
                points[1] = itemBounds.y + itemBounds.height - 13;
                points[2] = itemBounds.x + itemBounds.width - 5;
                points[3] = itemBounds.y + itemBounds.height - 13;
                points[4] = itemBounds.x + itemBounds.width - 10;
                points[5] = itemBounds.y + itemBounds.height - 8;
                e.gc.fillPolygon(points);
            }
        }
    }
}
