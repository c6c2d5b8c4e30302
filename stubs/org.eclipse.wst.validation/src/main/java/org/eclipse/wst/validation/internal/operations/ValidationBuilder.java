// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): the builder
// org.eclipse.wst.validation.validationbuilder that project wizards add: each build validates what changed.
package org.eclipse.wst.validation.internal.operations;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.validation.internal.ValBuilderJob;

public class ValidationBuilder extends IncrementalProjectBuilder {

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		ValBuilderJob.validate(getProject(), kind == FULL_BUILD ? null : getDelta(getProject()), kind, monitor);
		return null;
	}
}
