/*
 * Canvas that paints the part of the shell's background image lying under its own position, an
 * optional rounded focus border and then an optional Painter, all in paintContent. Whether that
 * painting happens depends on the platform: on Linux and on macOS with Cocoa, or when the caller
 * passes SWT.DOUBLE_BUFFERED, a paint listener calls paintContent. Elsewhere the control is
 * created SWT.TRANSPARENT and no listener is added. The border colour is created per instance and
 * released in dispose().
 */
package com.privavik.popup;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class FocusableComposite extends IdentifiedCanvas implements Decoratable {

	/**
	 * False on Linux and on macOS with the Cocoa windowing system, true on every other platform.
	 */
	private static final boolean customPaint = !"linux".equals(Platform.getOS())
												&& (!"macosx".equals(Platform.getOS())
													|| !"cocoa".equals(Platform.getWS())); 
	private static final int defaultStyle = customPaint 
												? SWT.TRANSPARENT 
												: SWT.DOUBLE_BUFFERED;
			
	protected final ImageSource imageSource;
	private Painter painter;
	private boolean focusBorder = false;
	private Color borderColor;

	public FocusableComposite(String idSuffix, ImageSource imageSource, Composite parent) {
		this(idSuffix, imageSource, parent, 0);
	}

	public FocusableComposite(String idSuffix, ImageSource imageSource, Composite parent, int style) {
		// A caller-supplied SWT.DOUBLE_BUFFERED wins; any other style bits are dropped in favour
		// of the platform default.
		super(idSuffix, parent, (style & SWT.DOUBLE_BUFFERED) != 0 
									? SWT.DOUBLE_BUFFERED
									: defaultStyle);
		if (!customPaint || (style & SWT.DOUBLE_BUFFERED) != 0) {
			addPaintListener(new PaintListener() {
				
				public void paintControl(PaintEvent e) {
					paintContent(e);
				}
				
			});
		}
		this.imageSource = imageSource;
		this.borderColor = new Color(getDisplay(), 90, 90, 90);
	}

	protected void paintContent(PaintEvent e) {
		// getBounds returns a fresh Rectangle, so narrowing its size below leaves the widget
		// alone; the clipped size is also what the border and Painter get.
		Rectangle copy = getBounds();

		// diff is this control's offset inside the shell, used as the source point in the
		// background image. For example, at offset (10,20) with a 200x100 image and a 300x50
		// control, the copy becomes 190x50 taken from (10,20).
		Point mainOffset = getShell().toDisplay(0, 0);
		Point offset = toDisplay(0, 0);
		Point diff = new Point(offset.x - mainOffset.x, offset.y - mainOffset.y);

		Image bgImage = imageSource.getBackgroundImage();
		if (bgImage != null) {
			Rectangle bgSize = bgImage.getBounds();
			copy.width = Math.min(copy.width, bgSize.width - diff.x);
			copy.height = Math.min(copy.height, bgSize.height - diff.y);
			// If the control lies past the image edge, the clipped width or height drops to zero
			// or below and drawImage can throw; the exception is swallowed so the border and
			// Painter still paint.
			try {
				e.gc.drawImage(bgImage, diff.x, diff.y, copy.width, copy.height,
								0, 0, copy.width, copy.height);
			} catch (IllegalArgumentException ex) {
				// just avoid crashing for this
			}
		}

		// Drawn more opaque while this control has focus (alpha 180) than without it (90).
		if (focusBorder) {
			e.gc.setAlpha(isFocusControl() ? 180 : 90);
			e.gc.setForeground(borderColor);
			e.gc.drawRoundRectangle(0, 0, copy.width - 1, copy.height - 1, 6, 6);
		}
		if (painter != null) {
			painter.paint(e.gc, copy);
		}
	}

	public void setFocusBorder(boolean focusBorder) {
		this.focusBorder = focusBorder;
	}

	@Override
	public void setPainter(Painter painter) {
		this.painter = painter;
	}
	
	/**
	 * borderColor is released only here, after the widget itself.
	 */
	public void dispose() {
		super.dispose();
		borderColor.dispose();
	}

}
