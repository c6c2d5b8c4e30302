package com.privavik.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class BlueLinkLabel extends LinkLabel {

	private Color blueColor;
	private Cursor linkCursor;

	public BlueLinkLabel(String idSuffix, ImageSource imageSource, Composite parent) {
		super(idSuffix, imageSource, parent);
		// Owned colour, released when the label is disposed.
		blueColor = new Color(getDisplay(), 0, 0, 220);
		setForeground(blueColor);
		setUnderline(true);
		linkCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		setCursor(linkCursor);
		// A listener, not a dispose() override, since disposing the parent shell does not call
		// dispose() on its children.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				blueColor.dispose();
				linkCursor.dispose();
			}
		});
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled links show the default cursor instead of the hand.
		setCursor(enabled ? linkCursor : null);
	}

}
