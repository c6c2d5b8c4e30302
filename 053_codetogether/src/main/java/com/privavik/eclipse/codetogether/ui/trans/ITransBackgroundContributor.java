/*
 * Paints a background into the given bounds with the supplied graphics context.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface ITransBackgroundContributor {
    public void drawBackground(GC gc, Rectangle bounds);
}
