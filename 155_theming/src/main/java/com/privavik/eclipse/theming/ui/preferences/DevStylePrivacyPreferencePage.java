/*
 * Preference page that shows a privacy notice and one checkbox mirroring the metrics opt-out
 * setting. createContents stacks a section title, two wrapping descriptions and the checkbox in a
 * one-column grid, seeding the checkbox from MetricsOptOut. OK and Apply both write the checkbox
 * back through performApply, so the stored setting changes only on confirmation. dispose releases
 * the form toolkit made during content creation.
 */
package com.privavik.eclipse.theming.ui.preferences;

import com.privavik.eclipse.monitor.collector.MetricsOptOut;
import com.privavik.eclipse.tutorial.ui.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DevStylePrivacyPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private FormToolkit toolkit;

	private UIHelper helper;

	private Button optOutButton;

	public DevStylePrivacyPreferencePage() {
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		toolkit = new FormToolkit(Display.getDefault());
		UIHelper helper = UIHelper.getInstance();

		Composite area = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 15;
		area.setLayout(gridLayout);

		String label = "Your Privacy and DevStyle";

		Label disabledValidatorsLabel = helper
				.createPageSectionTitle(area, label);
		// A width hint of 300 with height -1 (SWT.DEFAULT) gives the label a preferred width, so
		// it wraps inside the page instead of widening it.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).hint(300, -1)
				.applyTo(disabledValidatorsLabel);

		String description = "Examplesoft respects your privacy and is committed to protecting your personal data.";
		Label sectionDescription = new Label(area, SWT.WRAP);
		sectionDescription.setText(description);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).hint(300, -1)
				.applyTo(sectionDescription);

		description = "DevStyle collects anonymous metrics on feature usage of DevStyle. These metrics are used in aggregate to provide insight "
				+ "into general usage patterns and inform product decisions."
				+ " This information is not stored in a personally identifiable manner. "
				+ "If you would prefer to not have anonymous information shared with Examplesoft, you may opt-out below.";
		sectionDescription = new Label(area, SWT.WRAP);
		sectionDescription.setText(description);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
				.grab(true, false).hint(300, -1)
				.applyTo(sectionDescription);

		optOutButton = new Button(area, SWT.CHECK);
		optOutButton.setText("Opt-out from sharing anonymous metrics and usage data with Examplesoft.");
		// Starts from the stored value so reopening the page shows the current choice.
		optOutButton.setSelection(MetricsOptOut.isOptOut());

		return area;
	}

	@Override
	public void dispose() {
		// The null check covers a page disposed before createContents ran, and clearing the field
		// stops a second dispose from disposing the toolkit again.
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		super.dispose();
	}

	@Override
	public boolean performOk() {
		// Saves through performApply first so OK persists the checkbox exactly as Apply does.
		performApply();
		return super.performOk();
	}

	/**
	 * Reads optOutButton, so this must run only after createContents has built the page.
	 */
	protected void performApply() {
		MetricsOptOut.setOptOut(optOutButton.getSelection());
	}

}
