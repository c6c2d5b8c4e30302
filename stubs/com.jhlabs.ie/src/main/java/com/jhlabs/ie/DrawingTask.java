/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.DrawingTask): the undoable task of a painting stroke; the
 * tool paints while it runs, so doing the task changes nothing more. */
package com.jhlabs.ie;

import java.awt.Rectangle;

public class DrawingTask extends ImageTask {
	public DrawingTask(Composition composition) {
		super(composition, "Paint");
	}

	public void touchRectangle(int x, int y, int width, int height) {
		touchRectangle(new Rectangle(x, y, width, height));
	}

	/** Notes the area the task may change (its images are kept whole). */
	public void saveArea(Rectangle r) {
		touchRectangle(r);
	}
}
