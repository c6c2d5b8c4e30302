/* Stand-in for the JH Labs image editor engine (com.jhlabs.awt.TabletWrapper): a pressure tablet; with none attached
 * the pressure is always full. */
package com.jhlabs.awt;

public class TabletWrapper {
	public float getPressure() {
		return 1;
	}
}
