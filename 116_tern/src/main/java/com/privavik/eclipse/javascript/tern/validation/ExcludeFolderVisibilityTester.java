/*
 * Lets the exclude-folder command apply only to folders whose project has the WST validation
 * builder in its build spec. The selection is cast straight to IFolder, so the tester must only be
 * evaluated on folder selections. A failure to read the project description is logged and yields
 * false.
 */
package com.privavik.eclipse.javascript.tern.validation;

import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.javascript.tern.JSPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ExcludeFolderVisibilityTester extends PropertyTester {

	private static final String VALIDATIONBUILDER_ID = "org.eclipse.wst.validation.validationbuilder";

	public ExcludeFolderVisibilityTester() {
	}

	public boolean test(Object selectedFolder, String property, Object[] args,
			Object expectedValue) {

		IProject project = ((IFolder)selectedFolder).getProject();

		try {
			return ProjectUtil.getBuilderCommand(VALIDATIONBUILDER_ID, project.getDescription()) != null;
		} catch (CoreException ex) {
			JSPlugin.getDefault().log("Could not retreive builder command from project description", ex);
			return false;
		}
	}
}
