/*
 * A canvas base class that turns on double buffering and sends every paint event, together with
 * the current client area, to the subclass's doOnPaint. Painting is skipped once the widget is
 * disposed.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class PaintedCanvas extends AbstractCanvas {

    public PaintedCanvas(Composite parent, int style) {
        // DOUBLE_BUFFERED is added to whatever style the caller passes, which avoids flicker on
        // repaint.
        super(parent, style | SWT.DOUBLE_BUFFERED);

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                onPaint(e);
            }
        });
    }

    private final void onPaint(PaintEvent e) {
        if (isDisposed()) {
            return;
        }
        doOnPaint(e, getClientArea());
    }

    protected abstract void doOnPaint(PaintEvent e, Rectangle clientArea);
}
