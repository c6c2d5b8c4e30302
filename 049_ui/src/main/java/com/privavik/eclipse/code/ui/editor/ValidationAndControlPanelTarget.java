/*
 * Narrows a control's popup target area to a strip that runs from the validation control's left
 * edge to the control panel's right edge. The strip is as tall as the control panel's preferred
 * height.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.intro.popups.service.ControlPopupTarget;
import com.privavik.eclipse.intro.popups.service.PopupLayout;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class ValidationAndControlPanelTarget extends ControlPopupTarget {

	private Control validationControl;
	private Control controlPanel;

	public ValidationAndControlPanelTarget(Control targetControl, PopupLayout layout, Control validationControl,
			Control controlPanel) {
		super(targetControl, layout);
		this.validationControl = validationControl;
		this.controlPanel = controlPanel;
	}

	@Override
	public Rectangle getTargetAreaInDisplayCoords() {
		Rectangle targetArea = super.getTargetAreaInDisplayCoords();
		// take the validation control offset
		targetArea.x += validationControl.getLocation().x;
		// space to the right of the control panel
		Point controlPanelSize = controlPanel.computeSize(-1, -1);
		// Take a width of 500, the validation control at x 20 and the panel at x 100 with
		// preferred width 200. Then diff is 200 and the width becomes 280, so the area ends at the
		// panel's right edge.
		int diff = targetArea.width - controlPanel.getLocation().x - controlPanelSize.x;
		targetArea.width = targetArea.width - validationControl.getLocation().x - diff;
		// clip to the control panel height
		targetArea.height = controlPanelSize.y;
		return targetArea;
	}

}
