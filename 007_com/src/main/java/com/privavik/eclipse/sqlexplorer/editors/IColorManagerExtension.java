package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.swt.graphics.RGB;

/**
 * Keeps the mapping from symbolic color names to RGB values. Unbinding removes a name entirely.
 */
public interface IColorManagerExtension {

	/**
	 * Binds the given RGB color value to the given symbolic name.
	 * 
	 * @param key 
	 * 			The name of the color value
	 * @param rgb 
	 * 			The RGB value to which the name is bound
	 */
	public void bindColor(String key, RGB rgb);
	
	/**
	 * Removes the given color key.
	 * 
	 * @param key 
	 * 			The key to be removed
	 */
	public void unbindColor(String key);

}
