/*
 * Anchors a popup to an SWT control, whose shell becomes the popup's parent shell. The target area
 * is the control's bounds in display coordinates, widened on each side by its margin. Moving or
 * resizing the control calls the inherited targetPositionChanged, and disposing the control calls
 * the inherited dispose. The popup may show only while the control reports itself visible.
 */
package com.privavik.eclipse.intro.popups.service;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ControlPopupTarget extends PopupTarget {

	private Control targetControl;
	/**
	 * Margins in pixels added around the control. All four start at 0, so the target area starts
	 * out matching the control exactly.
	 */
	private int marginTop = 0;
	private int marginLeft = 0;
	private int marginBottom = 0;
	private int marginRight = 0;

	public ControlPopupTarget(Control targetControl, PopupLayout layout) {
		super(layout);
		this.targetControl = targetControl;
		targetControl.addControlListener(new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				targetPositionChanged();
			}

			@Override
			public void controlMoved(ControlEvent e) {
				targetPositionChanged();
			}
		});
		this.targetControl.addDisposeListener(e -> dispose());
	}

	@Override
	public Shell getParentShell() {
		if (targetControl == null || targetControl.isDisposed())
			return null;
		return targetControl.getShell();
	}

	@Override
	public Rectangle getTargetAreaInDisplayCoords() {
		if (targetControl.isDisposed())
			return null;
		// Example: a control at display (100,50) of size 80x20, with top 2, left 3, bottom 2 and
		// right 3, gives the rectangle (97,48,86,24).
		Point size = targetControl.getSize();
		Point p = targetControl.toDisplay(0, 0);
		return new Rectangle(p.x - marginLeft, p.y - marginTop,
				size.x + marginLeft + marginRight, size.y + marginTop + marginBottom);
	}

	/**
	 * Only stores the values and does not reposition anything. They take effect the next time
	 * getTargetAreaInDisplayCoords is called.
	 */
	public void setMargins(int top, int left, int bottom, int right) {
		this.marginTop = top;
		this.marginLeft = left;
		this.marginBottom = bottom;
		this.marginRight = right;
	}

	@Override
	protected Control getTargetControl() {
		return targetControl;
	}

	@Override
	protected boolean canBeVisible() {
		// A null control also counts as not visible, so no popup is shown for it.
		if (targetControl == null || !targetControl.isVisible())
			return false;
		return true;
	}

}
