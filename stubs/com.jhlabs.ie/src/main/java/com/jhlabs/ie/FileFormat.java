/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.FileFormat): the base of the image file formats (168's
 * com.jhlabs.ie.io classes); unless a format does it itself, it is recognised, read and written through javax.imageio
 * under its MIME type. */
package com.jhlabs.ie;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;

public class FileFormat {
	private final String name;
	private final String[] mimeTypes, extensions, macTypes;
	private final String mimeType;

	public FileFormat(String name, String mimeType, String extension, String macType) {
		this(name, new String[] { mimeType }, new String[] { extension }, new String[] { macType });
	}

	/** A format known under several MIME types, extensions and Mac types (the first of each is its own). */
	public FileFormat(String name, String[] mimeTypes, String[] extensions, String[] macTypes) {
		this.name = name;
		this.mimeTypes = mimeTypes;
		this.extensions = extensions;
		this.macTypes = macTypes;
		this.mimeType = mimeTypes.length > 0 ? mimeTypes[0] : "";
	}

	public String getName() { return name; }
	public String getMimeType() { return mimeType; }
	public String getExtension() { return extensions.length > 0 ? extensions[0] : ""; }
	public String getMacType() { return macTypes.length > 0 ? macTypes[0] : null; }

	/** Whether a file starting with these bytes is in this format (an image reader for the MIME type decodes it). */
	public boolean canRead(byte[] fileStart) {
		for (Iterator<ImageReader> i = ImageIO.getImageReadersByMIMEType(mimeType); i.hasNext();) {
			try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(fileStart))) {
				if (i.next().getOriginatingProvider().canDecodeInput(in))
					return true;
			} catch (IOException e) {
			}
		}
		return false;
	}

	public boolean canRead(String extension) {
		for (String e : extensions)
			if (e.equalsIgnoreCase(extension))
				return true;
		return false;
	}

	/** Formats write unless they say otherwise. */
	public boolean canWrite() {
		return true;
	}

	/** Whether reading the file is left to the format (readImage with the document) rather than to an image producer. */
	public boolean shouldOpenFile() {
		return false;
	}

	public ImageProducer readImage(File file, InputStream in) throws IOException {
		BufferedImage image = ImageIO.read(in);
		if (image == null)
			throw new IOException(file.getName() + ": not a " + name + " image");
		return image.getSource();
	}

	public boolean readImage(File file, InputStream in, CompositionDocument document) throws IOException {
		return false;
	}

	public void writeImage(File file, OutputStream out, CompositionDocument document) throws IOException {
		BufferedImage image = document.getCompositeImage();
		Iterator<ImageWriter> i = ImageIO.getImageWritersByMIMEType(mimeType);
		if (!i.hasNext())
			throw new IOException("No writer for " + name);
		if (!i.next().getOriginatingProvider().canEncodeImage(image)) {
			// formats without alpha (JPEG, BMP) get the image on white
			BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = opaque.createGraphics();
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = opaque;
		}
		ImageWriter writer = ImageIO.getImageWritersByMIMEType(mimeType).next();
		try (javax.imageio.stream.ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.write(image);
		} finally {
			writer.dispose();
		}
	}

	/** Asks for the format's save options; this plain form has none, so it goes on. */
	public boolean showOptionsDialog(Frame frame, CompositionDocument document) {
		return true;
	}

	public String toString() {
		return name;
	}
}
