/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.SimpleBrush): a round brush of a radius, solid to its
 * edge with one pixel of soft border. */
package com.jhlabs.ie;

import java.awt.image.BufferedImage;

public class SimpleBrush extends Brush {
	private float radius;
	private BufferedImage image;

	public SimpleBrush(int radius) {
		super("Round " + radius);
		setRadius(radius);
	}

	public float getRadius() { return radius; }

	public void setRadius(float radius) {
		this.radius = Math.max(0.5f, radius);
		int size = (int) Math.ceil(2 * this.radius) + 1;
		image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		float c = size / 2f;
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++) {
				double d = Math.hypot(x + 0.5 - c, y + 0.5 - c);
				int a = (int) Math.round(255 * Math.max(0, Math.min(1, this.radius + 0.5 - d)));
				image.setRGB(x, y, (a << 24) | 0xffffff);
			}
	}

	public BufferedImage getImage() { return image; }
}
