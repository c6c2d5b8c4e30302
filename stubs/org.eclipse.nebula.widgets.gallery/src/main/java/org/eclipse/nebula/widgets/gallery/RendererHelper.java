// Stand-in for the image gallery widget's drawing helpers (outside code that no registry serves).
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

public class RendererHelper {

	/** The largest size with the image's proportions that fits in maxWidth x maxHeight. */
	public static Point getBestSize(int originalX, int originalY, int maxX, int maxY) {
		if (originalX <= 0 || originalY <= 0)
			return new Point(0, 0);
		double scale = Math.min((double) maxX / originalX, (double) maxY / originalY);
		return new Point((int) (originalX * scale), (int) (originalY * scale));
	}

	/** Offset that centres size pixels in space pixels. */
	public static int getShift(int space, int size) {
		return (space - size) / 2;
	}

	public static boolean isColorsEquals(Color c1, Color c2) {
		if (c1 == c2)
			return true;
		return c1 != null && c2 != null && c1.getRGB().equals(c2.getRGB());
	}
}
