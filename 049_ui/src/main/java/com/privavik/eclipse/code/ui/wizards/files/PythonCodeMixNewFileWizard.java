/*
 * Configures the shared new-file wizard for Python. Its extension is "py", not "python", so
 * suggested names end in ".py" and the tip flag key ends in "py".
 */
package com.privavik.eclipse.code.ui.wizards.files;

import org.eclipse.jface.resource.ImageDescriptor;

public class PythonCodeMixNewFileWizard extends AbstractNewCodeMixFileWizard {

	public static final String ID = "com.privavik.eclipse.code.file.python";

	@Override
	protected String getTitle() {
		return "Python";
	}

	@Override
	protected String getDescription() {
		return "Creates new Python file";
	}

	@Override
	protected String getExtension() {
		return "py";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage( "images/python_wiz.png" );
	}

}
