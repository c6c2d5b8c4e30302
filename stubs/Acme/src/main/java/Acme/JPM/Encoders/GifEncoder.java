/* Stand-in for the ACME Java library's Acme.JPM.Encoders.GifEncoder: writes an image as GIF (through javax.imageio). */
package Acme.JPM.Encoders;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GifEncoder {
	private final ImageProducer producer;
	private final OutputStream out;

	public GifEncoder(ImageProducer producer, OutputStream out) {
		this.producer = producer;
		this.out = out;
	}

	public void encode() throws IOException {
		Image image = new ImageIcon(Toolkit.getDefaultToolkit().createImage(producer)).getImage();
		BufferedImage buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffered.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(buffered, "gif", out))
			throw new IOException("No GIF writer");
	}
}
