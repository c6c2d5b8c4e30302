/*
 * Shows five checkboxes, one per notification tag, and saves the unchecked ones as a
 * comma-separated exclude list under a key in a configuration-scope preference node. init creates
 * the fields and sets them from the stored list, so it must run before createContents lays them
 * out. performOk writes the list back and flushes the node. Every box starts checked, and only
 * tags named in the stored list are unchecked.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.Messages;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class NotificationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/* preference key and the tags that can be excluded from notifications */
	private static final String KEY = "com.privavik.pulse.delivery.notifications.tags.exclude";
	/**
	 * These tag strings are what performOk writes and what init matches, ignoring case.
	 */
	private static final String CRITICAL = "critical"; 
	private static final String MAJOR = "majorRelease"; 
	private static final String MINOR = "minorRelease"; 
	private static final String SURVEY = "survey";
	private static final String NORMAL = "normal";
	
	private IEclipsePreferences scope;

	private SelectionButtonDialogField criticalDF;
	private SelectionButtonDialogField surveyDF;
	private SelectionButtonDialogField majorDF;
	private SelectionButtonDialogField minorDF;
	private SelectionButtonDialogField normalDF;
	
	public NotificationPreferencePage() {
	}

	public void init(IWorkbench workbench) {
		criticalDF = new SelectionButtonDialogField(SWT.CHECK);
		criticalDF.setLabelText(Messages.NotificationPreferencePage_checkbox_critical);
		
		majorDF = new SelectionButtonDialogField(SWT.CHECK);
		majorDF.setLabelText(Messages.NotificationPreferencePage_checkbox_major);

		minorDF = new SelectionButtonDialogField(SWT.CHECK);
		minorDF.setLabelText(Messages.NotificationPreferencePage_checkbox_minor);

		normalDF = new SelectionButtonDialogField(SWT.CHECK);
		normalDF.setLabelText(Messages.NotificationPreferencePage_checkbox_normal);
		
		surveyDF = new SelectionButtonDialogField(SWT.CHECK);
		surveyDF.setLabelText(Messages.NotificationPreferencePage_checkbox_survey);
		
		enableAll();
		
		scope = ConfigurationScope.INSTANCE.getNode("com.privavik.pulse.client.delivery.package.runtime");
		// A missing key reads as an empty string, leaving every box checked.
		String excluded = scope.get(KEY, "");
		// Tokens may be separated by spaces, commas or both, and unknown tokens are ignored.
		// Example: "survey, minorRelease" unchecks survey and minor.
		StringTokenizer tokenizer = new StringTokenizer(excluded, " ,");
		while (tokenizer.hasMoreTokens()) {
			String exclude = tokenizer.nextToken();
			if (CRITICAL.equalsIgnoreCase(exclude)) {
				criticalDF.setSelection(false);
				continue;
			}
			if (MAJOR.equalsIgnoreCase(exclude)) {
				majorDF.setSelection(false);
				continue;
			}
			if (MINOR.equalsIgnoreCase(exclude)) {
				minorDF.setSelection(false);
				continue;
			}
			if (NORMAL.equalsIgnoreCase(exclude)) {
				normalDF.setSelection(false);
				continue;
			}
			if (SURVEY.equalsIgnoreCase(exclude)) {
				surveyDF.setSelection(false);
			}
		}
	}

	private void enableAll() {
		criticalDF.setSelection(true);
		majorDF.setSelection(true);
		minorDF.setSelection(true);
		normalDF.setSelection(true);
		surveyDF.setSelection(true);		
	}

	public boolean performOk() {
		StringBuilder builder = new StringBuilder();
		// Each unchecked box appends a comma and its tag, in the order critical, major, minor,
		// survey, normal. Example: critical and survey unchecked give ",critical,survey", and
		// substring(1) stores "critical,survey".
		if (!criticalDF.isSelected()) {
			builder.append(",");
			builder.append(CRITICAL);
		}
		if (!majorDF.isSelected()) {
			builder.append(",");
			builder.append(MAJOR);
		}
		if (!minorDF.isSelected()) {
			builder.append(",");
			builder.append(MINOR);
		}
		if (!surveyDF.isSelected()) {
			builder.append(",");
			builder.append(SURVEY);
		}		
		if (!normalDF.isSelected()) {
			builder.append(",");
			builder.append(NORMAL);
		}		
		// With every box checked the key is removed rather than stored empty.
		if (builder.length() > 0)
			scope.put(KEY, builder.substring(1));
		else
			scope.remove(KEY);
		
		// A failed flush is only logged, and the page still accepts OK.
		try {
			scope.flush();
		} catch (BackingStoreException e) {
			CommonUI.getDefault().log("Could not save notification settings", e);
		}
		
		return super.performOk();
	}

	protected void performDefaults() {
		// Rechecks every box; nothing is written until performOk.
		enableAll();
		super.performDefaults();
	}
	
	protected Control createContents(Composite parent) {
		Composite pageContent = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		pageContent.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		pageContent.setLayoutData(gd);
		Label label = new Label(pageContent, SWT.NONE);
		label.setText(Messages.NotificationPreferencePage_lable_enable_notifications);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		
		// Each field is laid out into the two-column grid below the label, which spans both
		// columns.
		criticalDF.doFillIntoGrid(pageContent, 2);
		majorDF.doFillIntoGrid(pageContent, 2);
		minorDF.doFillIntoGrid(pageContent, 2);
		normalDF.doFillIntoGrid(pageContent, 2);
		surveyDF.doFillIntoGrid(pageContent, 2);
		
		// The user cannot toggle critical and major, so they keep the state loaded in init, and
		// performOk still writes that state.
		criticalDF.setEnabled(false);
		majorDF.setEnabled(false);
		
		return pageContent;
	}

}
