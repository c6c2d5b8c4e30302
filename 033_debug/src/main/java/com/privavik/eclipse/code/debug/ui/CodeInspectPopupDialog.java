package com.privavik.eclipse.code.debug.ui;

import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.ui.InspectPopupDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * The popup that shows an inspected expression at the editor's caret; the platform's inspect
 * popup does the showing (tree of the value, details pane, move to the Expressions view).
 */
public class CodeInspectPopupDialog extends InspectPopupDialog {

	public CodeInspectPopupDialog(Shell shell, Point anchor, String commandId, IExpression expression) {
		super(shell, anchor, commandId, expression);
	}
}
