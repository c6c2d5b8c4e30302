/*
 * Configures the shared new-file wizard for Go files: its title and description, the "go"
 * extension used for the suggested name, the duplicate check and the tip flag, and the Go banner
 * image.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class GoCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.go";

	@Override
	protected String getTitle() {
		return "Go";
	}

	@Override
	protected String getDescription() {
		return "Creates new Go file";
	}

	@Override
	protected String getExtension() {
		return "go";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/go_wiz.png" );
	}

}
