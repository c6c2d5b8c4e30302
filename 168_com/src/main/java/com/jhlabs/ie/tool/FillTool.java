/*
 * Flood-fills the active layer from the clicked pixel. doStartDrag saves the layer for undo,
 * copies its pixels into dataBufferRGB and runs SeedFill with this object as both the match test
 * (thisPixel) and the writer (apply). The filled copy is written back in one call and the returned
 * bounds are repainted. A bit mask shared by the two callbacks keeps a filled pixel from matching
 * again, and the selection's alpha limits and blends the fill.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.Tool;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.PixelUtils;
import com.jhlabs.image.fill.PixelCompareOp;
import com.jhlabs.image.fill.PixelOp;
import com.jhlabs.image.fill.SeedFill;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A flood fill tool that fills with a color or, optionally, a pattern.
 * 
 */
public class FillTool extends Tool implements PixelOp, PixelCompareOp {

	private BufferedImage image;
	private BufferedImage selection;
	private int oldColor, newColor;
	private int tolerance = 0;
	private long[] mask;
	private int width, height;
	private boolean fillWithPattern = false;
	protected BufferedImage sourceImage;
	protected int[] dataBufferRGB;
	protected int dataBufferOffset, dataBufferScanStride;

	public FillTool() {
	}

	/**
	 * Set the color tolerance for a fill operation.
	 */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Get the color tolerance for a fill operation.
	 */
	public int getTolerance() {
		return tolerance;
	}

	public void setFillWithPattern(boolean fillWithPattern) {
		this.fillWithPattern = fillWithPattern;
	}

	public boolean getFillWithPattern() {
		return fillWithPattern;
	}

	public boolean doStartDrag() {
		Composition composition = view.getComposition();
		DrawingTask task = new DrawingTask(composition);

		composition.dropFloatingSelection();

		Layer layer = composition.getActiveLayer();
		int x = view.XTox(currX);
		int y = view.YToy(currY);
		if (!layer.getBounds().contains(x, y))
			return false;

		// In pattern mode, a shift-click only takes the active image as the tiling pattern and
		// fills nothing.
		if (fillWithPattern && event.isShiftDown()) {
			sourceImage = view.getActiveImage();
			return false;
		}

		if (graphics != null) {
			graphics.dispose();
			graphics = null;
		}
		image = layer.getImage();
		selection = view.getSelection();
		// A selection image is ignored when the composition reports no selected bounds, so the
		// whole layer can fill.
		if (composition.getSelectedBounds() == null) {
			selection = null;
		}

		task.saveArea(layer.getBounds());
		view.doTask(task);

		oldColor = image.getRGB(x, y);

		newColor = view.getPaintColor(event);

		width = image.getWidth();
		height = image.getHeight();

		// One bit per pixel, set once the pixel has been filled
		mask = new long[(width * height + 63) / 64];
		dataBufferRGB = null;
		dataBufferOffset = 0;
		dataBufferScanStride = width;
		// Pixels are copied out one int per pixel, row by row, so a pixel's index is y times width
		// plus x; apply and thisPixel edit only this copy.
		dataBufferRGB = (int[]) image.getRaster().getDataElements(0, 0, width, height, dataBufferRGB);

		SeedFill sf = new SeedFill();
		// A null bounds result means nothing changed, so the copy is not written back.
		Rectangle bounds = sf.fill(width, height, x, y, this, this);
		mask = null;
		if (bounds != null) {
			composition.startUpdate();

			image.getRaster().setDataElements(0, 0, width, height, dataBufferRGB);
			composition.update(bounds);
			composition.endUpdate();
		}

		return true;
	}

	public void apply(int x, int y) {
		// thisPixel rejects unselected pixels, so alpha here is 1 to 255. A fully selected pixel
		// is replaced, and a partly selected one is blended with the old colour.
		int alpha = selection != null ? (selection.getRGB(x, y) >> 24) & 0xff : 255;
		int color;
		// The pattern tiles by modulo: in a 16 by 16 pattern, pixel (35, 7) takes (3, 7).
		if (fillWithPattern && sourceImage != null)
			color = sourceImage.getRGB(x % sourceImage.getWidth(), y % sourceImage.getHeight());
		else
			color = newColor;

		int offset = dataBufferOffset + y * dataBufferScanStride + x;
		if (alpha == 0xff) {
			dataBufferRGB[offset] = color;
		} else {
			dataBufferRGB[offset] = PixelUtils.combinePixels(color, dataBufferRGB[offset], PixelUtils.NORMAL, alpha);
		}

		int i = y * width + x;
		// Marks the pixel as filled; for example, index 130 sets bit 2 of word 2.
		mask[i >> 6] |= 1L << (i & 63);
	}

	/**
	 * A filled pixel can still equal oldColor, so the mask test comes first and stops the fill
	 * from revisiting it. Tolerance 0 requires an exact match.
	 */
	public boolean thisPixel(int x, int y) {
		int i = y * width + x;
		if ((mask[i >> 6] & (1L << (i & 63))) != 0)
			return false;
		if (selection != null) {
			if ((selection.getRGB(x, y) & 0xff000000) == 0)
				return false;
		}
		int offset = dataBufferOffset + y * dataBufferScanStride + x;
		if (tolerance == 0) {
			if (dataBufferRGB[offset] == oldColor)
				return true;
			return false;
		} else
			return PixelUtils.nearColors(dataBufferRGB[offset], oldColor, tolerance);
	}

	public boolean hasCustomizer() {
		return true;
	}

	public Component getCustomizer() {
		return new FillToolCustomizer();
	}

	private static Cursor cursor;

	public void setCursor(Component c) {
		if (cursor == null) {
			cursor = IMECompositionApplication.getCustomCursorImage("FillToolCursor.gif", new Point(10, 10)); //$NON-NLS-1$
		}
		c.setCursor(cursor);
	}

	public String getToolTipText() {
		return Messages.getString("FillTool_Fill_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("FillTool_help_Fill_Tool"); //$NON-NLS-1$
	}

}
