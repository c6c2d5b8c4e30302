// Stand-in for the image gallery widget's default item renderer (outside code that no registry
// serves): the drawing state and colours its subclasses read, and a plain image-and-label draw.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer {

	protected boolean showLabels = true;
	protected boolean showRoundedSelectionCorners = true;
	protected int selectionRadius = 15;
	protected boolean dropShadows = false;
	protected int dropShadowsSize = 0;
	protected List<Color> dropShadowsColors = new ArrayList<Color>();
	protected Color selectionForegroundColor;
	protected Color selectionBackgroundColor;
	protected Color foregroundColor;
	protected Color backgroundColor;
	protected Color galleryBackgroundColor;

	protected Image _drawImage;
	protected Color _drawForegroundColor;
	protected Color _drawBackgroundColor;
	protected boolean _drawBackground;

	public DefaultGalleryItemRenderer() {
		Display display = Display.getDefault();
		selectionForegroundColor = display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		selectionBackgroundColor = display.getSystemColor(SWT.COLOR_LIST_SELECTION);
		foregroundColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		backgroundColor = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		galleryBackgroundColor = backgroundColor;
	}

	@Override
	public void setGallery(Gallery gallery) {
		super.setGallery(gallery);
		if (gallery != null)
			galleryBackgroundColor = gallery.getBackground();
	}

	protected Color getForeground(GalleryItem item) {
		return item.getParent().getForeground();
	}

	protected Color getBackground(GalleryItem item) {
		return item.getBackground(false);
	}

	protected Font getFont(GalleryItem item) {
		return item.getParent().getFont();
	}

	/** Draws the item's overlays on the image; none by default. */
	protected void drawAllOverlays(GC gc, GalleryItem item, int x, int y, Point imageSize, int xShift, int yShift) {
	}

	@Override
	public void draw(GC gc, GalleryItem item, int index, int x, int y, int width, int height) {
		Image image = item.getImage();
		int fontHeight = gc.getFontMetrics().getHeight();
		int useableHeight = height - (showLabels ? fontHeight + 2 : 0);
		if (image != null) {
			Rectangle ib = image.getBounds();
			Point size = RendererHelper.getBestSize(ib.width, ib.height, width, useableHeight);
			int xShift = RendererHelper.getShift(width, size.x);
			int yShift = RendererHelper.getShift(useableHeight, size.y);
			gc.drawImage(image, 0, 0, ib.width, ib.height, x + xShift, y + yShift, size.x, size.y);
			drawAllOverlays(gc, item, x, y, size, xShift, yShift);
		}
		if (showLabels && item.getText() != null)
			gc.drawText(item.getText(), x, y + height - fontHeight, true);
	}
}
