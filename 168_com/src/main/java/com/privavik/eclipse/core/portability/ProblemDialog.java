package com.privavik.eclipse.core.portability;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports a problem status (its message and, expandable, its children) in the platform's error
 * dialog.
 */
public class ProblemDialog {

	public static int openError(Shell parent, String dialogTitle, String message, IStatus status) {
		return ErrorDialog.openError(parent, dialogTitle, message, status);
	}
}
