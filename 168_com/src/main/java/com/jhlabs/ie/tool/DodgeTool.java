/*
 * Lightens pixels under a pencil stroke: applyBrush reads the active image's pixel and writes back
 * the result of doPixel, which BurnTool overrides to darken instead.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

import java.awt.image.BufferedImage;

public class DodgeTool extends PencilTool {
	public void applyBrush(int x, int y) {
		BufferedImage image = view.getActiveImage();
		image.setRGB(x, y, doPixel(image.getRGB(x, y)));
	}

	protected int doPixel(int rgb) {
		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;

		// Shrinks each channel's distance from white to 90%, keeping alpha: red 200 is 55 from
		// white, becomes 49, and so ends at 206.
		r = 255 - Math.min((int) ((255 - r) * .9), 255);
		g = 255 - Math.min((int) ((255 - g) * .9), 255);
		b = 255 - Math.min((int) ((255 - b) * .9), 255);
		return a | (r << 16) | (g << 8) | b;
	}

	public String getToolTipText() {
		return Messages.getString("DodgeTool_Dodge_tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return ""; //$NON-NLS-1$
	}
}
