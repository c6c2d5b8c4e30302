/*
 * A brush tool that differs only in the mode value set in its constructor and its own cursor,
 * which is kept in a static field and loaded once with its hotspot at (16, 16).
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMECompositionApplication;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;

public class EraserTool extends BrushTool {
	public EraserTool() {
		mode = 24;
	}

	private static Cursor cursor;

	public void setCursor(Component c) {
		if (cursor == null) {
			cursor = IMECompositionApplication.getCustomCursorImage("EraserToolCursor.gif", new Point(16, 16)); //$NON-NLS-1$
		}
		c.setCursor(cursor);
	}

	public String getToolTipText() {
		return Messages.getString("EraserTool_Eraser_tool"); //$NON-NLS-1$
	}
}
