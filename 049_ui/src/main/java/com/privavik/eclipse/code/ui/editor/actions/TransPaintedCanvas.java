/*
 * Abstract double-buffered canvas that passes each paint event to doOnPaint together with the
 * current client area, skipping paints after disposal.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class TransPaintedCanvas extends TransCanvas {

	public TransPaintedCanvas(Composite parent, int style) {
		// DOUBLE_BUFFERED is added to any style the caller gives, so subclasses paint off-screen
		// and avoid flicker.
		super(parent, style | SWT.DOUBLE_BUFFERED);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
	}

	private final void onPaint(PaintEvent e) {
		if (isDisposed())
			return;
		Rectangle canvasBounds = getClientArea();
		doOnPaint(e, canvasBounds);
	}

	/**
	 * Bounds are the client area, in the canvas's own coordinates.
	 */
	protected abstract void doOnPaint(PaintEvent e, Rectangle bounds);

}
