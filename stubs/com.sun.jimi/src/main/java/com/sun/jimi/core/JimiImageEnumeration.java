/* Stand-in for the Sun Jimi image library (com.sun.jimi.core.JimiImageEnumeration): the images an encoder writes (one here). */
package com.sun.jimi.core;

import java.awt.image.ImageProducer;

public class JimiImageEnumeration {
	private final ImageProducer producer;

	public JimiImageEnumeration(ImageProducer producer) {
		this.producer = producer;
	}

	public ImageProducer getProducer() {
		return producer;
	}
}
