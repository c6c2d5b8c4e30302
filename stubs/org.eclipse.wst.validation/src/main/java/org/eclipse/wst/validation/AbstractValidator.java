// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a validator of the
// validatorV2 extension point; the validation builder asks it for each file its rules include.
package org.eclipse.wst.validation;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractValidator {

	/** Validates one resource; kind is the build kind (IncrementalProjectBuilder), null means nothing found. */
	public ValidationResult validate(IResource resource, int kind, ValidationState state, IProgressMonitor monitor) {
		return null;
	}

	/** Whether this validator's earlier markers on the event's resource are removed before it runs again. */
	public boolean shouldClearMarkers(ValidationEvent event) {
		return true;
	}

	/** Called once before the validation builder validates a project's files with this validator. */
	public void validationStarting(org.eclipse.core.resources.IProject project, ValidationState state, IProgressMonitor monitor) {
	}

	/** Called once after the validation builder has validated a project's files with this validator. */
	public void validationFinishing(org.eclipse.core.resources.IProject project, ValidationState state, IProgressMonitor monitor) {
	}
}
