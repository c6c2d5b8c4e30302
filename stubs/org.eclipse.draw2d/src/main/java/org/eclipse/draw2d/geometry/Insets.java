// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the space kept free inside a figure's edges.
package org.eclipse.draw2d.geometry;

public class Insets {

	public int top;
	public int left;
	public int bottom;
	public int right;

	public Insets() {
	}

	public Insets(int all) {
		this(all, all, all, all);
	}

	public Insets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public int getWidth() {
		return left + right;
	}

	public int getHeight() {
		return top + bottom;
	}
}
