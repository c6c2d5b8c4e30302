/*
 * Builds a preference page with three titled sections: disabled validators, preferred editors and
 * project validation. Each section has a description and a link to another preference page, given
 * by id. createContents lays the widgets out in one column, and createLink ties each link's
 * selection to PreferencesUtil with that id. The helper field is set at the start of
 * createContents and must be set before any link is built. init does nothing and performOk returns
 * true, so the page itself stores no values.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class LaunguagesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private static final String PROJECT_VALIDATION = "Project Validation";
	private static final String PREFERRED_EDITORS = "Preferred Editors";
	private static final String DISABLED_VALIDATORS = "Disabled Validators";
	/**
	 * These ids are passed to PreferencesUtil as the page to select when a link is clicked.
	 */
	private static final String DISABLED_VALIDATORS_PAGE_ID = "com.privavik.eclipse.code.ui.preferences.languages.disabledvalidators";
	private static final String PREFERRED_EDITORS_PAGE_ID = "com.privavik.eclipse.code.ui.preferences.languages.editors";
	private static final String PROJECT_VALIDATOR_PAGE_ID = "com.privavik.eclipse.code.ui.preferences.languages.project.validator";
	private UIHelper helper;

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		// createLink reads this field, so it must be assigned before the first link is created.
		helper = UIHelper.getInstance();

		Composite area = new Composite(parent, SWT.NONE);

		// A default GridLayout has one column, so each title, description and link stacks
		// vertically in creation order.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		area.setLayout(gridLayout);

		String sectionTitle;
		Label title;
		Label description;

		sectionTitle = DISABLED_VALIDATORS;
		title = helper.createPageSectionTitle(area, sectionTitle);
		// Width hint 300 with SWT.DEFAULT (-1) height, plus horizontal grab, lets the widget fill
		// the page width without widening the page beyond the hint.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1).applyTo(title);

		String validatorDescription = "CodeMix disables some standard validators that duplicate "
				+ "validation that can be performed by CodeMix. Click below to re-enable one "
				+ "or all standard validators & builders.";

		description = helper.createPageSectionDescription(area, validatorDescription);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1)
				.applyTo(description);

		createLink(area, DISABLED_VALIDATORS, DISABLED_VALIDATORS_PAGE_ID);

		// Preferred Editors
		sectionTitle = PREFERRED_EDITORS;
		title = helper.createPageSectionTitle(area, sectionTitle);
		// The 5 pixel vertical indent separates this title from the previous section's link; the
		// first title has no indent and relies on the 6 pixel top margin.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1).indent(0, 5)
				.applyTo(title);

		String editorDescription = "CodeMix uses a heuristic and user feedback to determine when CodeMix should "
				+ "be the default editor for a file type. Click below to either enable CodeMix as "
				+ "a preferred editor, or restore priority to a base Eclipse editor.";

		description = helper.createPageSectionDescription(area, editorDescription);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1)
				.applyTo(description);

		createLink(area, PREFERRED_EDITORS, PREFERRED_EDITORS_PAGE_ID);

		// Project Validation
		sectionTitle = PROJECT_VALIDATION;
		title = helper.createPageSectionTitle(area, sectionTitle);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1).indent(0, 5)
				.applyTo(title);

		String projectDescription = "CodeMix allows project-level validation leveraging the CodeMix engine and "
				+ "installed extensions. Click below to adjust which files are validated at the "
				+ "project-level using CodeMix.";

		description = helper.createPageSectionDescription(area, projectDescription);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1)
				.applyTo(description);
		createLink(area, PROJECT_VALIDATION, PROJECT_VALIDATOR_PAGE_ID);

		return area;
	}

	private void createLink(Composite area, String text, final String target) {
		Link disabledLink = helper.createSmallLink(area, text);
		// fillDefaults without grab or hint sizes the link to its own text.
		disabledLink.setLayoutData(GridDataFactory.fillDefaults().create());
		disabledLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Passes the page's shell and the target id; the null displayed-ids filter leaves
				// every registered page listed, and the null data argument passes nothing to the
				// page.
				PreferencesUtil.createPreferenceDialogOn(getShell(), target, null, null);
			}

		});
	}

	public boolean performOk() {
		// No value is edited on this page, so there is nothing to save before accepting.
		boolean performOk = true;

		return performOk;
	}
}
