package com.privavik.eclipse.intro.popups.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Layout for popups that put the target highlight area toward the upper left
 * and the lines going down from the popup.
 * 
 */
public class UpAndLeftPopupLayout extends PopupLayout {

	// how high should the popup be above the top?
	private final static int VERTICAL_DISTANCE = 20;

	// how big is the margin around the edge of the targeted area?
	private final static int HIGHLIGHT_MARGIN = 1;

	/**
	 * Content 100x50, target 40x10 at (300,200): shell size 102x82 at (240,130), and the target
	 * box is (60,70,42,12). The shell's right edge then sits two pixels past the target's right
	 * edge.
	 */
	@Override
	protected void calculateLocation(Popup popup) {
		// get target area rectangle
		Rectangle targetToHighlight = popup.popupTarget
				.getTargetAreaInDisplayCoords();

		Point contentSize = popup.getMainComposite().computeSize(SWT.DEFAULT,
				SWT.DEFAULT);

		Point shellSize = new Point(contentSize.x + (2 * HIGHLIGHT_MARGIN), //
				contentSize.y + (2 * HIGHLIGHT_MARGIN)
						+ targetToHighlight.height + VERTICAL_DISTANCE);

		// where should the target box be drawn?
		targetBox = new Rectangle(//
				shellSize.x - targetToHighlight.width
						- (2 * HIGHLIGHT_MARGIN),//
				shellSize.y - targetToHighlight.height
						- (2 * HIGHLIGHT_MARGIN),//
				targetToHighlight.width + (2 * HIGHLIGHT_MARGIN),//
				targetToHighlight.height + (2 * HIGHLIGHT_MARGIN));

		// The lines run down the centre of the target; in the example, x is 82.
		int middleX = shellSize.x - (targetToHighlight.width / 2);

		// where should the lines start?
		lineStart = new Point(middleX, shellSize.y - targetToHighlight.height
				- HIGHLIGHT_MARGIN - 1);
		// In the example, the line runs from y 70 to y 51. That is the gap of VERTICAL_DISTANCE
		// between the content and the target box.
		lineEnd = new Point(middleX, shellSize.y - targetToHighlight.height
				- VERTICAL_DISTANCE - HIGHLIGHT_MARGIN);

		// content in the origin
		contentBox = new Rectangle(0, 0, contentSize.x + 1,
				contentSize.y + 1);

		// When the target is wider than the content, x and the target box's x lie left of the
		// content.
		int x = targetToHighlight.x + targetToHighlight.width - contentSize.x;
		int y = targetToHighlight.y - contentSize.y - VERTICAL_DISTANCE;

		shellBounds = new Rectangle(x, y,

		shellSize.x, shellSize.y);

	}

}
