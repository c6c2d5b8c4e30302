/*
 * Gson model of the theme configuration; the stored format name is turned into a Format on
 * request.
 */
package com.privavik.eclipse.code.ui.themes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model of the theme configuration.
 *
 */
public class Configuration {

	@SerializedName("defaultFormat")
	@Expose
	private String defaultFormat;
	
	public static enum Format {
		WEBTOOLS_STANDARD, RGB, RGBS
	};

	public Format getDefaultFormat() {
		// "webtools-standard" becomes WEBTOOLS_STANDARD; unrecognized names throw
		// IllegalArgumentException.
		return Format.valueOf(defaultFormat.replace('-', '_').toUpperCase());
	}
			
}
