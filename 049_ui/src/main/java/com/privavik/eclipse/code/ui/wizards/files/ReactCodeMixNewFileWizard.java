/*
 * Configures the shared new-file wizard for React components. Its extension is "jsx", so files are
 * named like "NewFile.jsx". The hooks are public rather than protected.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class ReactCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.react";
	
	public ReactCodeMixNewFileWizard() {
	}

	@Override
	public String getTitle() {
		return "React";
	}

	@Override
	public String getDescription() {
		return "Creates new React file";
	}

	@Override
	public String getExtension() {
		return "jsx";
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return getImage( "images/react_wiz.png" );
	}
}
