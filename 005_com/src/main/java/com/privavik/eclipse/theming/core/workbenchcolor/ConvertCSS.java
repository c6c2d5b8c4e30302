package com.privavik.eclipse.theming.core.workbenchcolor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.RGB;
import org.osgi.framework.Bundle;

/**
 * Converts the fixed colors of the theming palette (written for the dark gray chrome, e.g.
 * "47,52,54" or "#2f3436") to the selected workbench color. Near-neutral colors take the theme's
 * hue and saturation; on dark themes their dark shades are scaled by the theme's luminance, on
 * light themes their lightness is inverted. Saturated colors are returned unchanged.
 */
public class ConvertCSS {

	/** Colors with an HSL saturation at or above this are accents and are kept. */
	private static final double NEUTRAL_SATURATION = 0.25;

	/** The largest luminance a workbench color uses (the spinners go from 0 to .4). */
	private static final double MAX_LUM = 0.4;

	/**
	 * @param color "r,g,b" or "#rrggbb"
	 * @param wbColor the workbench color to convert to
	 * @return the converted color
	 */
	public static RGB getConvertedRGB(String color, IWorkbenchColor wbColor) {
		return getConvertedRGB(color, wbColor, true);
	}

	/**
	 * @param canConvertDeep whether the lightness follows the theme's luminance too (background
	 *            colors); otherwise only the hue and saturation of the theme are taken
	 */
	public static RGB getConvertedRGB(String color, IWorkbenchColor wbColor, boolean canConvertDeep) {
		RGB rgb = parse(color);
		float[] hsb = rgb.getHSB();
		double[] hsl = toHSL(rgb);
		if (hsl[1] >= NEUTRAL_SATURATION && hsb[1] > 0) {
			return rgb;
		}
		double l = hsl[2];
		if (!canConvertDeep) {
			return fromHSL(wbColor.getHue(), wbColor.getSat() / 100.0 * 0.5, wbColor.isDark() ? l : 1 - l);
		}
		// scale of the dark shades: 0.25 for a luminance of 0, 1.25 for the largest one
		double scale = 0.25 + wbColor.getLum() / MAX_LUM;
		if (wbColor.isDark()) {
			if (l < 0.5) {
				l = Math.min(0.5, l * scale);
			}
		} else {
			l = 1 - l;
			if (l > 0.5) {
				l = Math.max(0.5, 1 - (1 - l) * scale);
			}
		}
		// the theme saturation tints the neutral color at half strength
		double s = wbColor.getSat() / 100.0 * 0.5;
		return fromHSL(wbColor.getHue(), s, l);
	}

	/**
	 * Converts a preference color value ("r,g,b" or "#rrggbb") and gives it back in "r,g,b" form.
	 */
	public static String convertValue(String value, IWorkbenchColor wbColor, boolean canConvertDeep) {
		RGB rgb = getConvertedRGB(value, wbColor, canConvertDeep);
		return rgb.red + "," + rgb.green + "," + rgb.blue;
	}

	public static ThemeGenerator themeGenerator(IWorkbenchColor wbColor) {
		return new ThemeGenerator(wbColor);
	}

	/**
	 * Generates a style sheet for a workbench color: the sheet shipped in a plug-in, with each of
	 * its colors ("#rrggbb" or "rgb(r, g, b)") converted. Colors on lines that name a background
	 * are converted deeply.
	 */
	public static class ThemeGenerator {

		private static final Pattern COLOR = Pattern
				.compile("#([0-9a-fA-F]{6})\\b|rgb\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)");

		private static final String STYLE_SHEETS_PLUGIN = "com.privavik.eclipse.theming.css";

		private final IWorkbenchColor wbColor;

		ThemeGenerator(IWorkbenchColor wbColor) {
			this.wbColor = wbColor;
		}

		/**
		 * @param plugin the id of the plug-in that holds the sheet; empty for the plug-in of the
		 *            theming style sheets
		 * @param path the sheet's path in that plug-in
		 */
		public String generate(String plugin, String path) throws IOException {
			Bundle bundle = Platform.getBundle(plugin == null || plugin.isEmpty() ? STYLE_SHEETS_PLUGIN : plugin);
			URL entry = bundle == null ? null : bundle.getEntry(path);
			if (entry == null) {
				throw new IOException("No style sheet " + path + " in " + plugin);
			}
			try (InputStream in = entry.openStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return convert(new String(out.toByteArray(), StandardCharsets.UTF_8));
			}
		}

		/** Converts the colors of a style sheet's text. */
		public String convert(String css) {
			StringBuilder sb = new StringBuilder();
			for (String line : css.split("\n", -1)) {
				boolean deep = line.toLowerCase().contains("background");
				Matcher m = COLOR.matcher(line);
				StringBuffer converted = new StringBuffer();
				while (m.find()) {
					String color = m.group(1) != null ? "#" + m.group(1) : m.group(2) + "," + m.group(3) + "," + m.group(4);
					RGB rgb = getConvertedRGB(color, wbColor, deep);
					m.appendReplacement(converted, String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue));
				}
				m.appendTail(converted);
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(converted);
			}
			return sb.toString();
		}
	}

	private static RGB parse(String color) {
		String value = color.trim();
		if (value.startsWith("#")) {
			int v = Integer.parseInt(value.substring(1), 16);
			return new RGB((v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
		}
		String[] parts = value.split(",");
		return new RGB(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()));
	}

	private static double[] toHSL(RGB rgb) {
		double r = rgb.red / 255.0, g = rgb.green / 255.0, b = rgb.blue / 255.0;
		double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		double l = (max + min) / 2;
		double s = max == min ? 0 : (max - min) / (1 - Math.abs(2 * l - 1));
		return new double[] { rgb.getHSB()[0], s, l };
	}

	private static RGB fromHSL(double h, double s, double l) {
		double c = (1 - Math.abs(2 * l - 1)) * s;
		double x = c * (1 - Math.abs((h / 60.0) % 2 - 1));
		double m = l - c / 2;
		double r, g, b;
		if (h < 60) { r = c; g = x; b = 0; }
		else if (h < 120) { r = x; g = c; b = 0; }
		else if (h < 180) { r = 0; g = c; b = x; }
		else if (h < 240) { r = 0; g = x; b = c; }
		else if (h < 300) { r = x; g = 0; b = c; }
		else { r = c; g = 0; b = x; }
		return new RGB(channel(r + m), channel(g + m), channel(b + m));
	}

	private static int channel(double v) {
		return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
	}
}
