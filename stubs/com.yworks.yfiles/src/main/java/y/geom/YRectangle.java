// Stand-in for the yFiles graph layout library (served by no registry): an axis-parallel rectangle.
package y.geom;

public class YRectangle {

	public final double x;
	public final double y;
	public final double width;
	public final double height;

	public YRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(double px, double py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
