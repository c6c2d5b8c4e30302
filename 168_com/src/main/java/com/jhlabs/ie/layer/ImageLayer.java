/*
 * A bitmap layer that reports itself as always paintable. resize replaces the image with the
 * output of the given filter. The layer also supplies mementos that capture its current image for
 * undo.
 */
package com.jhlabs.ie.layer;

import com.jhlabs.util.Memento;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

public class ImageLayer extends Layer {
	public ImageLayer(BufferedImage image) {
		super(image);
	}

	public ImageLayer(String name, BufferedImage image) {
		super(name, image);
	}

	public boolean isPaintable() {
		return true;
	}
	
	public void resize(int width, int height, BufferedImageOp scaleFilter) {
		this.image = scaleFilter.filter(image, null);
	}

	public Memento getLayerContentsMemento() {
		return new LayerContentsMemento();
	}

	public class LayerContentsMemento implements Memento {
		private BufferedImage image;

		public LayerContentsMemento() {
			image = getImage();
		}

		/**
		 * Swaps the stored image with the layer's current one, so a second restore undoes the
		 * first.
		 */
		public void restore() {
			BufferedImage t = image;
			image = getImage();
			setImage(t);
		}
	}
}
