package com.privavik.eclipse.theming.core.util;

import java.lang.reflect.Field;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Eclipse provides some separate color definitions for DARKEST dark theme. This hack adjusts the tokens to adopt to those changes.
 */
public class TokenUtil {
	// is DARKEST theme enabled?
	private static Field useDarkestDarkColorsField;

	/**
	 * Mutates the given TextAttribute in place and returns the same instance, so every holder of
	 * it sees the new colors.
	 */
	public static Object prepareData(Object data) {
		if( !isUseDarkestDarkColors() )
			// nothing to do
			return data;

		if( data instanceof TextAttribute ) {
			// manage colors for the token
			TextAttribute textAttr = (TextAttribute) data;
			Color bg = textAttr.getBackground();
			Color fg = textAttr.getForeground();
			// Only dark foregrounds and light backgrounds are replaced. If the reflective write
			// fails, that color stays unchanged. A background is light when its sum is above 555
			// (765 minus 210): its complement is then dark, so a second pass over the same,
			// already inverted attribute leaves it alone.
			if( fg != null && isDark(fg) ) {
				try {
					Field declaredField = TextAttribute.class.getDeclaredField("foreground");
					declaredField.setAccessible(true);
					declaredField.set(textAttr, getComplementaryColor(fg));
				} catch (Exception e) {
				}
			}
			if( bg != null && bg.getRed() + bg.getGreen() + bg.getBlue() > 555 ) {
				try {
					Field declaredField = TextAttribute.class.getDeclaredField("background");
					declaredField.setAccessible(true);
					declaredField.set(textAttr, getComplementaryColor(bg));
				} catch (Exception e) {
				}
			}
			// reconfigure the data (TextAttribute in our case)
			return textAttr;
		}
		
		return data;
	}

	private static boolean isUseDarkestDarkColors() {
		// The lookup is retried on every call until it succeeds. While the field is null,
		// getBoolean throws, and the result is false.
		if( useDarkestDarkColorsField == null ) {
			try {
				useDarkestDarkColorsField = Display.class.getField("useDarkestDarkColors");
				useDarkestDarkColorsField.setAccessible(true);
			} catch (Exception e) {
			}
		}
		try {
			return useDarkestDarkColorsField.getBoolean(null);
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * The sum ranges over 0..765. For example, (60,60,60) sums to 180 and counts as dark.
	 */
	private static boolean isDark(Color color) {
		int threshold = 210;
		if( color.getRed() + color.getGreen() + color.getBlue() < threshold )
			return true;
		return false;
	}

	private static Color getComplementaryColor(Color originalColor) {
		int[] inverted = invert(new int[] { originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue() });
		
		return new Color(originalColor.getDevice(), inverted[0], inverted[1], inverted[2]);
	}
	
	// inverts the brightness while keeping the channel proportions, spreading clipped overflow to the other channels
	private static int[] invert( int[] source ) {
		// Example: (30,30,30) has brightness 90 and target 675, so the scale is 7.5 and the result
		// is (225,225,225).
		int brightness1 = source[0] + source[1] + source[2];
		int brightness2 = 3*255 - brightness1;

		// Guards the division below. Black maps to white, and white maps to black.
		if (brightness1 == 0)
			return new int[] { 0xff, 0xff, 0xff };

		if (brightness2 == 0)
			return new int[3];

		double brightnessScale = (double) brightness2 / (double) brightness1;
		
		int[] dest = new int[3];
		int[] extraIndex = new int[] { -1, -1 };
		int extraRollover = 0;
		
		for (int i = 0; i < 3; i++) {
			dest[i] = (int) (source[i] * brightnessScale);

			if (dest[i] < 0 || dest[i] > 255) {
				if (dest[i] < 0) {
					extraRollover += dest[i];
					dest[i] = 0;
				} else {
					extraRollover += (dest[i] - 255);
					dest[i] = 255;
				}
				if (extraIndex[0] == -1)
					extraIndex[0] = i;
				else
					extraIndex[1] = i;
			}
		}

		// When two channels are clipped, the whole rollover goes to the third channel. That
		// channel is not clamped afterwards.
		if (extraIndex[1] != -1) {
			if (extraIndex[0] == 1) {
				dest[0] += extraRollover;
			} else if (extraIndex[1] == 1) {
				dest[2] += extraRollover;
			} else {
				dest[1] += extraRollover;
			}
		} else if (extraIndex[0] != -1) {
			// One clipped channel: its overflow is split between the other two in proportion to
			// their values, or evenly if both are zero.
			int otherTotal = 0;
			for (int i = 0; i < 3; i++) {
				if (i != extraIndex[0])
					otherTotal += dest[i];
			}
			for (int i = 0; i < 3; i++) {
				if (i != extraIndex[0]) {
					if (otherTotal > 0)
						dest[i] += (int) (extraRollover * ((double) dest[i] / otherTotal));
					else
						dest[i] += extraRollover / 2;
					if (dest[i] < 0)
						dest[i] = 0;
					if (dest[i] > 255)
						dest[i] = 255;
				}
			}
			return dest;
		}

		return dest;
	}
}
