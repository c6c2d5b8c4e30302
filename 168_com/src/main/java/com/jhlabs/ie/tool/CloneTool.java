/*
 * Paints pixels copied from a source image, using the dab machinery inherited from BrushTool. A
 * shift-click records the source image and point. The next ordinary click fixes the destination
 * origin, and pickPaint draws the source into the brush at the matching offset. dabBrush then
 * stamps the brush buffer into the image, limited to the selection when there is one.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class CloneTool extends BrushTool {
	protected int sourceX, sourceY;
	protected int destX, destY;
	protected boolean hasDestination = false;
	protected BufferedImage sourceImage;
	protected boolean aligned;

	public CloneTool() {
		pickOnEachDab = true;
	}

	public void setAligned(boolean aligned) {
		this.aligned = aligned;
	}

	public boolean isAligned() {
		return aligned;
	}

	/**
	 * A shift-click only sets the source and clears hasDestination, so the following click
	 * re-anchors the destination. If no shift-click has happened, the active image becomes the
	 * source.
	 */
	public boolean doStartDrag() {
		int cx = view.XTox(currX);
		int cy = view.YToy(currY);
		if (event.isShiftDown()) {
			sourceImage = view.getActiveImage();
			sourceX = cx;
			sourceY = cy;
			hasDestination = false;
			return false;
		}
		if (!hasDestination) {
			destX = cx;
			destY = cy;
			hasDestination = true;
		}
		if (sourceImage == null)
			sourceImage = view.getActiveImage();
		return super.doStartDrag();
	}

	protected void pickPaint(Graphics2D g, float x, float y) {
			int sx, sy;
			// When aligned is set, every dab copies from the fixed source point. When it is not
			// set, the source moves with the dab: with source (10, 10), destination (100, 100) and
			// a dab at (120, 105), the source is (30, 15).
			if (aligned) {
				sx = sourceX;
				sy = sourceY;
			} else {
				sx = sourceX + (int) x - destX;
				sy = sourceY + (int) y - destY;
			}
			// Shifting by half the brush puts the chosen source point at the brush centre.
			sx -= brush.getWidth() / 2;
			sy -= brush.getHeight() / 2;
			g.drawRenderedImage(sourceImage, AffineTransform.getTranslateInstance(-sx, -sy));
	}

	public void dabBrush(float x, float y) {
		int ix = (int) x;
		int iy = (int) y;
		// SRC copies the brush first, then DST_IN keeps it only where the selection, shifted to
		// the dab position, has alpha. brushBuffer2 is what gets drawn into the image.
		if (selection != null) {
			bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
			bufferGraphics.drawImage(brushBuffer, null, 0, 0);
			bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN));
			bufferGraphics.drawRenderedImage(selection, AffineTransform.getTranslateInstance(-ix, -iy));
			imageGraphics.drawRenderedImage(brushBuffer2, AffineTransform.getTranslateInstance(ix, iy));
		} else {
			imageGraphics.drawRenderedImage(brushBuffer, AffineTransform.getTranslateInstance(ix, iy));
		}
	}

	public boolean hasCustomizer() {
		return true;
	}

	public Component getCustomizer() {
		return new CloneToolCustomizer();
	}

	public String getToolTipText() {
		return Messages.getString("CloneTool_Clone_tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("CloneTool_Clone_Tool_Shift_sets_clone_source_and_origin"); //$NON-NLS-1$
	}
}
