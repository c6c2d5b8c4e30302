/*
 * Configures the shared new-file wizard for JSON with the "json" extension and JSON image. The
 * hook overrides are widened to public, so code outside the class hierarchy can also read them.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class JSONCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.json";
	
	public JSONCodeMixNewFileWizard() {
	}

	@Override
	public String getTitle() {
		return "JSON";
	}

	@Override
	public String getDescription() {
		return "Creates new JSON file";
	}

	@Override
	public String getExtension() {
		return "json";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImage( "images/json_wiz.png" );
	}
}
