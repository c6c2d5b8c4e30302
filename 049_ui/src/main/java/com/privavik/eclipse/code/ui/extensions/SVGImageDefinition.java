package com.privavik.eclipse.code.ui.extensions;

import java.awt.image.BufferedImage;
import java.io.File;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * An SVG icon file to be drawn at a size in points: createImageData rasterizes it (with Batik's
 * transcoder) at that size times the zoom, keeping its transparency.
 */
public class SVGImageDefinition {

	private final int width;
	private final int height;
	private final String filename;

	public SVGImageDefinition(int width, int height, String filename) {
		this.width = width;
		this.height = height;
		this.filename = filename;
	}

	/**
	 * The image data of the definition's file at its size scaled by zoom (100 is unscaled).
	 */
	public ImageData createImageData(int zoom, SVGImageDefinition definition) {
		int w = Math.max(1, definition.width * zoom / 100);
		int h = Math.max(1, definition.height * zoom / 100);
		Rasterizer rasterizer = new Rasterizer();
		rasterizer.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, (float) w);
		rasterizer.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, (float) h);
		try {
			rasterizer.transcode(new TranscoderInput(new File(definition.filename).toURI().toString()), null);
		} catch (TranscoderException e) {
			throw new IllegalArgumentException("Cannot draw " + definition.filename, e);
		}
		return toImageData(rasterizer.image);
	}

	static ImageData toImageData(BufferedImage image) {
		ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int argb = image.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, (argb >>> 24) & 0xFF);
			}
		}
		return data;
	}

	/** Keeps the rendered image instead of writing it out. */
	private static class Rasterizer extends ImageTranscoder {
		BufferedImage image;

		@Override
		public BufferedImage createImage(int w, int h) {
			return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}

		@Override
		public void writeImage(BufferedImage img, TranscoderOutput output) {
			image = img;
		}
	}
}
