/*
 * Configures the shared new-file wizard for TypeScript with the "ts" extension. It reuses the same
 * typescript_wiz.png image path as the TypeScript example wizard, so both resolve to one registry
 * key.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class TypescriptCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.typescript";

	@Override
	protected String getTitle() {
		return "TypeScript";
	}

	@Override
	protected String getDescription() {
		return "Creates new TypeScript file";
	}

	@Override
	protected String getExtension() {
		return "ts";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/typescript_wiz.png" );
	}

}
