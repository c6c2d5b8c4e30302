/*
 * Places a popup so that a one-pixel frame surrounds the target and the content sits
 * VERTICAL_DISTANCE pixels below it. The content is shifted left so that its right edge lines up
 * with the target's right edge. A vertical line joins the content to the frame at the target's
 * horizontal centre. All boxes are in shell coordinates, while shellBounds is in display
 * coordinates.
 */
package com.privavik.eclipse.intro.popups.service;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class DownAndLeftPopupLayout extends PopupLayout {
	private static final int HIGHLIGHT_MARGIN = 1;

	private static final int VERTICAL_DISTANCE = 20;

	/**
	 * Example: content 200x100 and a target at (500,300) of size 40x20 give a shell of 202x142 at
	 * (339,300), a targetBox of (160,0,42,22) and a contentBox of (0,40,201,101). The line runs at
	 * x 180 from y 40 up to y 21, which is the bottom row of the frame.
	 */
	protected void calculateLocation(Popup popup) {
		Rectangle targetToHighlight = popup.popupTarget
				.getTargetAreaInDisplayCoords();
		Point contentSize = popup.getMainComposite().computeSize(SWT.DEFAULT,
				SWT.DEFAULT);

		// Height stacks the target, the gap and the content; both widths add room for a one-pixel
		// border on each side.
		Point shellSize = new Point(contentSize.x + 2 * HIGHLIGHT_MARGIN,
				contentSize.y + 2 * HIGHLIGHT_MARGIN + targetToHighlight.height
						+ VERTICAL_DISTANCE);

		// where the target will go
		targetBox = new Rectangle(contentSize.x - targetToHighlight.width, 0,
				targetToHighlight.width + 2 * HIGHLIGHT_MARGIN,
				targetToHighlight.height + 2 * HIGHLIGHT_MARGIN);

		// the line to the target
		lineStart = new Point(contentSize.x - targetToHighlight.width
				+ targetToHighlight.width / 2, shellSize.y - contentSize.y - 1
				- HIGHLIGHT_MARGIN);
		// lineStart and lineEnd share an x, so PopupLayout treats the link as a vertical one-pixel
		// strip.
		lineEnd = new Point(contentSize.x - targetToHighlight.width
				+ targetToHighlight.width / 2, shellSize.y - contentSize.y
				- VERTICAL_DISTANCE - HIGHLIGHT_MARGIN);

		// for the content
		contentBox = new Rectangle(0, targetToHighlight.height
				+ VERTICAL_DISTANCE, contentSize.x + HIGHLIGHT_MARGIN, contentSize.y + HIGHLIGHT_MARGIN);

		// shell itself
		int x = targetToHighlight.x - (contentSize.x - targetToHighlight.width)
				- HIGHLIGHT_MARGIN;
		// The shell's top is the target's top, so the frame's top edge lies on the target's first
		// row rather than one pixel above it.
		int y = targetToHighlight.y;
		shellBounds = new Rectangle(x, y, shellSize.x, shellSize.y);
	}

}
