package com.privavik.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class BlueLinkLabel extends LinkLabel {

	private Color blueColor;
	private Cursor linkCursor;

	public BlueLinkLabel(String idSuffix, ImageSource imageSource, Composite parent) {
		super(idSuffix, imageSource, parent);
		// Owned colour, released in dispose().
		blueColor = new Color(getDisplay(), 0, 0, 220);
		setForeground(blueColor);
		setUnderline(true);
		linkCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		setCursor(linkCursor);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled links show the default cursor instead of the hand.
		setCursor(enabled ? linkCursor : null);
	}
	
	/**
	 * The colour is nulled after release so a second dispose call skips it.
	 */
	public void dispose() {
		super.dispose();
		if (blueColor != null) {
			blueColor.dispose();
			blueColor = null;
		}
	}

}
