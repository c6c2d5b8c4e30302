package com.privavik.eclipse.code.ui.languages;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import com.privavik.eclipse.code.core.engine.model.IconData;

/**
 * An icon drawn from a glyph of an icon font: the IconData names the font file, the character and
 * the colours for light and dark themes. A font file that does not exist fails with an
 * IllegalStateException caused by FileNotFoundException.
 */
public class IconDataImageDescriptor extends ImageDescriptor {

	static final int DEFAULT_SIZE = 16;

	private final IconData iconData;
	private final int size;

	public IconDataImageDescriptor(IconData iconData) {
		this(iconData, DEFAULT_SIZE);
	}

	public IconDataImageDescriptor(IconData iconData, int size) {
		this.iconData = iconData;
		this.size = size;
	}

	public IconData getIconData() {
		return iconData;
	}

	/** The "#RRGGBB" colour for the current theme: the dark one on a dark background, the light one else. */
	static RGB colorFor(IconData data, boolean darkTheme) {
		String hex = darkTheme && data.getFontColorDark() != null ? data.getFontColorDark() : data.getFontColorLight();
		if (hex == null) {
			hex = data.getFontColorDark();
		}
		if (hex == null || hex.length() < 7) {
			return new RGB(0x80, 0x80, 0x80);
		}
		int value = Integer.parseInt(hex.substring(1, 7), 16);
		return new RGB((value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
	}

	static String fontFamily(File fontFile) {
		try {
			return java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, fontFile).getFamily();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read font " + fontFile, e); //$NON-NLS-1$
		}
	}

	@Override
	public ImageData getImageData(int zoom) {
		File fontFile = new File(iconData.getFontPath() == null ? "" : iconData.getFontPath()); //$NON-NLS-1$
		if (!fontFile.isFile()) {
			throw new IllegalStateException(new FileNotFoundException(fontFile.getPath()));
		}
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		ImageData[] result = new ImageData[1];
		display.syncExec(() -> result[0] = draw(display, fontFile, size * zoom / 100));
		return result[0];
	}

	private ImageData draw(Display display, File fontFile, int pixels) {
		display.loadFont(fontFile.getAbsolutePath());
		RGB background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		boolean dark = (background.red + background.green + background.blue) / 3 < 128;
		String family = fontFamily(fontFile);
		Image image = new Image(display, new ImageData(pixels, pixels, 24, new PaletteData(0xff0000, 0xff00, 0xff)));
		GC gc = new GC(image);
		Font font = new Font(display, family, Math.max(1, pixels * 3 / 4), SWT.NORMAL);
		Color color = new Color(display, colorFor(iconData, dark));
		try {
			gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
			gc.fillRectangle(0, 0, pixels, pixels);
			gc.setFont(font);
			gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			String glyph = iconData.getFontCharacter() == null ? "" : iconData.getFontCharacter(); //$NON-NLS-1$
			Point extent = gc.textExtent(glyph);
			gc.drawText(glyph, (pixels - extent.x) / 2, (pixels - extent.y) / 2, true);
		} finally {
			gc.dispose();
			font.dispose();
		}
		// The glyph was drawn white on black: its brightness becomes the alpha of the icon colour.
		ImageData mask = image.getImageData();
		image.dispose();
		RGB rgb = color.getRGB();
		ImageData data = new ImageData(pixels, pixels, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		int pixel = data.palette.getPixel(rgb);
		for (int y = 0; y < pixels; y++) {
			for (int x = 0; x < pixels; x++) {
				data.setPixel(x, y, pixel);
				data.setAlpha(x, y, mask.palette.getRGB(mask.getPixel(x, y)).red);
			}
		}
		return data;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IconDataImageDescriptor && ((IconDataImageDescriptor) obj).size == size
				&& String.valueOf(((IconDataImageDescriptor) obj).iconData).equals(String.valueOf(iconData));
	}

	@Override
	public int hashCode() {
		return String.valueOf(iconData).hashCode() * 31 + size;
	}
}
