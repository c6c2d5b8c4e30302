package com.privavik.popup;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Places a popup shell using the popup's size and its parent shell.
 */
public interface PopupLocator {
	
	/**
	 * Computes the location that the provided popup shell should be moved to.
	 */
	public Point computeLocation(Point popupSize, Shell parentShell);

}
