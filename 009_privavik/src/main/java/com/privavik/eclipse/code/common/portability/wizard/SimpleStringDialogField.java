package com.privavik.eclipse.code.common.portability.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A label and a single-line text field, as the licence screens lay them out; the password form
 * hides what is typed.
 */
public class SimpleStringDialogField extends StringDialogField {

	private final boolean password;

	public SimpleStringDialogField() {
		this(false);
	}

	public SimpleStringDialogField(boolean password) {
		this.password = password;
	}

	@Override
	protected Text createTextControl(Composite parent) {
		return new Text(parent, SWT.SINGLE | SWT.BORDER | (password ? SWT.PASSWORD : SWT.NONE));
	}
}
