/*
 * Configures the shared new-file wizard for PHP: its title and description, the "php" extension
 * for suggested names and the show-once tip flag, and the PHP image.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class PHPCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.php";

	@Override
	protected String getTitle() {
		return "PHP";
	}

	@Override
	protected String getDescription() {
		return "Creates new PHP file";
	}

	@Override
	protected String getExtension() {
		return "php";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/php_wiz.png" );
	}

}
