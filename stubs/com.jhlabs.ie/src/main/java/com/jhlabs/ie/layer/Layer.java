/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.layer.Layer): one named image of a composition, with its
 * visibility, opacity and blend rule, and an optional transform (a floating selection being moved). */
package com.jhlabs.ie.layer;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class Layer {
	private String name;
	protected BufferedImage image;
	private AffineTransform transform;
	private boolean visible = true;
	private int opacity = 255;
	private boolean locked;
	private int operation = 0; // com.jhlabs.composite.MiscComposite.BLEND

	public Layer() {
	}

	public Layer(BufferedImage image) {
		this(null, image);
	}

	public Layer(String name, BufferedImage image) {
		this.name = name;
		this.image = image;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public BufferedImage getImage() { return image; }
	public void setImage(BufferedImage image) { this.image = image; }
	public AffineTransform getTransform() { return transform; }
	public void setTransform(AffineTransform transform) { this.transform = transform; }
	public boolean isVisible() { return visible; }
	public boolean isLocked() { return locked; }
	public void setLocked(boolean locked) { this.locked = locked; }
	/** 0 (transparent) to 255 (opaque). */
	public int getOpacity() { return opacity; }
	public void setOpacity(int opacity) { this.opacity = opacity; }
	/** How the layer is drawn over those below: a com.jhlabs.composite.MiscComposite rule. */
	public int getOperation() { return operation; }
	public void setOperation(int operation) { this.operation = operation; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public int getWidth() { return image.getWidth(); }
	public int getHeight() { return image.getHeight(); }

	public Rectangle getBounds() {
		return new Rectangle(0, 0, getWidth(), getHeight());
	}

	public String toString() {
		return name;
	}
}
