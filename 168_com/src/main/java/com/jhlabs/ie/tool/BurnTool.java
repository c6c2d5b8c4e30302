/*
 * Darkens each pixel the inherited dodge stroke touches by scaling red, green and blue to 90% and
 * keeping alpha, so a channel of 200 becomes 180.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;

public class BurnTool extends DodgeTool {
	protected int doPixel(int rgb) {
		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;

		r = Math.max((int) (r * .9), 0);
		g = Math.max((int) (g * .9), 0);
		b = Math.max((int) (b * .9), 0);
		return a | (r << 16) | (g << 8) | b;
	}

	public String getToolTipText() {
		return Messages.getString("BurnTool_Burn_Tool"); //$NON-NLS-1$
	}
}
