// Stand-in for the yFiles graph layout library (served by no registry): a width and a height.
package y.geom;

public class YDimension {

	public final double width;
	public final double height;

	public YDimension(double width, double height) {
		this.width = width;
		this.height = height;
	}
}
