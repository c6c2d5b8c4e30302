/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.Brush): the brush a painting tool dabs with: its dab
 * image and how it is applied (opacity, spacing, blend mode; the variation settings are off in this plain form). */
package com.jhlabs.ie;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

public abstract class Brush {
	private float opacity = 1;
	private int spacing = 1;
	private String name;

	protected Brush(String name) {
		this.name = name;
	}

	/** The dab: white, its alpha the brush's strength at each pixel. */
	public abstract BufferedImage getImage();

	public BufferedImage getImage(int frame) { return getImage(); }
	public int getWidth() { return getImage().getWidth(); }
	public int getHeight() { return getImage().getHeight(); }
	public abstract float getRadius();
	public abstract void setRadius(float radius);
	public float getOpacity() { return opacity; }
	public void setOpacity(float opacity) { this.opacity = opacity; }
	public int getSpacing() { return spacing; }
	public void setSpacing(int spacing) { this.spacing = spacing; }
	/** 0: paint colour, 1: the dab image's own colours, 2: cloned from a source image, 3: colour picked under the brush. */
	public int getPaintMode() { return 0; }
	/** A com.jhlabs.composite.MiscComposite mode. */
	public int getBlendMode() { return 0; } // BLEND
	public float getTintVariation() { return 0; }
	public int getFrames() { return 1; }
	public int getFramePolicy() { return 0; }
	public boolean isAligned() { return true; }
	public int getScatter() { return 0; }
	public int getFadeOut() { return 0; }
	public boolean getFollowPath() { return false; }
	public int getRate() { return 0; }
	public float getRotation() { return 0; }
	public float getScale() { return 0; }
	public float getAngle() { return 0; }
	/** Whether the dab image is drawn as it is (else it is scaled to the radius and turned by the angle). */
	public boolean imageIsTransformed() { return true; }
	public BufferedImageOp[] getFilters() { return null; }

	public String toString() { return name; }
}
