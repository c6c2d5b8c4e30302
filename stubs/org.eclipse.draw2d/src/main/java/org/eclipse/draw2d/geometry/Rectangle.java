// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a rectangle in figure coordinates.
package org.eclipse.draw2d.geometry;

public class Rectangle implements Translatable {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rectangle getCopy() {
		return new Rectangle(x, y, width, height);
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public Rectangle translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}
}
