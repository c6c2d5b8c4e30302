/* Stand-in for the Sun Jimi image library (com.sun.jimi.core.Jimi): reads and writes images by MIME type, handing on to
 * javax.imageio (a type javax.imageio has no reader or writer for is refused with a JimiException). */
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

public class Jimi {

	public static ImageProducer getImageProducer(String path) {
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image != null)
				return image.getSource();
		} catch (IOException e) {
			// an unreadable file gives no pixels, as Jimi's producer does
		}
		return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getSource();
	}

	public static void putImage(String mimeType, ImageProducer source, OutputStream out) throws JimiException {
		write(mimeType, toBufferedImage(source), -1, out);
	}

	public static JimiWriter createTypedJimiWriter(String mimeType) throws JimiException {
		if (!ImageIO.getImageWritersByMIMEType(mimeType).hasNext())
			throw new JimiException("No writer for " + mimeType);
		return new JimiWriter(mimeType);
	}

	/** The producer's pixels (ARGB). */
	static BufferedImage toBufferedImage(ImageProducer source) {
		Image image = new ImageIcon(Toolkit.getDefaultToolkit().createImage(source)).getImage();
		BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return buffered;
	}

	/** Writes through the first javax.imageio writer of the type; a quality from 0 to 100 is set when given. Formats
	 * without alpha get the image on white. */
	static void write(String mimeType, BufferedImage image, int quality, OutputStream out) throws JimiException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(mimeType);
		if (!writers.hasNext())
			throw new JimiException("No writer for " + mimeType);
		ImageWriter writer = writers.next();
		if (!writer.getOriginatingProvider().canEncodeImage(image)) {
			BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = opaque.createGraphics();
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = opaque;
		}
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (quality >= 0 && param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(quality / 100f);
			}
			writer.write(null, new IIOImage(image, null, null), param);
		} catch (IOException e) {
			throw new JimiException(e.getMessage(), e);
		} finally {
			writer.dispose();
		}
	}
}
