/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.fill.PixelOp): what a seed fill does to a pixel it fills. */
package com.jhlabs.image.fill;

public interface PixelOp {
	void apply(int x, int y);
}
