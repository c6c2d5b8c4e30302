/*
 * Spring backend variant of NewSpringMavenAppPage that forwards title, description and default
 * dependencies to it, changing only the page id and the project type name used in the progress
 * message.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NewSpringBackendPage extends NewSpringMavenAppPage {

	public NewSpringBackendPage(Composite mainPageComposite, FormToolkit toolkit,
			AbstractWelcomeDialog hostDialog, String mainPageId, String title,
			String description, String[] defaultDependencies) {
		super(mainPageComposite, hostDialog, mainPageId, title, description, defaultDependencies);
	}

	@Override
	public String getWizardPageId() {
		return "NewSpringBackendApp";
	}

	@Override
	protected String getProjectTypeName() {
		return "Spring-based backend service";
	}

}
