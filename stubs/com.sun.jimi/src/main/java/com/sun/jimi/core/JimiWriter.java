/* Stand-in for the Sun Jimi image library (com.sun.jimi.core.JimiWriter): writes one image of a MIME type with options. */
package com.sun.jimi.core;

import java.awt.image.ImageProducer;
import java.io.OutputStream;

import com.sun.jimi.core.options.JPGOptions;

public class JimiWriter {
	private final String mimeType;
	private ImageProducer source;
	private Object options;

	JimiWriter(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSource(ImageProducer source) {
		this.source = source;
	}

	public void setOptions(Object options) {
		this.options = options;
	}

	public void putImage(OutputStream out) throws JimiException {
		int quality = options instanceof JPGOptions ? ((JPGOptions) options).getQuality() : -1;
		Jimi.write(mimeType, Jimi.toBufferedImage(source), quality, out);
	}
}
