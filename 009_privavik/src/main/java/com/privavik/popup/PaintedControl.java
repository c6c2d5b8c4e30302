/*
 * Abstract double-buffered canvas whose single paint listener draws the shell's background image
 * slice under the control, then the optional Painter, then the subclass's paintContent with the
 * client area. Subclasses supply only paintContent; the painter can be set and read but setPainter
 * cannot be overridden.
 */
package com.privavik.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public abstract class PaintedControl extends IdentifiedCanvas implements Decoratable {

	protected final ImageSource imageSource;
	protected Painter painter;

	public PaintedControl(String name, ImageSource imageSource, Composite parent, int style) {
		// SWT.DOUBLE_BUFFERED is always OR-ed into whatever style the caller passes.
		super(name, parent, style | SWT.DOUBLE_BUFFERED);
		this.imageSource = imageSource;
		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
			
		});
	}

	private final void onPaint(PaintEvent e) {
		if (isDisposed())
			return;
		// Background and Painter always come before content, so content draws on top. The
		// background gets parent-relative bounds, while content gets the client area.
		paintBackground(getBounds(), e.gc);
		paintContent(e, getClientArea());
		return;
	}

	protected abstract void paintContent(PaintEvent e, Rectangle bounds);

	protected void paintBackground(Rectangle copy, GC gc) {
		Image bgImage = imageSource.getBackgroundImage();
		if (bgImage != null && !bgImage.isDisposed()) {
			Point mainOffset = getShell().toDisplay(0, 0);
			Point offset = toDisplay(0, 0);
			Point diff = new Point(offset.x - mainOffset.x, offset.y - mainOffset.y);
			Rectangle bgSize = bgImage.getBounds();
			// The size is clipped to the image area right and below this control's shell offset.
			// If that leaves zero or less, drawImage may throw and the exception is swallowed.
			copy.width = Math.min(copy.width, bgSize.width - diff.x);
			copy.height = Math.min(copy.height, bgSize.height - diff.y);
			try {
				gc.drawImage(bgImage, diff.x, diff.y, copy.width, copy.height,
								0, 0, copy.width, copy.height);
			} catch (IllegalArgumentException e) {
				// just avoid crashing for this
			}
		}
		// The Painter runs even with no or a disposed background image, and receives the clipped
		// rectangle.
		if (painter != null) {
			painter.paint(gc, copy);
		}
	}

	@Override
	public final void setPainter(Painter painter) {
		this.painter = painter;
	}
	
	public final Painter getPainter() {
		return painter;
	}
}
