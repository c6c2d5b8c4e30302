/*
 * Computes a popup's on-screen location from its size and owner shell.
 */
package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public interface IPopupPositioningProvider {

	Point getPopupLocation(Point size, Shell ownerShell);
	
}
