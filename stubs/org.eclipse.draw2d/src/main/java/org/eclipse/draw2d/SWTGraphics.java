// Stand-in for GEF's org.eclipse.draw2d (served by no registry): graphics that draw on an SWT GC.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

public class SWTGraphics extends Graphics {

	private final GC gc;
	private int dx, dy;

	public SWTGraphics(GC gc) {
		this.gc = gc;
	}

	public void translate(int x, int y) {
		dx += x;
		dy += y;
	}

	public void setForegroundColor(Color color) {
		if (color != null && !color.isDisposed())
			gc.setForeground(color);
	}

	public void setBackgroundColor(Color color) {
		if (color != null && !color.isDisposed())
			gc.setBackground(color);
	}

	public void setFont(Font font) {
		if (font != null && !font.isDisposed())
			gc.setFont(font);
	}

	public void setLineWidth(int width) {
		gc.setLineWidth(width);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		gc.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
	}

	public void drawRectangle(int x, int y, int width, int height) {
		gc.drawRectangle(x + dx, y + dy, width, height);
	}

	public void fillRectangle(int x, int y, int width, int height) {
		gc.fillRectangle(x + dx, y + dy, width, height);
	}

	public void drawOval(Rectangle r) {
		gc.drawOval(r.x + dx, r.y + dy, r.width, r.height);
	}

	public void fillOval(Rectangle r) {
		gc.fillOval(r.x + dx, r.y + dy, r.width, r.height);
	}

	public void drawPolyline(PointList points) {
		int[] a = points.toIntArray();
		for (int i = 0; i < a.length; i += 2) {
			a[i] += dx;
			a[i + 1] += dy;
		}
		gc.drawPolyline(a);
	}

	public void drawText(String s, int x, int y) {
		gc.drawText(s, x + dx, y + dy, true);
	}

	public void drawImage(Image image, int x, int y) {
		if (image != null && !image.isDisposed())
			gc.drawImage(image, x + dx, y + dy);
	}
}
