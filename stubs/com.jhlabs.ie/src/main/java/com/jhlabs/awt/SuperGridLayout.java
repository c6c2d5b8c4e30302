/* Stand-in for the JH Labs image editor engine (com.jhlabs.awt.SuperGridLayout): a grid whose cells keep their
 * components' preferred sizes (Swing's GridLayout does the plain work). */
package com.jhlabs.awt;

import java.awt.GridLayout;

public class SuperGridLayout extends GridLayout {
	private int alignment, fill;

	public SuperGridLayout(int rows, int cols) {
		super(rows, cols);
	}

	/** How a cell places a component smaller than the cell (kept; the plain grid fills its cells). */
	public void setAlignment(int alignment) { this.alignment = alignment; }
	public int getAlignment() { return alignment; }
	public void setFill(int fill) { this.fill = fill; }
	private final java.util.Map<Integer, Integer> colWeights = new java.util.HashMap<Integer, Integer>();
	/** How much of the spare width a column takes (kept; the plain grid shares it evenly). */
	public void setColWeight(int col, int weight) { colWeights.put(col, weight); }
	public int getColWeight(int col) { return colWeights.getOrDefault(col, 0); }
	public int getFill() { return fill; }
}
