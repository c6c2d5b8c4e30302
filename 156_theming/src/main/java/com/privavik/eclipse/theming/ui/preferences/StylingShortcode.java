/*
 * Packs theming choices (workbench, editor and icon theme IDs, an optional custom hue, saturation
 * and luminance, and two flags) into a short Base64 text code, and parses such codes back.
 * toString calls encode to build 4 bytes, or 7 when any custom value is nonzero, then
 * Base64-encodes them, strips the padding and swaps '/' for '-'. The static decode(String) undoes
 * the swap, decodes the Base64 and passes the bytes to decode(byte[]), which checks the version
 * and value ranges and reports every failure as IllegalArgumentException.
 */
package com.privavik.eclipse.theming.ui.preferences;

import java.util.Base64;

public class StylingShortcode {

	private int workbenchTheme;
	private int editorTheme;
	private int iconTheme;
	private int customHue;
	private int customSat;
	private int customLum;
	private boolean themeBackground;
	private boolean useBreadcrumb;

	/**
	 * Lets decode(byte[]) create an empty instance and fill its fields directly.
	 */
	private StylingShortcode() {

	}

	/**
	 * Custom values start at 0, so encode emits the short 4-byte form.
	 */
	public StylingShortcode(int workbengTheme, int editorTheme, int iconTheme, boolean themeBackground,
			boolean useBreadcrumb) {
		this.workbenchTheme = workbengTheme;
		this.editorTheme = editorTheme;
		this.iconTheme = iconTheme;
		this.customHue = 0;
		this.customSat = 0;
		this.customLum = 0;
		this.themeBackground = themeBackground;
		this.useBreadcrumb = useBreadcrumb;
	}

	public StylingShortcode(int workbengTheme, int editorTheme, int iconTheme, int customHue, int customSat,
			int customLum, boolean themeBackground, boolean useBreadcrumb) {
		this.workbenchTheme = workbengTheme;
		this.editorTheme = editorTheme;
		this.iconTheme = iconTheme;
		this.customHue = customHue;
		this.customSat = customSat;
		this.customLum = customLum;
		this.themeBackground = themeBackground;
		this.useBreadcrumb = useBreadcrumb;
	}

	public int getWorkbenchTheme() {
		return workbenchTheme;
	}

	public void setWorkbenchTheme(int workbenchTheme) {
		this.workbenchTheme = workbenchTheme;
	}

	public int getEditorTheme() {
		return editorTheme;
	}

	public void setEditorTheme(int editorTheme) {
		this.editorTheme = editorTheme;
	}

	public int getIconTheme() {
		return iconTheme;
	}

	public void setIconTheme(int iconTheme) {
		this.iconTheme = iconTheme;
	}

	public int getCustomHue() {
		return customHue;
	}

	public void setCustomHue(int customHue) {
		this.customHue = customHue;
	}

	public int getCustomSat() {
		return customSat;
	}

	public void setCustomSat(int customSat) {
		this.customSat = customSat;
	}

	public int getCustomLum() {
		return customLum;
	}

	public void setCustomLum(int customLum) {
		this.customLum = customLum;
	}

	public boolean isThemeBackground() {
		return themeBackground;
	}

	public void setThemeBackground(boolean themeBackground) {
		this.themeBackground = themeBackground;
	}

	public boolean isUseBreadcrumb() {
		return useBreadcrumb;
	}

	public void setUseBreadcrumb(boolean useBreadcrumb) {
		this.useBreadcrumb = useBreadcrumb;
	}

	/**
	 * Takes a StylingShortcode parameter, so callers using equals(Object) get Object's identity
	 * check instead of this field-by-field comparison.
	 */
	public boolean equals(StylingShortcode ss) {
		if (this.workbenchTheme == ss.workbenchTheme &&
				this.editorTheme == ss.editorTheme &&
				this.iconTheme == ss.iconTheme &&
				this.customHue == ss.customHue &&
				this.customSat == ss.customSat &&
				this.customLum == ss.customLum &&
				this.themeBackground == ss.themeBackground &&
				this.useBreadcrumb == ss.useBreadcrumb) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		String result;

		byte[] data = encode();
		// Example: 4 bytes give 6 Base64 characters plus "==", and 7 bytes give 10 plus "=="; the
		// next line drops the "=".
		result = Base64.getEncoder().encodeToString(data);
		result = result.replace("=", "");
		// '+' stays as it is; only '/' is swapped, and decode(String) maps it back.
		result = result.replace('/', '-');

		return result;
	}

