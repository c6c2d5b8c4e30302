/*
 * A draw2d label that can draw a one-pixel line under its text. setUnderline stores the flag and
 * repaints only when the value changes. paintFigure adds the line after the normal label painting,
 * and calculateLabelSize adds a pixel of height when the text is placed at the top or the middle.
 */
package com.privavik.eclipse.erdesigner.part;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class UnderlinedLabel extends Label {
	private boolean underline = false;
	
	public UnderlinedLabel(String label) {
        super(label);
	}
	
	public void setUnderline(boolean value) {
		if (underline == value) return;
		underline = value;
		repaint();
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);

		if (!underline) return;
		
		// Text location is relative to the label, so the origin moves to the bounds corner here
		// and moves back at the end, or later painting would be offset.
		Rectangle bounds = getBounds();
		graphics.translate(bounds.x, bounds.y);
		Dimension textSize = getSubStringTextSize();
		Point textLocation = getTextLocation();
		// The line sits right below the text: text at y=2 that is 15 pixels high gives a line at
		// y=17, running from textLocation.x across the text width.
		final int newY = textLocation.y + textSize.height;
		// When the label is disabled, a light line is drawn first one pixel down and to the right,
		// and the colour then switches so the main line is dark.
		if (!isEnabled()) {
			graphics.translate(1, 1);
			graphics.setForegroundColor(ColorConstants.buttonLightest);
			graphics.drawLine(
			    textLocation.x, newY,
			    	textLocation.x + textSize.width, newY);
			graphics.translate(-1, -1);
			graphics.setForegroundColor(ColorConstants.buttonDarker);
		}
		graphics.drawLine(
		    textLocation.x, newY,
		    	textLocation.x + textSize.width, newY);
		graphics.translate(-bounds.x, -bounds.y);
	}
	
	@Override
	protected Dimension calculateLabelSize(Dimension txtSize) {
		Dimension d = super.calculateLabelSize(txtSize);

		int textPlacement = getTextPlacement();
		// For NORTH or MIDDLE placement the computed height grows by one pixel, whichever branch
		// runs.
		if (textPlacement == PositionConstants.NORTH || textPlacement == PositionConstants.MIDDLE) {
			if (d.height == txtSize.height) {
				d.height++;
			} else {
				d.height++;
			}
		}
		
		return d;
	}
}
