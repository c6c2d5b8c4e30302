/*
 * Canvas that shows an image scaled to cover a fixed area set through setSize, cropping equally
 * from both ends of whichever dimension overflows. computeSize reports that stored size regardless
 * of the hints, and the paint listener reads the image and size fields at paint time, so both must
 * be set before the canvas is first laid out and painted.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
* Clips an image to the given bounds. A clipped portion is
* drawn from the midpoint of the source image to its extents.
*/
public class ImageCanvas extends Canvas {

	private Image image;

	private Point size;

	public ImageCanvas(Composite parent, int style) {
		super(parent, style);
		addPaintListener(new ImageCanvasPaintListener());
	}

	public void setImage(Image image) {
		// Only the reference is stored, and no repaint is requested.
		this.image = image;
	}

	/**
	 * Overrides the widget's setSize without calling it, so this only records the size that
	 * computeSize reports; the layout then applies it.
	 */
	public void setSize(int width, int height) {
		this.size = new Point(width, height);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return size;
	}

	public class ImageCanvasPaintListener implements PaintListener {

		Image installImage;

		Image installedImage;

		public void paintControl(PaintEvent e) {
			Rectangle imgBounds = image.getBounds();
			Rectangle widgetBounds = ((Control) e.widget).getBounds();
			// The bounds are filled with the current background before the image is drawn over
			// them.
			e.gc.fillRectangle(widgetBounds);
			e.gc.setAdvanced(true);
			e.gc.setAntialias(SWT.ON);
			e.gc.setAlpha(255);
			// The ratios decide which side to crop. A 400 by 300 image in a 200 by 100 area has a
			// ratio of 1.33, less than 2, so it is scaled by 0.5 and a band 200 pixels tall
			// starting at y 50 is drawn.
			double targetRatio = (double) size.x / size.y;
			double sourceRatio = (double) imgBounds.width / imgBounds.height;
			if (sourceRatio < targetRatio) {
				// image is higher and requires vertical clipping
				double scale = (double) size.x / imgBounds.width;
				int ySize = (int) (size.y / scale);
				int yOffset = (imgBounds.height - ySize) / 2;
				e.gc.drawImage(image, 0, yOffset, imgBounds.width, ySize, 0, 0,
						size.x, size.y);
			} else {
				// image is wider and requires horizontal clipping
				double scale = (double) size.y / imgBounds.height;
				int xSize = (int) (size.x / scale);
				// Example: an 800 by 200 image in a 200 by 100 area scales by 0.5, takes a
				// 400-pixel-wide slice and starts it at x 200.
				int xOffset = (imgBounds.width - xSize) / 2;
				e.gc.drawImage(image, xOffset, 0, xSize, imgBounds.height, 0, 0,
						size.x, size.y);
			}
		}
	}
}
