package com.privavik.pulse.client.trans.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;

public class TransHyperlink extends TransClickableLabel {
	private Color blue = new Color(getDisplay(),0,0,220);

	private Cursor handCursor;
	
	public TransHyperlink(String automationID,
			ITransBrandingProvider branding, Composite parent) {
		super(automationID,branding, parent);
		setForeground(blue);
		setUnderlined(true);
		handCursor = new Cursor(getDisplay(),SWT.CURSOR_HAND);
		setCursor(handCursor);
		
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled link loses the hand cursor, and enabling it again restores the cursor.
		setCursor(enabled ? handCursor:null);
	}
	
	public void dispose() {
		super.dispose();
		// Both the color and the cursor are created by this widget, so it releases them.
		if (blue != null) {blue.dispose(); blue = null;}
		if (handCursor != null) handCursor.dispose();
	}
}
