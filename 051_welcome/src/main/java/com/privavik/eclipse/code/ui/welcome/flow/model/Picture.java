package com.privavik.eclipse.code.ui.welcome.flow.model;

import com.privavik.eclipse.code.ui.welcome.flow.Configuration;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * A shape that shows an image, drawn in perspective as vertical strips, with its reflection
 * below and shaded into the background by its distance from the centre.
 */
public class Picture extends Shape {

	/** Largest height of a picture as a share of the surface height, leaving room for the reflection. */
	private static final double MAX_HEIGHT_SHARE = 0.6;

	private final BufferedImage image;
	private Polygon outline;

	public Picture(URL url) throws IOException {
		if (url == null) {
			throw new IOException("no image");
		}
		try (InputStream in = url.openStream()) {
			image = ImageIO.read(in);
		}
		if (image == null) {
			throw new IOException("not an image: " + url);
		}
	}

	/** Whether the point (x, y; z ignored) lies on the picture as last painted. */
	@Override
	public boolean contains(Point3D point) {
		return outline != null && outline.contains(point.x, point.y);
	}

	@Override
	public void paint(Graphics g, Scene scene, Dimension dim, boolean focused, Configuration config, boolean preview) {
		Graphics2D g2 = (Graphics2D) g;
		boolean smooth = config.highQuality && !preview;
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
				: RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				smooth ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

		double width = config.shapeWidth;
		double height = width * image.getHeight() / image.getWidth();
		double maxHeight = MAX_HEIGHT_SHARE * dim.height / scene.getBaseline();
		if (height > maxHeight) {
			width *= maxHeight / height;
			height = maxHeight;
		}

		int strips = smooth ? 48 : 16;
		Point2D.Double[] tops = new Point2D.Double[strips + 1];
		Point2D.Double[] bottoms = new Point2D.Double[strips + 1];
		for (int k = 0; k <= strips; k++) {
			double x = -width / 2 + width * k / strips;
			tops[k] = scene.project(place(new Point3D(x, -height, 0)), dim);
			bottoms[k] = scene.project(place(new Point3D(x, 0, 0)), dim);
		}

		Composite plain = g2.getComposite();
		Color background = config.backgroundColor == null ? Color.black : config.backgroundColor;
		for (int k = 0; k < strips; k++) {
			int dx1 = (int) Math.round(Math.min(tops[k].x, tops[k + 1].x));
			int dx2 = (int) Math.round(Math.max(tops[k].x, tops[k + 1].x));
			if (dx2 <= dx1) {
				continue;
			}
			int top = (int) Math.round((tops[k].y + tops[k + 1].y) / 2);
			int bottom = (int) Math.round((bottoms[k].y + bottoms[k + 1].y) / 2);
			// strips are in image order even when the picture faces away (x decreasing)
			int sx1 = image.getWidth() * k / strips;
			int sx2 = image.getWidth() * (k + 1) / strips;
			if (tops[k].x > tops[k + 1].x) {
				int swap = sx1;
				sx1 = sx2;
				sx2 = swap;
			}
			g2.setComposite(plain);
			g2.drawImage(image, dx1, top, dx2, bottom, sx1, 0, sx2, image.getHeight(), null);
			if (config.reflectionOpacity > 0) {
				int reflection = (bottom - top) / 2;
				// the reflection hides the reflections behind it, as the picture hides the pictures
				g2.setColor(background);
				g2.fillRect(dx1, bottom, dx2 - dx1, reflection + 1);
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.min(1, config.reflectionOpacity)));
				// the lower half of the image, upside down
				g2.drawImage(image, dx1, bottom, dx2, bottom + reflection, sx1, image.getHeight(), sx2, image.getHeight() / 2, null);
				g2.setComposite(plain);
				g2.setPaint(new GradientPaint(0, bottom, transparent(background, 0), 0, bottom + reflection, background));
				g2.fillRect(dx1, bottom, dx2 - dx1, reflection + 1);
			}
		}

		outline = new Polygon();
		outline.addPoint((int) tops[0].x, (int) tops[0].y);
		outline.addPoint((int) tops[strips].x, (int) tops[strips].y);
		outline.addPoint((int) bottoms[strips].x, (int) bottoms[strips].y);
		outline.addPoint((int) bottoms[0].x, (int) bottoms[0].y);

		double shade = Math.min(0.85, config.shadingFactor * Math.min(1.0, Math.abs(getLocation().x) / 1.5));
		if (shade > 0) {
			g2.setColor(transparent(background, shade));
			g2.fillPolygon(outline);
		}
		if (focused && config.activeShapeBorderColor != null) {
			g2.setColor(config.activeShapeBorderColor);
			g2.setStroke(new BasicStroke(2));
			g2.drawPolygon(outline);
		}
	}

	private Point3D place(Point3D local) {
		Point3D rotated = getRotationMatrix().rotate(local);
		Point3D at = getLocation();
		return new Point3D(rotated.x + at.x, rotated.y + at.y, rotated.z + at.z);
	}

	private static Color transparent(Color color, double alpha) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) Math.round(255 * alpha));
	}
}