	private byte[] encode() {
		// An all-zero custom triple writes no custom block, and decode reads that back as zeros.
		boolean custom = (this.customHue != 0 || this.customSat != 0 || this.customLum != 0) ? true : false;
		byte[] data = new byte[custom ? 7 : 4];

		// version - V1
		data[0] = 1;

		// set workbench theme ID
		data[0] |= this.workbenchTheme << 3;

		// set editor theme ID; stored in 18 bits
		data[1] = (byte) (this.editorTheme & 0xFF);
		// The editor ID is stored low byte first: 0x12345 gives data[1]=0x45, data[2]=0x23 and
		// bits 0-1 of data[3]=0x1.
		data[2] = (byte) ((this.editorTheme >> 8) & 0xFF);
		data[3] = (byte) ((this.editorTheme >> 16) & 0x03);

		// Byte 3 holds the icon theme in bits 2-4, background in bit 5, breadcrumb in bit 6 and
		// the custom flag in bit 7.
		data[3] |= (byte) (this.iconTheme << 2);

		if (this.themeBackground)
			data[3] |= (byte) (0x01 << 5);

		if (this.useBreadcrumb)
			data[3] |= (byte) (0x01 << 6);

		// set custom if custom hue, saturation or luminence is used
		if (custom) {
			data[3] |= (byte) (1 << 7);

			// set custom values; hue is 9 bits long and is stored together in two bytes;
			// saturation shares the second byte with the top hue bit,
			// luminence takes the last byte
			data[4] = (byte) (this.customHue & 0xFF);
			// Hue 300 (0x12C) puts 0x2C in data[4] and 1 in bit 0 of data[5]; saturation takes
			// bits 1-7.
			data[5] = (byte) ((this.customHue >> 8) & 0x01);
			data[5] |= (byte) (this.customSat << 1);
			// data[6] starts at zero, and decode reads back only its low 7 bits.
			data[6] |= (byte) (this.customLum);
		}

		return data;
	}

	public static StylingShortcode decode(String code) throws IllegalArgumentException {
		// The Base64 decoder accepts missing padding, and it throws IllegalArgumentException
		// itself on malformed text.
		code = code.replace('-', '/');
		byte[] data = Base64.getDecoder().decode(code);
		return decode(data);
	}

	private static StylingShortcode decode(byte[] data) throws IllegalArgumentException {
		StylingShortcode shortcode;
		boolean custom;
		try {
			shortcode = new StylingShortcode();

			// The low three bits of byte 0 hold the version, which must be 1.
			int version = data[0] & 0x07;
			if (version != 1) {
				throw new IllegalArgumentException("Unexpected version");
			}

			// Masking with 0xFF first keeps the sign bit out, so the result lies in 0..31 and only
			// 0..11 passes.
			shortcode.workbenchTheme = (data[0] & 0xFF) >> 3;
			if (shortcode.workbenchTheme < 0 || shortcode.workbenchTheme > 11) {
				throw new IllegalArgumentException("Unexpected contents in shortcode");
			}

			shortcode.editorTheme = data[1] & 0xFF;
			shortcode.editorTheme += (data[2] & 0xFF) << 8;
			shortcode.editorTheme += (data[3] & 0x03) << 16;

			// The 3-bit mask gives 0..7, and only 0..3 passes.
			shortcode.iconTheme = (data[3] >> 2) & 0x07;
			if (shortcode.iconTheme < 0 || shortcode.iconTheme > 3) {
				throw new IllegalArgumentException("Unexpected contents in shortcode");
			}

			shortcode.themeBackground = ((data[3] >> 5) & 0x01) == 1 ? true : false;
			shortcode.useBreadcrumb = ((data[3] >> 6) & 0x01) == 1 ? true : false;

			// A set flag on a 4-byte array makes the reads below throw
			// ArrayIndexOutOfBoundsException, which the catch turns into IllegalArgumentException.
			custom = ((data[3] >> 7) & 0x01) == 1 ? true : false;
			if (custom) {
				shortcode.customHue = data[4] & 0xFF;
				shortcode.customHue += (data[5] & 0x01) << 8;
				shortcode.customSat = (data[5] & 0xFF) >> 1;
				shortcode.customLum = data[6] & 0x7F;
			}

			// Masking keeps these values non-negative, so only the upper limits need checking.
			if (shortcode.customHue > 360 || shortcode.customLum > 100 || shortcode.customSat > 100) {
				throw new IllegalArgumentException("Unexpected contents in shortcode");
			}

		} catch (IllegalArgumentException iae) {
			// Rethrown unchanged to keep the specific message, such as "Unexpected version".
			throw iae;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unexpected contents in shortcode");
		}

		return shortcode;
	}

}
