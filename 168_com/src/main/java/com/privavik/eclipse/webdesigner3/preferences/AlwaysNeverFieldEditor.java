package com.privavik.eclipse.webdesigner3.preferences;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Check box over the value that a MessageDialogWithToggle remembers under a preference key: checked
 * while the dialog is still shown ("prompt"), unchecked once the user chose not to see it again
 * ("always", or "never"). Unchecking stores "always", checking stores "prompt".
 */
public class AlwaysNeverFieldEditor extends FieldEditor {
	private Button checkBox;

	public AlwaysNeverFieldEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		createControl(parent);
	}

	/** Whether the dialog remembered by this value is still shown. */
	static boolean isShown(String value) {
		return !MessageDialogWithToggle.ALWAYS.equals(value) && !MessageDialogWithToggle.NEVER.equals(value);
	}

	protected void adjustForNumColumns(int numColumns) {
		((GridData) checkBox.getLayoutData()).horizontalSpan = numColumns;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		checkBox = new Button(parent, SWT.CHECK | SWT.LEFT);
		checkBox.setText(getLabelText());
		GridData data = new GridData();
		data.horizontalSpan = numColumns;
		checkBox.setLayoutData(data);
	}

	protected void doLoad() {
		checkBox.setSelection(isShown(getPreferenceStore().getString(getPreferenceName())));
	}

	protected void doLoadDefault() {
		checkBox.setSelection(isShown(getPreferenceStore().getDefaultString(getPreferenceName())));
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), checkBox.getSelection() ? MessageDialogWithToggle.PROMPT : MessageDialogWithToggle.ALWAYS);
	}

	public int getNumberOfControls() {
		return 1;
	}
}
