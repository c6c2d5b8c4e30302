package com.privavik.eclipse.codetogether.webicons;

import com.privavik.eclipse.codetogether.webicons.internal.WebIconsActivator;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import com.google.gson.JsonObject;

/**
 * Describes icon that use {@link JSONIconStyle}
 * 
 */
public abstract class IconDefinition {

	protected JsonObject definition;

	private IconColorSet colorSet;

	public static IconDefinition fromJSONMap(final Map<String, Object> map)
			throws InvalidIconDefinition {
		return fromJSON(new com.google.gson.Gson().toJsonTree(map).getAsJsonObject());
	}

	/**
	 * A missing "type" means "standard". An InvalidIconDefinition passes through unchanged, while
	 * any other exception is wrapped, such as a ClassCastException when "type" is not a string.
	 */
	public static IconDefinition fromJSON(final JsonObject def)
			throws InvalidIconDefinition {
		try {
			String type = IconDefinition.get(def, "type", null);
			if (type == null)
				type = "standard";

			if ("standard".equals(type))
				return new StandardIconDefinition(def);
			if ("overlayed".equals(type))
				return new OverlayedIconDefinition(def);
			if ("text_on_top".equals(type))
				return new TextOnTopIconDefinition(def);
			throw new InvalidIconDefinition("unknown type: " + type);

		} catch (final InvalidIconDefinition iid) {
			// Rethrown as is, so the unknown-type message is not replaced by the generic catch
			// below.
			throw iid;
		} catch (final Exception e) {
			throw new InvalidIconDefinition("invalid definition", e);
		}
	}

	/**
	 * The string value of key in o, or def when o has no such key or holds null there.
	 */
	protected static String get(final JsonObject o, final String key, final String def) {
		final com.google.gson.JsonElement value = o.get(key);
		return value == null || value.isJsonNull() ? def : value.getAsString();
	}

	public IconDefinition(final JsonObject definition) {
		this.definition = definition;
	}

	public JsonObject getJSONDefinition() {
		return definition;
	}

	/**
	 * An absent key reads as none. An unrecognised name makes valueOf throw
	 * IllegalArgumentException.
	 */
	public IconPadding getPadding() {
		final String padding = IconDefinition.get(definition, "padding", null);
		if (padding != null)
			return IconPadding.valueOf(padding);

		return IconPadding.none;
	}

	/**
	 * A default value is stored by removing the key, so the JSON holds only non-default settings
	 * and getPadding reads the absence back as none.
	 */
	public void setPadding(final IconPadding padding) {
		if (padding == null || padding == IconPadding.none)
			definition.remove("padding");
		else
			definition.addProperty("padding", padding.name());
	}

	public IconPaddingMode getPaddingMode() {
		final String padding = IconDefinition.get(definition, "paddingmode", null);
		if (padding != null)
			return IconPaddingMode.valueOf(padding);

		return IconPaddingMode.allsides;
	}

	public void setPaddingMode(final IconPaddingMode padding) {
		if (padding == null || padding == IconPaddingMode.allsides)
			definition.remove("paddingmode");
		else
			definition.addProperty("paddingmode", padding.name());
	}
	
	public abstract JSONIconStyle getIcon();

	public XY getSize() {
		return new XY(IconDefinition.get(definition, "size", null));
	}

	/**
	 * A zero dimension becomes 16 before storing. This writes into the caller's XY object.
	 */
	public void setSize(final XY size) {
		if (size == null)
			definition.remove("size");
		else {
			if (size.x == 0)
				size.x = 16;
			if (size.y == 0)
				size.y = 16;
			definition.addProperty("size", size.toString());
		}
	}

