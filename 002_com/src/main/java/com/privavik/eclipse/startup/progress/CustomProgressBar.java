/*
 * Draws a flat horizontal progress bar on an SWT canvas and tracks fractional work toward a
 * maximum. Callers start with beginTask, add amounts through worked, and finish with
 * sendRemainingWork and then done. Each change of the integer selection repaints the canvas at
 * once through paintControl, which sizes the bar by the selection's position between minimum and
 * maximum.
 */
package com.privavik.eclipse.startup.progress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CustomProgressBar extends Canvas implements PaintListener {

    /**
     * The three colors are created on the default display when the bar is built, and dispose
     * releases them.
     */
    private final Color frameColor = new Color(Display.getDefault(), 153, 153, 153);

    private final Color barColor = new Color(Display.getDefault(), 217, 217, 217);

    private final Color bgColor = new Color(Display.getDefault(), 56, 56, 56);

    /**
     * Running total of reported work, kept as a double so fractional amounts add up before they
     * are truncated into the selection.
     */
    private double sumWorked;

    private int minimum;

    private int maximum;

    private int current;

    public CustomProgressBar(Composite composite, int style) {
        super(composite, style);

        addPaintListener(this);
        setSelection(0);
    }

    public CustomProgressBar(Composite composite) {
        this(composite, SWT.NONE);
    }

    /**
     * Resets the range to 0..max with no work counted; done() runs first so the old range and
     * selection are cleared.
     */
    public void beginTask(int max) {
        done();
        sumWorked = 0;
        setMinimum(0);
        setMaximum(max);
        setSelection(0);
    }

    /**
     * A zero maximum makes paintControl draw an empty bar, because percent stays 0 when maximum -
     * minimum is not positive.
     */
    public void done() {
        setMinimum(0);
        setMaximum(0);
        setSelection(0);
    }

    /**
     * Adds exactly the work still missing to reach maximum, so the bar ends full just before
     * done() clears it.
     */
    public void sendRemainingWork() {
        worked(maximum - sumWorked);
    }

    /**
     * The total is clamped to 0..maximum, and the selection only ever moves forward. With maximum
     * 10, calls of 2.6 and 3.7 give a total of 6.3 and a selection of 6; a later call of -1 lowers
     * the total to 5.3 but leaves the selection at 6.
     */
    public void worked(double work) {
        if (work == 0) {
            return;
        }
        sumWorked += work;
        if (sumWorked > maximum) {
            sumWorked = maximum;
        }
        if (sumWorked < 0) {
            sumWorked = 0;
        }
        if (getSelection() < sumWorked) {
            setSelection((int) sumWorked);
        }
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public double getSelection() {
        return current;
    }

    /**
     * After disposal this does nothing; otherwise redraw marks the canvas dirty and update paints
     * it immediately.
     */
    public void setSelection(int selection) {
        if (isDisposed()) {
            return;
        }
        this.current = selection;
        redraw();
        update();
    }

    public void paintControl(PaintEvent e) {
        GC gc = e.gc;

        Rectangle bounds = getBounds();
        int x = 0;
        int y = 0;
        int w = bounds.width;
        int h = bounds.height;

        // With minimum 0, maximum 200 and current 50, percent is 0.25, and on a 102-pixel-wide
        // canvas the filled width is round(100 * 0.25) = 25.
        double percent = 0;
        if (maximum - minimum > 0) {
            percent = (1.0 * (current - minimum)) / (maximum - minimum);
        }

        gc.setForeground(bgColor);
        gc.fillRectangle(bounds);

        gc.setForeground(frameColor);
        gc.drawRectangle(x, y, w - 2, h - 2);

        // The fill starts one pixel in from the frame's top-left corner.
        gc.setBackground(barColor);
        gc.fillRectangle(x + 1, y + 1, (int) Math.round((w - 2) * percent), h - 2);
    }

    @Override
    public void dispose() {
        frameColor.dispose();
        barColor.dispose();
        bgColor.dispose();
        super.dispose();
    }

}
