/* Stand-in for the Sun Jimi image library (com.sun.jimi.core.options.JPGOptions): the JPEG quality (0 to 100). */
package com.sun.jimi.core.options;

public class JPGOptions {
	private int quality = 75;

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
