// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the system cursors figures and tools use.
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

public class Cursors implements PositionConstants {

	public static final Cursor ARROW = new Cursor(null, SWT.CURSOR_ARROW);
	public static final Cursor SIZENS = new Cursor(null, SWT.CURSOR_SIZENS);
	public static final Cursor SIZEWE = new Cursor(null, SWT.CURSOR_SIZEWE);
	public static final Cursor SIZEALL = new Cursor(null, SWT.CURSOR_SIZEALL);
	public static final Cursor CROSS = new Cursor(null, SWT.CURSOR_CROSS);

	/** The resize cursor for a direction: north-south, east-west, else the four-way one. */
	public static Cursor getDirectionalCursor(int direction) {
		if ((direction & ~NORTH_SOUTH) == 0)
			return SIZENS;
		if ((direction & ~EAST_WEST) == 0)
			return SIZEWE;
		return SIZEALL;
	}
}
