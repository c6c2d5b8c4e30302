/*
 * Computes where to place a popup of the given size, given the root shell.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public interface IPopupPositioningProvider {
    public Point getPopupLocation(Point size, Shell rootShell);
}
