package com.privavik.eclipse.webdesigner3.wizard.jsf;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits one JSF parameter (f:param): name, value and binding. OK is enabled once the parameter
 * has a name; getParameter gives the values entered.
 */
public class JSFParameterDialog extends Dialog {

	private Parameter parameter = new Parameter();

	private Text name;

	private Text value;

	private Text binding;

	public JSFParameterDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Parameter"); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		name = createField(composite, "Name:", parameter.getName()); //$NON-NLS-1$
		value = createField(composite, "Value:", parameter.getValue()); //$NON-NLS-1$
		binding = createField(composite, "Binding:", parameter.getBinding()); //$NON-NLS-1$
		name.addModifyListener(e -> updateOkButton());
		return composite;
	}

	private Text createField(Composite parent, String label, String initial) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = convertWidthInCharsToPixels(40);
		text.setLayoutData(data);
		text.setText(initial == null ? "" : initial); //$NON-NLS-1$
		return text;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		updateOkButton();
	}

	private void updateOkButton() {
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(name.getText().trim().length() > 0);
	}

	protected void okPressed() {
		parameter = new Parameter();
		parameter.setName(name.getText().trim());
		parameter.setValue(value.getText().trim());
		parameter.setBinding(binding.getText().trim());
		super.okPressed();
	}

	public Parameter getParameter() {
		return parameter;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}
}
