/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.tool.SelectAreaTool): drags out a rectangular selection
 * (Shift adds to the selection). */
package com.jhlabs.ie.tool;

import java.awt.Rectangle;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.ImageTool;

public class SelectAreaTool extends ImageTool {
	public boolean isSelectionTool() {
		return true;
	}

	public void doEndDrag() {
		Composition composition = getComposition();
		int x1 = view.XTox(startX), y1 = view.YToy(startY), x2 = view.XTox(currX), y2 = view.YToy(currY);
		Rectangle r = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		composition.startUpdate();
		composition.dropFloatingSelection();
		if (r.isEmpty())
			composition.selectNone();
		else
			composition.selectRectangle(r, event.isShiftDown());
		composition.endUpdate();
	}

	public String getToolTipText() {
		return "Select";
	}
}
