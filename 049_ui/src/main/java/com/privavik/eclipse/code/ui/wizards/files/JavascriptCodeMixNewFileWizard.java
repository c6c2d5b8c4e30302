/*
 * Configures the shared new-file wizard for JavaScript. Its extension is "js", so suggested names
 * run "NewFile.js", "NewFile1.js" and so on, with the JavaScript banner image.
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class JavascriptCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.web.file.javascript";

	@Override
	protected String getTitle() {
		return "JavaScript";
	}

	@Override
	protected String getDescription() {
		return "Creates new JavaScript file";
	}

	@Override
	protected String getExtension() {
		return "js";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/javascript_wiz.png" );
	}
	
}
