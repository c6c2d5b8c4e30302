/*
 * Builds the advanced settings of the library wizard page as its own single-column grid rather
 * than extending the inherited section. The grid holds two text field groups, for the selector
 * prefix and the entry file, followed by three check boxes for the skip options. Each widget is
 * tied to keys from IElementWizardModelProperties, so what the user enters ends up in the shared
 * data model.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * Wizard page for new library creation.
 *
 */
public class LibraryWizardPage extends ElementWizardPage {

	public LibraryWizardPage(IDataModel model, String pageName, ISelection selection) {
		super(model, pageName, selection);
	}

	@Override
	public Control createAdvancedSectionContent(Composite container) {
		Composite advancedSettingsGroup = new Composite(container, SWT.NONE);

		GridLayout groupLayout = new GridLayout();
		advancedSettingsGroup.setLayout(groupLayout);
		// Filling and grabbing in both directions lets the group grow with the container.
		advancedSettingsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Each field group takes the advanced, user and default property keys for one option, then
		// its default text (here lib), its description and its label.
		createFieldGroup(advancedSettingsGroup,
						 IElementWizardModelProperties.ADVANCED_PREFIX,
						 IElementWizardModelProperties.USER_PREFIX,
						 IElementWizardModelProperties.DEFAULT_PREFIX, 
						 "lib",
						 "Apply a prefix to generated selectors (--prefix)",
						 "Prefix:");

		
		createFieldGroup(advancedSettingsGroup,
						 IElementWizardModelProperties.ADVANCED_ENTRY_FILE,
						 IElementWizardModelProperties.USER_ENTRY_FILE,
						 IElementWizardModelProperties.DEFAULT_ENTRY_FILE, 
						 "public_api",
						 "Define path at which to create the library's public API file (--entryFile)",
						 "Entry file:");

		// Each check box is bound to one model key, and the tsconfig option below is stored under
		// ADVANCED_SKIP_TEST.
		createChekBox(advancedSettingsGroup,
					"Skip install dependency packages (--skipInstall)",
					IElementWizardModelProperties.ADVANCED_SKIP_INSTALL);

		createChekBox(advancedSettingsGroup,
				"Skip add dependencies to the \"package.json\" file. (--skipPackageJson)",
				IElementWizardModelProperties.ADVANCED_SKIP_PACKAGE);
		
		createChekBox(advancedSettingsGroup,
				"Skip update \"tsconfig.json\" to add a path mapping for the new librar (--skipTsConfig)",
				IElementWizardModelProperties.ADVANCED_SKIP_TEST);
		
		return advancedSettingsGroup;
	}
}
