/*
 * Canvas control that renders an animated icon into a 40x40 off-screen image and stretches that
 * image over its current size. The first paint schedules DrawJob, which on the UI thread marks the
 * buffer stale, requests a redraw and advances drawIcon.progress by 0.5 every 20 ms until it
 * reaches 45.0. Mouse enter and exit flip hover and also mark the buffer stale, and paint()
 * rebuilds the image only when upToDate is false. OS resources created here are released in a
 * dispose listener.
 */
package com.privavik.eclipse.theming.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Animated CodeTogether icon, painted through an off-screen buffer image.
 */
public class CodeTogetherAnimatedIcon extends Canvas {

    private Cursor cursor;
    private Color hoverColor;

    private Image bufferImage;

    private class DrawJob extends UIJob {

        public DrawJob() {
            super("Draw icon");
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // The job can fire after the canvas is disposed, and calling redraw then would throw
            // SWTException.
            if (isDisposed())
                return Status.OK_STATUS;

            upToDate = false;
            redraw();

            // Starting from 0, reaching 45.0 takes 90 steps, about 1.8 seconds at 20 ms each.
            drawIcon.progress += 0.5;

            // keep animating until the end of the sequence
            if (drawIcon.progress < 45.0)
                schedule(20);

            return Status.OK_STATUS;
        }

    }

    DrawJob drawJob;
    DrawIcon drawIcon;

    public CodeTogetherAnimatedIcon(Composite parent, int style) {
        // DOUBLE_BUFFERED makes SWT buffer the on-screen paint as well, which limits flicker when
        // redraw runs every 20 ms.
        super(parent, style | SWT.DOUBLE_BUFFERED);

        drawIcon = new DrawIcon();

        // The fixed 40x40 size matches the fill and the drawImage source rectangle in paint().
        bufferImage = new Image(parent.getDisplay(), 40, 40);
        setToolTipText("Review using CodeTogether");

        cursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
        this.setCursor(cursor);

        //callback from os on paint command
        addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paint(e);
            }
        });

        addMouseTrackListener(new MouseTrackListener() {
            public void mouseHover(MouseEvent e) {
            }

            public void mouseExit(MouseEvent e) {
                hover = false;
                upToDate = false;
                redraw();
            }

            public void mouseEnter(MouseEvent e) {
                hover = true;
                upToDate = false;
                redraw();
            }
        });
        addDisposeListener(e -> releaseResources());
    }

    boolean hover;

    protected boolean upToDate = false;

    protected void paint(PaintEvent e) {

        // Created once; later frames come from the job rescheduling itself, not from later paints.
        if (drawJob == null) {
            drawJob = new DrawJob();
            drawJob.schedule();
        }

        if (!upToDate) {

            GC gc = new GC(bufferImage);

            Color color;
            if (hover)
                color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
            else
                color = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);

            gc.setForeground(color);
            // Filling with the canvas background clears the previous frame before the icon is
            // drawn.
            gc.setBackground(this.getBackground());

            gc.fillRectangle(0, 0, 40, 40);

            if (hover) {
                // Alpha 60 of 255 makes the hover oval roughly a quarter opaque.
                gc.setAlpha(60);
                if (hoverColor == null)
                    hoverColor = new Color(getDisplay(), 219, 198, 0);
                gc.setBackground(hoverColor);
                gc.fillOval(1, 1, 38, 38);
                gc.setAlpha(255);
            }

            drawIcon.drawIcon(gc);

            // The GC is disposed after each render because it holds an OS handle on the buffer.
            gc.dispose();
            upToDate = true;
        }

        Point size = getSize();
        e.gc.setAntialias(SWT.ON);
        e.gc.drawImage(bufferImage, 0, 0, 40, 40, 0, 0, size.x, size.y);

    }

    private void releaseResources() {
        // Cursor, hover colour and buffer image are OS resources created here, so they must be
        // released when the icon is disposed, also when its parent is.
        if (cursor != null)
            cursor.dispose();
        if (hoverColor != null)
            hoverColor.dispose();
        if (bufferImage != null)
            bufferImage.dispose();
    }
}
