/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.fill.PixelCompareOp): whether a seed fill spreads to a pixel. */
package com.jhlabs.image.fill;

public interface PixelCompareOp {
	boolean thisPixel(int x, int y);
}
