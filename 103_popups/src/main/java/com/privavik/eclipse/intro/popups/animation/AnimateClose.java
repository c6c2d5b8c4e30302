/*
 * Plays a shrink-to-target animation for a closing popup. start shows an undecorated,
 * always-on-top tool shell at the start rectangle, with a one-pixel border, and schedules a system
 * UI job. Each run of the job advances the shared step counter, moves the shell part way toward
 * the provider's rectangle, and reschedules itself. When the counter reaches the total, or any
 * step throws, the shell is disposed and the job stops.
 */
package com.privavik.eclipse.intro.popups.animation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class AnimateClose {
    private static final int DELAY = 20;

    private IAnimationTargetProvider targetProvider;
    private Shell shell;
    private Color borderColor;
    private Rectangle startRect;

    private class AnimateJob extends UIJob {
        long last = System.currentTimeMillis();

        AnimateJob() {
            super("animate close");
            setSystem(true);
        }

        public IStatus runInUIThread(IProgressMonitor monitor) {
            // With increments 10, runs 1 to 10 move the shell and run 11 disposes it. A total of
            // zero or less disposes on the first run, before calc could divide by it.
            if (increment >= totalIncrements) {
                shell.dispose();
                return Status.OK_STATUS;
            }

            increment++;

            try {
                // The target is read on every frame, so the animation follows a target that moves
                // meanwhile.
                Rectangle targetRect = targetProvider.getTargetAreaInDisplayCoords();

                int x = calc(startRect.x, targetRect.x);
                int y = calc(startRect.y, targetRect.y);
                int width = calc(startRect.width, targetRect.width);
                int height = calc(startRect.height, targetRect.height);

                shell.setBounds(x, y, width, height);
                long now = System.currentTimeMillis();
                // diff covers the whole gap since the previous frame, scheduled wait included, so
                // a 20 ms gap gives remaining 0 and the 5 ms floor applies.
                long diff = now - last;
                long remaining = DELAY - diff;
                last = now;

                schedule(Math.max(5, remaining));
            } catch (Exception e) {
                shell.dispose();
                return Status.OK_STATUS;
            }

            return Status.OK_STATUS;
        }

        private int calc(int v1, int v2) {
            // Each term is truncated separately: start 100, target 500, total 10 and step 3 give
            // 70 + 150 = 220; the last step yields exactly v2.
            return v1 * (totalIncrements - increment) / totalIncrements + v2 * increment / totalIncrements;
        }
    }

    private int increment = 0;
    private final int totalIncrements;

    public AnimateClose(Shell parent, Rectangle start, IAnimationTargetProvider targetProvider, int increments) {
        this.targetProvider = targetProvider;
        shell = new Shell(parent, SWT.NO_TRIM | SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL);
        startRect = start;
        this.totalIncrements = increments;
    }

    public void start() {
        shell.addPaintListener(e -> {
            if (borderColor == null) {
                borderColor = e.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
            }

            e.gc.setAlpha(255);
            e.gc.setForeground(borderColor);
            Point size = shell.getSize();
            // Minus one, because drawRectangle covers width+1 pixels.
            e.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
        });

        shell.setBounds(startRect);
        shell.setVisible(true);
        new AnimateJob().schedule(DELAY);
    }

}
