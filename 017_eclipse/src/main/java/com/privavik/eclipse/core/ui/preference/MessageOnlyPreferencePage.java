package com.privavik.eclipse.core.ui.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that holds no settings and only shows a text, as the parent of a group of
 * pages. The label names the page in the preference tree.
 */
public class MessageOnlyPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private String text = ""; //$NON-NLS-1$
	private String label;

	public MessageOnlyPreferencePage() {
		noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench) {
	}

	public void setText(String text) {
		this.text = text != null ? text : ""; //$NON-NLS-1$
	}

	public String getText() {
		return text;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		if (label != null) {
			Label labelControl = new Label(composite, SWT.NONE);
			labelControl.setText(label);
		}
		Label textControl = new Label(composite, SWT.WRAP);
		textControl.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.widthHint = 300;
		textControl.setLayoutData(data);
		return composite;
	}
}
