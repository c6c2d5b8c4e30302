// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a width and a height.
package org.eclipse.draw2d.geometry;

public class Dimension {

	public int width;
	public int height;

	public Dimension() {
	}

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Dimension getCopy() {
		return new Dimension(width, height);
	}

	public boolean equals(Object o) {
		return o instanceof Dimension && ((Dimension) o).width == width && ((Dimension) o).height == height;
	}

	public int hashCode() {
		return width * 31 + height;
	}
}
