package com.privavik.eclipse.webdesigner3.util;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * SWT helpers of the web designer's pages.
 */
public final class SWTUtil {

	private SWTUtil() {
	}

	/**
	 * Moves the control (with its children) under the new parent, as the design view and the source text move
	 * between the design, split and source pages. A control already there stays as it is; after a move both
	 * parents are laid out again.
	 * 
	 * @return whether the control is now a child of newParent
	 */
	public static boolean reparent(Control control, Composite newParent) {
		Composite oldParent = control.getParent();
		if (oldParent == newParent) {
			return true;
		}
		if (!control.setParent(newParent)) {
			return false;
		}
		if (oldParent != null && !oldParent.isDisposed()) {
			oldParent.layout(true);
		}
		newParent.layout(true);
		return true;
	}
}
