/*
 * Places a popup so that a one-pixel frame surrounds the target and the content is centred
 * horizontally under the target's middle, VERTICAL_DISTANCE pixels below. A vertical line at the
 * content's centre joins the two. Boxes are in shell coordinates; shellBounds is in display
 * coordinates.
 */
package com.privavik.eclipse.intro.popups.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class DownAndMiddlePopupLayout extends PopupLayout {
	private static final int HIGHLIGHT_MARGIN = 1;

	private static final int VERTICAL_DISTANCE = 20;

	/**
	 * Example: content 200x100 and a target at (500,300) of size 40x20 give middleX 520 and a
	 * shell of 202x142 at (420,300). The targetBox is (79,0,42,22), which is display x 499, one
	 * pixel left of the target. The line runs at x 100 from y 40 to y 21.
	 */
	protected void calculateLocation(Popup popup) {
		Rectangle targetToHighlight = popup.popupTarget
				.getTargetAreaInDisplayCoords();
		Point contentSize = popup.getMainComposite().computeSize(SWT.DEFAULT,
				SWT.DEFAULT);

		Point shellSize = new Point(contentSize.x + 2 * HIGHLIGHT_MARGIN,
				contentSize.y + 2 * HIGHLIGHT_MARGIN + targetToHighlight.height
						+ VERTICAL_DISTANCE);
		
		// Integer division rounds odd widths down, so the frame can sit one pixel off centre.
		int middleX = targetToHighlight.x + targetToHighlight.width/2;

		// where the target will go
		targetBox = new Rectangle(
			contentSize.x/2 - targetToHighlight.width/2 - HIGHLIGHT_MARGIN, 0,
			targetToHighlight.width + 2 * HIGHLIGHT_MARGIN,
			targetToHighlight.height + 2 * HIGHLIGHT_MARGIN
		);

		// the line to the target
		lineStart = new Point(contentSize.x/2, shellSize.y - contentSize.y
				- 1 - HIGHLIGHT_MARGIN);
		lineEnd = new Point(contentSize.x/2, shellSize.y - contentSize.y
				- VERTICAL_DISTANCE - HIGHLIGHT_MARGIN);

		// for the content
		contentBox = new Rectangle(0, targetToHighlight.height
				+ VERTICAL_DISTANCE, contentSize.x + HIGHLIGHT_MARGIN, contentSize.y + HIGHLIGHT_MARGIN);

		// shell itself
		int x = middleX - contentSize.x/2;
		// The shell's top is the target's top, the same as in the down-and-left layout.
		int y = targetToHighlight.y;
		shellBounds = new Rectangle(x, y, shellSize.x, shellSize.y);
	}

}
