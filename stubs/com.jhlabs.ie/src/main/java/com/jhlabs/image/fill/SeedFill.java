/* Stand-in for the JH Labs image editor engine (com.jhlabs.image.fill.SeedFill): a scan-line flood fill from a seed
 * pixel over the 4-connected pixels that the compare op accepts. */
package com.jhlabs.image.fill;

import java.awt.Rectangle;
import java.util.ArrayDeque;

public class SeedFill {
	/** Fills from (x, y); returns the bounds of the filled pixels, or null when the seed is not filled. */
	public Rectangle fill(int width, int height, int x, int y, PixelOp op, PixelCompareOp compare) {
		if (x < 0 || y < 0 || x >= width || y >= height || !compare.thisPixel(x, y))
			return null;
		Rectangle bounds = null;
		ArrayDeque<int[]> seeds = new ArrayDeque<int[]>();
		seeds.push(new int[] { x, y });
		while (!seeds.isEmpty()) {
			int[] s = seeds.pop();
			int sy = s[1];
			if (!compare.thisPixel(s[0], sy))
				continue;
			int left = s[0], right = s[0];
			while (left > 0 && compare.thisPixel(left - 1, sy))
				left--;
			while (right < width - 1 && compare.thisPixel(right + 1, sy))
				right++;
			for (int i = left; i <= right; i++)
				op.apply(i, sy);
			Rectangle span = new Rectangle(left, sy, right - left + 1, 1);
			bounds = bounds == null ? span : bounds.union(span);
			for (int ny = sy - 1; ny <= sy + 1; ny += 2) {
				if (ny < 0 || ny >= height)
					continue;
				for (int i = left; i <= right; i++)
					if (compare.thisPixel(i, ny)) {
						seeds.push(new int[] { i, ny });
						while (i < right && compare.thisPixel(i + 1, ny))
							i++;
					}
			}
		}
		return bounds;
	}
}
