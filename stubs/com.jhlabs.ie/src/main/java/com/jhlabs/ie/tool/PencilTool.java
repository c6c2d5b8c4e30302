/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.tool.PencilTool): paints single pixels of the active layer
 * along the drag (each through applyBrush), as one undoable task a stroke. */
package com.jhlabs.ie.tool;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;

public class PencilTool extends ImageTool {
	private int lastPixelX, lastPixelY;

	public boolean isPaintingTool() {
		return true;
	}

	public boolean doStartDrag() {
		Composition composition = getComposition();
		composition.dropFloatingSelection();
		view.doTask(new DrawingTask(composition));
		lastPixelX = view.XTox(currX);
		lastPixelY = view.YToy(currY);
		line(lastPixelX, lastPixelY, lastPixelX, lastPixelY);
		return true;
	}

	public void doDrag(boolean erase) {
		if (erase)
			return;
		int x = view.XTox(currX), y = view.YToy(currY);
		line(lastPixelX, lastPixelY, x, y);
		lastPixelX = x;
		lastPixelY = y;
	}

	/** Applies the brush to the pixels of the line inside the image (Bresenham). */
	private void line(int x0, int y0, int x1, int y1) {
		Composition composition = getComposition();
		BufferedImage image = view.getActiveImage();
		int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0), sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
		Rectangle touched = new Rectangle(Math.min(x0, x1), Math.min(y0, y1), dx + 1, -dy + 1);
		composition.startUpdate();
		while (true) {
			if (x0 >= 0 && y0 >= 0 && x0 < image.getWidth() && y0 < image.getHeight())
				applyBrush(x0, y0);
			if (x0 == x1 && y0 == y1)
				break;
			int e2 = 2 * err;
			if (e2 >= dy) { err += dy; x0 += sx; }
			if (e2 <= dx) { err += dx; y0 += sy; }
		}
		composition.update(touched);
		composition.endUpdate();
	}

	/** Paints the pixel in the paint colour. */
	public void applyBrush(int x, int y) {
		view.getActiveImage().setRGB(x, y, view.getPaintColor(event));
	}
}
