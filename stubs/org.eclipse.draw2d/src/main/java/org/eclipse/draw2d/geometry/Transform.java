// Stand-in for GEF's org.eclipse.draw2d (served by no registry): scales, then rotates, then moves points.
package org.eclipse.draw2d.geometry;

public class Transform {

	private double scaleX = 1, scaleY = 1, dx, dy, cos = 1, sin;

	public void setScale(double x, double y) {
		scaleX = x;
		scaleY = y;
	}

	public void setRotation(double angle) {
		cos = Math.cos(angle);
		sin = Math.sin(angle);
	}

	public void setTranslation(double x, double y) {
		dx = x;
		dy = y;
	}

	public Point getTransformed(Point p) {
		double x = p.x * scaleX, y = p.y * scaleY;
		double rx = x * cos - y * sin, ry = x * sin + y * cos;
		return new Point((int) Math.round(rx + dx), (int) Math.round(ry + dy));
	}
}
