// Stand-in for GEF's org.eclipse.draw2d (served by no registry): measures text in a font.
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class FigureUtilities {

	/** The width in pixels of the text drawn in the font. */
	public static int getTextWidth(String s, Font f) {
		GC gc = new GC(Display.getDefault());
		try {
			gc.setFont(f);
			return gc.textExtent(s).x;
		} finally {
			gc.dispose();
		}
	}
}