	/**
	 * zoom is a percentage where 100 is the stored size, so 16x16 at zoom 150 gives a 24x24 image.
	 * Padding takes size times the padding factor from every padded side. With a factor of 0.125
	 * on 24 px, the offset is 3, and padding all sides leaves an 18 px drawing area.
	 */
	public ImageData createImageData(final int zoom) {
		try {
			XY size = getSize();
			if (size.x == 0)
				size.x = 16;
			if (size.y == 0)
				size.y = 16;
			size = new XY(size).scale(zoom / 100f).round();
			final BufferedImage bufferedImage = new BufferedImage((int) size.x,
					(int) size.y, BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = prepareGrahics(bufferedImage);
			XY offset;
			final IconPaddingMode mode = getPaddingMode();
			{
				offset = new XY(size).scale(getPadding().padding());
				size.x -= (mode.left() ? offset.x : 0) + (mode.right() ? offset.x : 0);
				size.y -= (mode.top() ? offset.y : 0) + (mode.bottom() ? offset.y : 0);
			}
			// offset is where drawing starts. An unpadded left or top side starts at 0, even when
			// the opposite side still shrinks the area.
			if (!mode.left())
				offset.x = 0;
			if (!mode.top())
				offset.y = 0;
			drawIcon(offset, size, g2d);
			g2d.dispose();

			return convertToSWT(bufferedImage);
		} catch (final Throwable e) {
			WebIconsActivator.getDefault().log(e);
			throw new IllegalStateException("Unable to create image", e);
		}
	}

	protected abstract void drawIcon(XY offset, XY size, Graphics2D g2d);

	/**
	 * The glyph outline is scaled uniformly by the smaller ratio so it fits inside size. A 16x16
	 * box with 8x12 glyph bounds gives min(2, 1.33) = 1.33, a 10.7x16 glyph. Subtracting the
	 * bounds' min moves the outline's corner to position, since outlines can extend above the
	 * baseline with negative y.
	 */
	protected void drawBoundedIcon(final Graphics2D g2d,
			final IconStyle icon, final XY position, final XY size, IconType iconType) {
		final WebIcon webIcon = icon.getIcon();
		final Font font = webIcon.font().getFont().deriveFont(size.y);
		g2d.setFont(font);
		// measure text
		final GlyphVector glyphVector = font.createGlyphVector(
				g2d.getFontRenderContext(),
				new char[] { webIcon.character() });
		final Shape coreGlyph = glyphVector.getGlyphOutline(0);

		final Rectangle2D coreBounds = coreGlyph.getBounds2D();

		final double scaling = Math.min(size.x / coreBounds.getWidth(), size.y
				/ coreBounds.getHeight());
		final Shape scaledGlyph = AffineTransform.getScaleInstance(scaling,
				scaling).createTransformedShape(coreGlyph);
		final Rectangle2D scaledBounds = scaledGlyph.getBounds2D();

		double xOffset;
		double yOffset;
		// left and right pin the glyph horizontally and center it vertically. top and bottom pin
		// it vertically and center it horizontally. Any other shift centers it on both axes.
		switch (icon.getShift()) {
		case left:
			xOffset = position.x - scaledBounds.getMinX();
			yOffset = position.y - scaledBounds.getMinY() + (size.y - scaledBounds.getHeight()) / 2;
			break;
		case right:
			xOffset = position.x - scaledBounds.getMinX() + size.x
					- scaledBounds.getWidth();
			yOffset = position.y - scaledBounds.getMinY() + (size.y - scaledBounds.getHeight()) / 2;
			break;
		case top:
			xOffset = position.x - scaledBounds.getMinX()
					+ (size.x - scaledBounds.getWidth()) / 2;
			yOffset = position.y - scaledBounds.getMinY();
			break;
		case bottom:
			xOffset = position.x - scaledBounds.getMinX()
					+ (size.x - scaledBounds.getWidth()) / 2;
			yOffset = position.y - scaledBounds.getMinY() + size.y - scaledBounds.getHeight();
			break;
		default:
			xOffset = position.x - scaledBounds.getMinX()
					+ (size.x - scaledBounds.getWidth()) / 2;
			yOffset = position.y - scaledBounds.getMinY() + (size.y - scaledBounds.getHeight()) / 2;
			break;
		}

		final Shape glyph = AffineTransform.getTranslateInstance(xOffset,
				yOffset).createTransformedShape(scaledGlyph);

		// Clears a stroke of width min/24 around the glyph, so the overlay stands apart from what
		// is beneath it. At 24 px that is a 1 px halo. Src is restored afterwards.
		if (iconType == IconType.OVERLAY_TOP) {
			g2d.setComposite(AlphaComposite.Clear);
			final Shape ss = new BasicStroke(size.min() / 24f).createStrokedShape(glyph);
			g2d.fill(new Area(ss));
			g2d.setComposite(AlphaComposite.Src);
		}

		final IconColorSet colorSet = getColorSet();
		
		// This runs after the halo step, so it changes only the colours chosen. It tests the
		// stored size, not the zoomed one.
		if(this instanceof StandardIconDefinition && getSize().x < 10) {
			iconType = IconType.OVERLAY_TOP;
		}
		
		IconColor color = null;
		// Dark colour sets use color and fill, other sets use the light variants.
		if(colorSet.isDark()) {
			color = icon.getColor();
		} else {
			color =  icon.getColorLight();
		}
		final org.eclipse.swt.graphics.Color swt = icon instanceof JSONIconStyle ? ((JSONIconStyle) icon).getSWTColor() : null;
		final Color primary = swt != null ? new Color(swt.getRed(), swt.getGreen(), swt.getBlue())
				: colorSet.asPrimary(color, iconType);
		
		// The outline is flattened into line segments and each closed subpath is filled on its
		// own, so inner contours are filled solid too. A 0.3 stroke and the glyph itself are then
		// drawn over it in the primary colour.
		if(icon.getFill() != null) {
			g2d.setColor(colorSet.asFill(colorSet.isDark() ? icon.getFill() : icon.getFillLight(), iconType, primary));
			final PathIterator iter = new java.awt.geom.FlatteningPathIterator(glyph.getPathIterator(null), 1);
			final Path2D.Float poly = new Path2D.Float();
			final float[] point = new float[6];
			while (!iter.isDone()) {
				final int type = iter.currentSegment(point);
				if (type == PathIterator.SEG_MOVETO) {
					poly.moveTo(point[0], point[1]);
				} else if (type == PathIterator.SEG_CLOSE) {
					g2d.fill(new Area(poly));
					poly.reset();
				} else {
					poly.lineTo(point[0], point[1]);
		        }
		        iter.next();
			}
			final Shape ss = new BasicStroke(.3f).createStrokedShape(glyph);
			g2d.setColor(primary);
			g2d.fill(new Area(ss));
		} else {
			g2d.setColor(primary);
		}
		g2d.fill(glyph);
	}

	protected IconColorSet getColorSet() {
		if(colorSet != null)
			return colorSet;
		
		return IconColorSet.getDefaultColorSet();
	}

	/**
	 * The image is cleared to transparent, and Src is left active so later drawing replaces alpha
	 * instead of blending.
	 */
	protected static Graphics2D prepareGrahics(
			final BufferedImage bufferedImage) {
		final Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setComposite(AlphaComposite.Clear);
		g2d.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
		g2d.setComposite(AlphaComposite.Src);
		return g2d;
	}

	/**
	 * Only direct, indexed and component colour models are converted, and any other model yields
	 * null. createImageData always passes TYPE_INT_ARGB, which takes the direct branch.
	 */
	protected ImageData convertToSWT(final BufferedImage bufferedImage) {
		if (bufferedImage.getColorModel() instanceof DirectColorModel) {
			final DirectColorModel colorModel = (DirectColorModel) bufferedImage
					.getColorModel();
			final PaletteData palette = new PaletteData(
					colorModel.getRedMask(), colorModel.getGreenMask(),
					colorModel.getBlueMask());
			final ImageData data = new ImageData(bufferedImage.getWidth(),
					bufferedImage.getHeight(), colorModel.getPixelSize(),
					palette);
			for (int y = 0; y < data.height; y++) {
				for (int x = 0; x < data.width; x++) {
					// getRGB returns packed ARGB: alpha in bits 24-31, then red, green and blue.
					final int rgb = bufferedImage.getRGB(x, y);
					final int pixel = palette.getPixel(new RGB(
							(rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF));
					data.setPixel(x, y, pixel);
					if (colorModel.hasAlpha()) {
						data.setAlpha(x, y, (rgb >> 24) & 0xFF);
					}
				}
			}
			return data;
		} else if (bufferedImage.getColorModel() instanceof IndexColorModel) {
			final IndexColorModel colorModel = (IndexColorModel) bufferedImage
					.getColorModel();
			final int size = colorModel.getMapSize();
			final byte[] reds = new byte[size];
			final byte[] greens = new byte[size];
			final byte[] blues = new byte[size];
			colorModel.getReds(reds);
			colorModel.getGreens(greens);
			colorModel.getBlues(blues);
			final RGB[] rgbs = new RGB[size];
			for (int i = 0; i < rgbs.length; i++) {
				rgbs[i] = new RGB(reds[i] & 0xFF, greens[i] & 0xFF, blues[i]
						& 0xFF);
			}
			final PaletteData palette = new PaletteData(rgbs);
			final ImageData data = new ImageData(bufferedImage.getWidth(),
					bufferedImage.getHeight(), colorModel.getPixelSize(),
					palette);
			// The index of the transparent palette entry is carried over as is.
			data.transparentPixel = colorModel.getTransparentPixel();
			final WritableRaster raster = bufferedImage.getRaster();
			final int[] pixelArray = new int[1];
			for (int y = 0; y < data.height; y++) {
				for (int x = 0; x < data.width; x++) {
					raster.getPixel(x, y, pixelArray);
					data.setPixel(x, y, pixelArray[0]);
				}
			}
			return data;
		} else if (bufferedImage.getColorModel() instanceof ComponentColorModel) {
			final ComponentColorModel colorModel = (ComponentColorModel) bufferedImage
					.getColorModel();
			// ASSUMES: 3 BYTE BGR IMAGE TYPE

			final PaletteData palette = new PaletteData(0x0000FF, 0x00FF00,
					0xFF0000);
			final ImageData data = new ImageData(bufferedImage.getWidth(),
					bufferedImage.getHeight(), colorModel.getPixelSize(),
					palette);
			// This is valid because we are using a 3-byte Data model with no
			// transparent pixels
			data.transparentPixel = -1;
			final WritableRaster raster = bufferedImage.getRaster();
			final int[] pixelArray = new int[3];
			for (int y = 0; y < data.height; y++) {
				for (int x = 0; x < data.width; x++) {
					raster.getPixel(x, y, pixelArray);
					final int pixel = palette.getPixel(new RGB(pixelArray[0],
							pixelArray[1], pixelArray[2]));
					data.setPixel(x, y, pixel);
				}
			}
			return data;
		}
		return null;
	}

	public abstract boolean isAvailable();
	
	/**
	 * Hints icon to perform generation according given set of colors
	 * 
	 * @param colorSet
	 *            color set to be used to draw icon
	 */
	public void setColorSet(IconColorSet colorSet) {
		this.colorSet = colorSet;
	}
}
