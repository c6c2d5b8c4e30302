package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Supplies the background painted behind a widget within a canvas.
 */
public interface ITransBackgroundContributor {
	/**
	 * Draw the background in area. All the outside of the rc should be opaque,
	 * calling gc.fillRectangle(rc) should be sufficient.
	 * 
	 * @param gc
	 *            the GC on the canvas
	 * @param rc
	 *            the rectangle occupied by widget in canvas coords
	 */
	public void drawBackground(GC gc, Rectangle rc);
}
