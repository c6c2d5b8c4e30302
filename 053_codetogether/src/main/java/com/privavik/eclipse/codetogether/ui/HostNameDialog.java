package com.privavik.eclipse.codetogether.ui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the host for the name that participants see, starting from the current one. An empty name
 * keeps OK disabled.
 */
public class HostNameDialog extends InputDialog {

	public HostNameDialog(Shell parentShell, String currentName) {
		super(parentShell, "Change Name", "The name that participants see:", currentName,
				newText -> newText == null || newText.trim().isEmpty() ? "Name is invalid" : null);
	}

	/** The name entered, trimmed; read after OK. */
	public String getUserName() {
		return getValue().trim();
	}
}
