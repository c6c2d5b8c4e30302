/*
 * Callback that draws into given bounds using a supplied graphics context.
 */
package com.privavik.popup;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface Painter {
	public void paint(GC gc, Rectangle bounds);
}
