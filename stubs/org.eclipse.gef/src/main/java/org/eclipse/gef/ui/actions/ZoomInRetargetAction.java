// Stand-in for GEF's org.eclipse.gef (served by no registry): the retarget action that runs the active editor's action of that id.
package org.eclipse.gef.ui.actions;

import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.LabelRetargetAction;

public class ZoomInRetargetAction extends LabelRetargetAction {

	public ZoomInRetargetAction() {
		super(GEFActionConstants.ZOOM_IN, GEFMessages.ZoomIn_Label);
	}
}
