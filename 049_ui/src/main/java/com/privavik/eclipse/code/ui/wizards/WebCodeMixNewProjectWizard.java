/*
 * Supplies the plain web project type's id, labels and icon to its base wizard. It also declares
 * offline support with a bundled zip template, so a project can be created without downloading a
 * template first.
 */
package com.privavik.eclipse.code.ui.wizards;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Packaged new-project wizard for pure web development support
 *
 */
public class WebCodeMixNewProjectWizard extends AbstractJSjetEnabledNewProjectWizard {

	@Override
	protected String getPackID() {
		return "web";
	}
	
	@Override
	protected String getNewProjectTitle() {
		return "Web";
	}

	@Override
	protected String getNewProjectDescription() {
		return "Create a new CodeMix Web Project";
	}

	@Override
	protected String getNewProjectWindowTitle() {
		return "New CodeMix Web Project";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage("images/web_wiz.png");
	}

	@Override
	protected boolean isOfflineSupported() {
		return true;
	}

	@Override
	protected String getOfflineTemplatePath() {
		return "resources/templates/projects/codemix-vanilla-web.zip";
	}
}
