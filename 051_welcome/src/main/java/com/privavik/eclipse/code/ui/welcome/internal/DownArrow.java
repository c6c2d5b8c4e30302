/*
 * Canvas that paints a vertical line down its full height, placed right of centre, with a filled
 * triangular arrowhead at the bottom edge.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class DownArrow extends Canvas {

    public DownArrow(Composite parent, int style) {
        super(parent, style);
        addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        });
    }

    private void onPaint(PaintEvent e) {
        Rectangle bounds = getClientArea();
        // Integer half-width plus width / 3.3; a 100-pixel-wide canvas gives 50 + 30.3, so the
        // line sits at x = 80.
        int x = (int) ((bounds.width / 2) + (bounds.width / 3.3));
        GC gc = e.gc;
        gc.drawLine(x, 0, x, bounds.height);
        Color background = gc.getBackground();
        try {
            // fillPolygon paints with the background color, so the background is set to the
            // foreground to make the head match the line, and it is restored in finally.
            gc.setBackground(gc.getForeground());
            // The head is 12 pixels wide and 9 tall, with its tip on the bottom edge.
            gc.fillPolygon(new int[] {
                x - 6, bounds.height - 9,
                x + 6, bounds.height - 9,
                x, bounds.height,
            });
        } finally {
            gc.setBackground(background);
        }
    }
}
