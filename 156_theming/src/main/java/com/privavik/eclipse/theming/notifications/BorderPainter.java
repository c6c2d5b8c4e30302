/*
 * Paint listener that outlines the Composite it is attached to with a one-pixel border, gray
 * unless borderColor was set first.
 */
package com.privavik.eclipse.theming.notifications;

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
        if(borderColor == null){
            borderColor = e.display.getSystemColor(SWT.COLOR_GRAY);
        }
        e.gc.setForeground(borderColor);
        // Subtracting 1 puts the edges on the last visible pixels: a 100x50 composite gets a
        // rectangle from (0,0) to (99,49).
        e.gc.drawRectangle(0, 0, comp.getSize().x - 1, comp.getSize().y - 1);
    }
}
