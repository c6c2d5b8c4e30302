/*
 * Picks a colour from the active image on press, drag and release. It sets the foreground colour,
 * or the background colour when Control is held. A static field holds the cursor, which is loaded
 * on first use with its hotspot at (10, 10).
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;
import com.jhlabs.ie.Tool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class DropperTool extends Tool {
	public boolean doStartDrag() {
		BufferedImage image = view.getActiveImage();
		int x = view.XTox(currX);
		int y = view.YToy(currY);
		// Points outside the image pick nothing.
		if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight())
			return true;
		int p = image.getRGB(x, y);
		if (event.isControlDown())
			view.setBgColor(p);
		else
			view.setFgColor(p);
		return true;
	}

	public void doDrag(boolean erase) {
		doStartDrag();
	}

	public void doEndDrag() {
		doStartDrag();
	}

	private static Cursor cursor;

	public void setCursor(Component c) {
		if (cursor == null) {
			cursor = IMECompositionApplication.getCustomCursorImage("DropperToolCursor.gif", new Point(10, 10)); //$NON-NLS-1$
		}
		c.setCursor(cursor);
	}

	public String getToolTipText() {
		return Messages.getString("DropperTool_Dropper_Tool"); //$NON-NLS-1$
	}

	public String getHelpText() {
		return Messages.getString("DropperTool_Dropper_Tool_Control_key_sets_background_color"); //$NON-NLS-1$
	}
}
