// Stand-in for GEF's org.eclipse.draw2d (served by no registry): what a figure paints with; the painting engine hands it in.
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public abstract class Graphics {

	public abstract void translate(int dx, int dy);

	public abstract void setForegroundColor(Color color);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public void setBackgroundColor(Color color) {
	}

	public void setFont(Font font) {
	}

	public void setLineWidth(int width) {
	}

	public void drawRectangle(int x, int y, int width, int height) {
	}

	public void drawRectangle(Rectangle r) {
		drawRectangle(r.x, r.y, r.width, r.height);
	}

	public void fillRectangle(int x, int y, int width, int height) {
	}

	public void fillRectangle(Rectangle r) {
		fillRectangle(r.x, r.y, r.width, r.height);
	}

	public void drawOval(Rectangle r) {
	}

	public void fillOval(Rectangle r) {
	}

	public void drawPolyline(PointList points) {
	}

	public void drawText(String s, int x, int y) {
	}

	public void drawImage(Image image, int x, int y) {
	}

	public void dispose() {
	}
}
