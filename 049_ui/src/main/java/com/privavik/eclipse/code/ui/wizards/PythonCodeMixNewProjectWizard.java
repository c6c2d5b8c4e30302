/*
 * Describes a Python project type to the shared new-project wizard base: its identifiers, labels
 * and icon, the nature and builder ids written into the project, and a zipped template for offline
 * use. Once the project exists, performProjectExtraConfig seeds a .pydevproject settings file
 * copied from this UI bundle.
 */
package com.privavik.eclipse.code.ui.wizards;

import com.privavik.eclipse.code.core.languages.Coexistence;
import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Packaged new-project wizard for Python project support
 *
 */
public class PythonCodeMixNewProjectWizard extends AbstractCodeMixNewProjectWizard {

	@Override
	protected String getPackID() {
		return "python";
	}
	
	@Override
	protected String getNewProjectTitle() {
		return "Python";
	}

	@Override
	protected String getNewProjectDescription() {
		return "Create a new CodeMix Python Project";
	}

	@Override
	protected String getNewProjectWindowTitle() {
		return "New CodeMix Python Project";
	}

	@Override
	protected ImageDescriptor getImageDescriptor() {
		return getImage("images/python_wiz.png");
	}

	@Override
	protected String[] getProjectNatures() {
		return new String[] { "org.python.pydev.pythonNature" };
	}

	@Override
	protected String[] getProjectBuilders() {
		return new String[] { "org.python.pydev.PyDevBuilder" };
	}

	@Override
	protected boolean isCoexistingMode() {
		// Coexisting mode is on exactly when the bundle named by Coexistence.PyDev is installed,
		// because Platform.getBundle returns null for an absent bundle.
		if(Platform.getBundle(Coexistence.PyDev.getBundleID()) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a default .pydevproject file to the project if it has none yet.
	 * 
	 * @param project
	 */
	@Override
	protected void performProjectExtraConfig(IProject project) {
		IFile pydevProjectFile = project.getFile(new Path(".pydevproject"));
		// An existing settings file is left as it is; create is only reached when none is present.
		if (!pydevProjectFile.exists()) {
			try {
				Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.ui");
				pydevProjectFile.create(bundle.getEntry("resources/pydevproject").openStream(), true, null);
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
		}
	}
	
	@Override
	protected boolean isOfflineSupported() {
		// Python manual project template
		return true;
	}

	@Override
	protected String getOfflineTemplatePath() {
		return "resources/templates/projects/codemix-vanilla-python.zip";
	}
}
