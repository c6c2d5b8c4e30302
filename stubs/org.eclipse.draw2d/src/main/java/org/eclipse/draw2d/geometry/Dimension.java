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

	public Dimension getNegated() {
		return new Dimension(-width, -height);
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

	public Dimension(Dimension d) {
		this(d.width, d.height);
	}

	public Dimension expand(int w, int h) {
		width += w;
		height += h;
		return this;
	}

	public Dimension union(Dimension d) {
		width = Math.max(width, d.width);
		height = Math.max(height, d.height);
		return this;
	}

	/** This size less the other one, side by side, as a new dimension. */
	public Dimension getDifference(Dimension d) {
		return new Dimension(width - d.width, height - d.height);
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	public String toString() {
		return "Dimension(" + width + ", " + height + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
