/*
 * Builds the advanced-options panel for an Angular CLI application. It holds a style-extension
 * checkbox and combo, a prefix checkbox with its own text field, and six checkboxes, each bound to
 * a data model property through the inherited synch helper. The parent page stacks this panel
 * under the "Application" key and brings it to the top when that type is chosen in its combo.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class ApplicationWizardPage extends ElementWizardPage {
	
	public ApplicationWizardPage(IDataModel model, String pageName, ISelection selection) {
		super(model, pageName, selection);
	}
	
	@Override
	public Control createAdvancedSectionContent(Composite container){
		Composite advancedSettingsGroup = new Composite(container, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		advancedSettingsGroup.setLayout(groupLayout);
		advancedSettingsGroup.setLayoutData(
				GridDataFactory.fillDefaults().grab(true, true).create()
		);				
		createStylesGroup(advancedSettingsGroup);
		// Also writes "app" into the default-prefix property. The prefix text shows that value
		// while the prefix checkbox is off, and shows and stores the user prefix once it is
		// ticked.
		createFieldGroup(advancedSettingsGroup, "IModernwebDataModelProperties.PREFIX_PARAMETER", "IModernwebDataModelProperties.USER_PREFIX", "IModernwebDataModelProperties.DEFAULT_PREFIX", "app", "Apply a prefix to generated selectors (--prefix)", "Prefix:");
		createChekBox(advancedSettingsGroup, "Includes styles inline in the root component.ts file.  (--inlineStyle)", "IModernwebDataModelProperties.ADVANCED_INLINE_STYLE");
		createChekBox(advancedSettingsGroup, "Includes template inline in the root component.ts file (--inlineTemplate)", "IModernwebDataModelProperties.ADVANCED_INLINE_TEMPLATE");
		createChekBox(advancedSettingsGroup, "Creates a routing NgModule (--routing)", "IModernwebDataModelProperties.ADVANCED_ROUTING");
		createChekBox(advancedSettingsGroup, "Skip install dependency packages (--skipInstall)", "IModernwebDataModelProperties.ADVANCED_SKIP_INSTALL");
		createChekBox(advancedSettingsGroup, "Skip add dependencies to the \"package.json\" file (--skipPackageJson)", "IModernwebDataModelProperties.ADVANCED_SKIP_PACKAGE");
		createChekBox(advancedSettingsGroup, "Skip create test files for the app. (--skipTests)", "IModernwebDataModelProperties.ADVANCED_SKIP_TEST");
		// The returned composite becomes either the client of an expandable section or one layer
		// of the parent's stack.
		return advancedSettingsGroup;	
	}
}
