/*
 * Reuses the Spring Maven application page unchanged except for its wizard page id and the project
 * type name. The title, description and preselected dependencies come from the caller through the
 * inherited constructor.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NewSpringBackendPage extends NewSpringMavenAppPage {

	public NewSpringBackendPage(Composite mainPageComposite, FormToolkit toolkit, AbstractWelcomeDialog hostDialog,
			String mainPageId, String title, String description, String[] defaultDependencies) {
		super(mainPageComposite, hostDialog, mainPageId, title, description, defaultDependencies);
	}

	@Override
	public String getWizardPageId() {
		return "NewSpringBackendApp"; //$NON-NLS-1$
	}

	@Override
	protected String getProjectTypeName() {
		return "Spring-based backend service"; //$NON-NLS-1$
	}
}
