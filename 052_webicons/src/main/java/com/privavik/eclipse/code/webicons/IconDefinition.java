package com.privavik.eclipse.code.webicons;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.json.simple.JSONObject;

/**
 * An icon described by a JSON object ("type", "size", "padding", "paddingmode" and the keys of its
 * {@link JSONIconStyle}s), drawn with AWT into SWT image data.
 */
public abstract class IconDefinition {

	protected JSONObject definition;

	private IconColorSet colorSet;

	/**
	 * A missing "type" means "standard".
	 */
	public static IconDefinition fromJSONMap(Map<String, Object> map) throws InvalidIconDefinition {
		JSONObject def = new JSONObject(map);
		Object type = def.get("type");
		if (type == null || "standard".equals(type))
			return new StandardIconDefinition(def);
		if ("overlayed".equals(type))
			return new OverlayedIconDefinition(def);
		if ("text_on_top".equals(type))
			return new TextOnTopIconDefinition(def);
		throw new InvalidIconDefinition("unknown type: " + type);
	}

	public IconDefinition(JSONObject definition) {
		this.definition = definition;
	}

	public abstract JSONIconStyle getIcon();

	public abstract boolean isAvailable();

	protected abstract void drawIcon(XY offset, XY size, Graphics2D g2d);

	public XY getSize() {
		return new XY((String) definition.get("size"));
	}

	@SuppressWarnings("unchecked")
	public void setSize(XY size) {
		if (size == null)
			definition.remove("size");
		else
			definition.put("size", size.toString());
	}

	public IconPadding getPadding() {
		String padding = (String) definition.get("padding");
		return padding != null ? IconPadding.valueOf(padding) : IconPadding.none;
	}

	@SuppressWarnings("unchecked")
	public void setPadding(IconPadding padding) {
		if (padding == null || padding == IconPadding.none)
			definition.remove("padding");
		else
			definition.put("padding", padding.name());
	}

	public IconPaddingMode getPaddingMode() {
		String mode = (String) definition.get("paddingmode");
		return mode != null ? IconPaddingMode.valueOf(mode) : IconPaddingMode.allsides;
	}

	@SuppressWarnings("unchecked")
	public void setPaddingMode(IconPaddingMode mode) {
		if (mode == null || mode == IconPaddingMode.allsides)
			definition.remove("paddingmode");
		else
			definition.put("paddingmode", mode.name());
	}

	/**
	 * Hints the icon to draw with the given color set instead of the default one.
	 */
	public void setColorSet(IconColorSet colorSet) {
		this.colorSet = colorSet;
	}

	protected IconColorSet getColorSet() {
		return colorSet != null ? colorSet : IconColorSet.getDefaultColorSet();
	}

	/**
	 * zoom is a percentage of the stored size. Padding takes size times its factor from each
	 * padded side, and drawing starts after the padded left and top sides.
	 */
	public ImageData createImageData(int zoom) {
		XY size = getSize().scale(zoom / 100f).round();
		BufferedImage image = new BufferedImage((int) size.x, (int) size.y, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setComposite(AlphaComposite.Src);
		IconPaddingMode mode = getPaddingMode();
		XY pad = new XY(size).scale(getPadding().padding());
		size.x -= (mode.left() ? pad.x : 0) + (mode.right() ? pad.x : 0);
		size.y -= (mode.top() ? pad.y : 0) + (mode.bottom() ? pad.y : 0);
		drawIcon(new XY(mode.left() ? pad.x : 0, mode.top() ? pad.y : 0), size, g2d);
		g2d.dispose();

		PaletteData palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, palette);
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				int argb = image.getRGB(x, y);
				data.setPixel(x, y, argb & 0xFFFFFF);
				data.setAlpha(x, y, (argb >>> 24) & 0xFF);
			}
		}
		return data;
	}

	/**
	 * The glyph is scaled uniformly to fit size and placed in it by the style's shift. An
	 * OVERLAY_TOP glyph first clears a thin outline around itself, so it stands apart from what is
	 * beneath it. A fill paints each closed contour of the glyph solid under the glyph.
	 */
	protected void drawBoundedIcon(Graphics2D g2d, JSONIconStyle icon, XY position, XY size, IconType iconType) {
		WebIcon webIcon = icon.getIcon();
		Font font = webIcon.font().getFont().deriveFont(size.y);
		Shape coreGlyph = font.createGlyphVector(g2d.getFontRenderContext(), new char[] { webIcon.character() })
				.getGlyphOutline(0);
		Rectangle2D core = coreGlyph.getBounds2D();
		double scaling = Math.min(size.x / core.getWidth(), size.y / core.getHeight());
		Shape scaled = AffineTransform.getScaleInstance(scaling, scaling).createTransformedShape(coreGlyph);
		Rectangle2D bounds = scaled.getBounds2D();
		XY free = new XY((float) (size.x - bounds.getWidth()), (float) (size.y - bounds.getHeight()));
		XY at = XY.position(new XY(0, 0), free, icon.getShift());
		Shape glyph = AffineTransform.getTranslateInstance(position.x + at.x - bounds.getMinX(),
				position.y + at.y - bounds.getMinY()).createTransformedShape(scaled);

		if (iconType == IconType.OVERLAY_TOP) {
			g2d.setComposite(AlphaComposite.Clear);
			g2d.fill(new BasicStroke(size.min() / 24f).createStrokedShape(glyph));
			g2d.setComposite(AlphaComposite.Src);
		}

		RGB rgb = icon.getSWTColor();
		Color primary = rgb != null ? new Color(rgb.red, rgb.green, rgb.blue)
				: getColorSet().asPrimary(icon.getColor(), iconType);
		if (icon.getFill() != null) {
			g2d.setColor(getColorSet().asFill(icon.getFill(), iconType, primary));
			PathIterator iter = new FlatteningPathIterator(glyph.getPathIterator(null), 1);
			Path2D.Float contour = new Path2D.Float();
			float[] point = new float[6];
			for (; !iter.isDone(); iter.next()) {
				int type = iter.currentSegment(point);
				if (type == PathIterator.SEG_MOVETO) {
					contour.moveTo(point[0], point[1]);
				} else if (type == PathIterator.SEG_CLOSE) {
					g2d.fill(new Area(contour));
					contour.reset();
				} else {
					contour.lineTo(point[0], point[1]);
				}
			}
			g2d.setColor(primary);
			g2d.fill(new BasicStroke(.3f).createStrokedShape(glyph));
		}
		g2d.setColor(primary);
		g2d.fill(glyph);
	}
}
