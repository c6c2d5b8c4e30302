// Stand-in for the SWT colour widgets library (served by no registry): a colour as hue, saturation, brightness.
package net.jeeeyul.swtend.ui;

import java.util.Locale;

import org.eclipse.swt.graphics.RGB;

public class HSB {

	/** Hue in degrees (0..360), saturation and brightness in 0..1. */
	public final float hue;
	public final float saturation;
	public final float brightness;

	/** Black. */
	public HSB() {
		this(0f, 0f, 0f);
	}

	public HSB(float hue, float saturation, float brightness) {
		this.hue = hue;
		this.saturation = saturation;
		this.brightness = brightness;
	}

	public HSB(RGB rgb) {
		float[] hsb = rgb.getHSB();
		this.hue = hsb[0];
		this.saturation = hsb[1];
		this.brightness = hsb[2];
	}

	public RGB toRGB() {
		return new RGB(hue, saturation, brightness);
	}

	/** The text form read back by {@link #deserialize(String)}, e.g. "210.0,0.5,1.0". */
	public String serialize() {
		return String.format(Locale.ROOT, "%s,%s,%s", hue, saturation, brightness);
	}

	/** Reads the form written by {@link #serialize()}; a missing or malformed text gives the default colour. */
	public static HSB deserialize(String text) {
		if (text != null) {
			String[] parts = text.split(",");
			if (parts.length == 3) {
				try {
					return new HSB(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()),
							Float.parseFloat(parts[2].trim()));
				} catch (NumberFormatException e) {
					// falls through to the default colour
				}
			}
		}
		return new HSB();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof HSB && serialize().equals(((HSB) obj).serialize());
	}

	@Override
	public int hashCode() {
		return serialize().hashCode();
	}
}
