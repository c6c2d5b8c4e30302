package com.privavik.eclipse.erdesigner.part;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/** 
 * A label with a line painted underneath it to help differentiate it.
 */

public class UnderlinedLabel extends Label {

	private boolean underline = false;

	public UnderlinedLabel(String label) {
		super(label);
	}

	public void setUnderline(boolean value) {
		// Setting the same value again skips the repaint.
		if (underline == value)
			return;
		underline = value;
		repaint();
	}

	/**
	 * Draws the line at the bottom of the label.
	 * This method is called when the label needs to be painted.
	 * @param graphics the Graphics to paint with
	 */
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (!underline)
			return;

		Rectangle bounds = getBounds();
		// Text location and size are relative to the label, so painting shifts to the bounds
		// origin and shifts back at the end.
		graphics.translate(bounds.x, bounds.y);

		// paint the line below the text, with the same width.
		Dimension textSize = getSubStringTextSize();
		Point textLocation = getTextLocation();
		int newY = textLocation.y + textSize.height;
		// When disabled, a light copy of the line is drawn one pixel right and down, then the main
		// line is drawn in a darker color.
		if (!isEnabled()) {
			graphics.translate(1, 1);
			graphics.setForegroundColor(ColorConstants.buttonLightest);
			graphics.drawLine(textLocation.x, newY, textLocation.x + textSize.width, newY);
			graphics.translate(-1, -1);
			graphics.setForegroundColor(ColorConstants.buttonDarker);
		}

		graphics.drawLine(textLocation.x, newY, textLocation.x + textSize.width, newY);
		graphics.translate(-bounds.x, -bounds.y);
	}

	/**
	 * returns the base size of the label.
	 */
	protected Dimension calculateLabelSize(Dimension txtSize) {
		Dimension d = super.calculateLabelSize(txtSize);
		int textPlacement = getTextPlacement();
		// one extra pixel of height for the underline
		if (textPlacement == 8 || textPlacement == 16) {
			if (d.height == txtSize.height) {
				d.height += 1;
			} else {
				d.height += 1;
			}
		}
		return d;
	}


}
