// Stand-in for GEF's org.eclipse.gef (served by no registry): the retarget action of an alignment (left, center, right, top, middle, bottom).
package org.eclipse.gef.ui.actions;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.ui.actions.LabelRetargetAction;

public class AlignmentRetargetAction extends LabelRetargetAction {

	public AlignmentRetargetAction(int align) {
		super(id(align), label(align));
	}

	private static String id(int align) {
		switch (align) {
		case PositionConstants.LEFT: return GEFActionConstants.ALIGN_LEFT;
		case PositionConstants.CENTER: return GEFActionConstants.ALIGN_CENTER;
		case PositionConstants.RIGHT: return GEFActionConstants.ALIGN_RIGHT;
		case PositionConstants.TOP: return GEFActionConstants.ALIGN_TOP;
		case PositionConstants.MIDDLE: return GEFActionConstants.ALIGN_MIDDLE;
		default: return GEFActionConstants.ALIGN_BOTTOM;
		}
	}

	private static String label(int align) {
		switch (align) {
		case PositionConstants.LEFT: return GEFMessages.AlignLeftAction_Label;
		case PositionConstants.CENTER: return GEFMessages.AlignCenterAction_Label;
		case PositionConstants.RIGHT: return GEFMessages.AlignRightAction_Label;
		case PositionConstants.TOP: return GEFMessages.AlignTopAction_Label;
		case PositionConstants.MIDDLE: return GEFMessages.AlignMiddleAction_Label;
		default: return GEFMessages.AlignBottomAction_Label;
		}
	}
}
