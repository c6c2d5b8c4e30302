/*
 * Configures the shared new-file wizard for CSS: its title, description, the "css" extension
 * behind the suggested name and the tip flag, and the web image.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class CSSCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	@Override
	protected String getTitle() {
		return "CSS";
	}

	@Override
	protected String getDescription() {
		return "Creates new CSS file";
	}

	@Override
	protected String getExtension() {
		return "css";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/web_wiz.png" );
	}

}
