// Stand-in for GEF's org.eclipse.draw2d (served by no registry): what a figure paints with; the painting engine hands it in.
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;

public abstract class Graphics {

	public abstract void translate(int dx, int dy);

	public abstract void setForegroundColor(Color color);

	public abstract void drawLine(int x1, int y1, int x2, int y2);
}
