/* Stand-in for the Sun Jimi image library (com.sun.jimi.core.encoder.png.PNGEncoder): writes PNG (through javax.imageio),
 * with the alpha channel or on white. */
package com.sun.jimi.core.encoder.png;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImageEnumeration;

public class PNGEncoder {
	private boolean alpha = true;

	public void setAlpha(Boolean alpha) {
		this.alpha = alpha.booleanValue();
	}

	public void encodeImages(JimiImageEnumeration images, OutputStream out) throws JimiException {
		if (alpha) {
			Jimi.putImage("image/png", images.getProducer(), out);
			return;
		}
		// without alpha: the pixels on white, written as RGB
		ByteArrayOutputStream argb = new ByteArrayOutputStream();
		Jimi.putImage("image/png", images.getProducer(), argb);
		try {
			BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(argb.toByteArray()));
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
			javax.imageio.ImageIO.write(rgb, "png", out);
		} catch (java.io.IOException e) {
			throw new JimiException(e.getMessage(), e);
		}
	}
}
