package com.privavik.eclipse.intro.popups.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Layout for popups that put the target highlight area toward the upper right
 * and the lines going down from the popup.
 * 
 * 
 */
public class UpAndRightPopupLayout extends PopupLayout {

	// how high should the popup be above the top?
	private final static int VERTICAL_DISTANCE = 20;

	// how big is the margin around the edge of the targeted area?
	private final static int HIGHLIGHT_MARGIN = 1;

	/**
	 * Content 100x50, target 40x10 at (300,200): shell size 102x82 at (300,130), and the target
	 * box is (0,70,42,12).
	 */
	@Override
	protected void calculateLocation(Popup popup) {
		// get target area rectangle
		Rectangle targetToHighlight = popup.popupTarget
				.getTargetAreaInDisplayCoords();

		Point contentSize = popup.getMainComposite().computeSize(SWT.DEFAULT,
				SWT.DEFAULT);
		Point shellSize = new Point(contentSize.x + (2 * (HIGHLIGHT_MARGIN)), //
				contentSize.y + (2 * (HIGHLIGHT_MARGIN))
						+ targetToHighlight.height + VERTICAL_DISTANCE);

		// where should the target box be drawn?
		targetBox = new Rectangle(//
				0,//
				shellSize.y - targetToHighlight.height - (2 * HIGHLIGHT_MARGIN), //
				targetToHighlight.width + (2 * HIGHLIGHT_MARGIN),//
				targetToHighlight.height + (2 * HIGHLIGHT_MARGIN));

		// where should the lines start?
		lineStart = new Point(targetToHighlight.width / 2, shellSize.y
				- targetToHighlight.height - HIGHLIGHT_MARGIN - 1);
		// In the example, the lines sit at x 20 and span y 70 to 51. That covers the
		// VERTICAL_DISTANCE gap.
		lineEnd = new Point(targetToHighlight.width / 2, shellSize.y
				- targetToHighlight.height - VERTICAL_DISTANCE
				- HIGHLIGHT_MARGIN);
		contentBox = new Rectangle(0, 0, contentSize.x + 1,
				contentSize.y + 1);

		// The shell's left edge aligns with the target's left edge; the box keeps a 1 pixel
		// margin.
		int x = targetToHighlight.x;
		int y = targetToHighlight.y - contentSize.y - VERTICAL_DISTANCE;
		shellBounds = new Rectangle(x, y,

		shellSize.x, shellSize.y);
	}

}
