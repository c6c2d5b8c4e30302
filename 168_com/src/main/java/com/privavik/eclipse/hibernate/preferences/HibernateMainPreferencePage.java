/*
 * Top-level Hibernate preference page that shows only a title and message note. Its Restore
 * Defaults and Apply buttons are removed in init. It edits no values, so performDefaults does
 * nothing and performOk only lets the dialog close.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class HibernateMainPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public HibernateMainPreferencePage() {
		setPreferenceStore(HibernateCore.getDefault().getPreferenceStore());
	}

	/**
	 * Builds a single-column composite holding the note from the inherited createNoteComposite and
	 * an empty spacer label, then calls the initFields hook, which does nothing here.
	 */
	protected Control createContents(Composite parent) {
		Font font = parent.getFont();
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);
		composite.setFont(font);

		Composite noteComposite = createNoteComposite(
				font,
				composite,
				Messages.HibernateMainPreferencePage_label_title,
				Messages.HibernateMainPreferencePage_label_message);
		GridData noteData = new GridData();
		noteData.horizontalSpan = 1;
		noteComposite.setLayoutData(noteData);

		Label spacer = new Label(composite, SWT.NONE);
		GridData spacerData = new GridData();
		spacerData.horizontalSpan = 2;
		spacer.setLayoutData(spacerData);

		initFields();
		return composite;
	}

	protected void initFields() {
	}

	public void init(IWorkbench workbench) {
		// init runs before the controls are built, which is when the button bar's content is
		// decided, so the buttons are left out from the start.
		noDefaultAndApplyButton();
	}

	/**
	 * Update the controls given any changes in dialog values.
	 * 
	 */
	public void dialogChanged() {
		// Always marks the page valid and clears any error, then refreshes the Apply button state.
		setValid(true);
		setErrorMessage(null);
		super.updateApplyButton();
	}

	public void performDefaults() {
	}

	public boolean performOk() {
		return true;
	}

}
