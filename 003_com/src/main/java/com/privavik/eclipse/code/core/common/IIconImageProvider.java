package com.privavik.eclipse.code.core.common;

import com.privavik.eclipse.code.core.engine.model.IconData;

/**
 * A provider of icon image data.
 * 
 */
public interface IIconImageProvider {
	/**
	 * Returns the image data for an icon.
	 * 
	 * @param iconData
	 *            engine/UI context data
	 * @param iconCode
	 *            requested icon code
	 * 
	 * @return image data
	 */
	public byte[] getImageData(IconData iconData, int iconCode);
}
