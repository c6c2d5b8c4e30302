package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a name and a value: two labelled text fields, filled from initialValues. After OK,
 * getNameValuePair gives what was typed.
 */
public class NameValuePairDialog extends Dialog {

	private final String title;
	private final String[] labels;
	private final String[] initialValues;
	private Text nameText;
	private Text valueText;
	private String[] nameValuePair;

	public NameValuePairDialog(Shell shell, String title, String[] labels, String[] initialValues) {
		super(shell);
		this.title = title;
		this.labels = labels;
		this.initialValues = initialValues;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		nameText = createField(composite, labels[0], initialValues[0]);
		valueText = createField(composite, labels[1], initialValues[1]);
		return composite;
	}

	private Text createField(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = convertWidthInCharsToPixels(40);
		text.setLayoutData(gd);
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		return text;
	}

	protected void okPressed() {
		nameValuePair = new String[] { nameText.getText().trim(), valueText.getText().trim() };
		super.okPressed();
	}

	/** The name and the value typed, or null when the dialog was cancelled. */
	public String[] getNameValuePair() {
		return nameValuePair;
	}
}
