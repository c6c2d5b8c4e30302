package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Hands out SWT colors by symbolic key or by RGB. The manager owns them, so returned colors must
 * not be used after dispose().
 */
public interface IColorManager {

	/**
	 * Returns the color bound to the given key.
	 * <p>
	 * 
	 * @param key
	 *            the key of the color object
	 * @return the color bound to the given key, <code>null</code> if there is
	 *         none
	 */
	public Color getColor(String key);

	/**
	 * Returns the color bound to the given RGB value.
	 * 
	 * @param rgb
	 *            the RGB value
	 * @return the bound color
	 */
	public Color getColor(RGB rgb);

	/**
	 * Disposes the manager and all the managed resources.
	 */
	public void dispose();

}
