// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a validator of the first API that runs in a job.
package org.eclipse.wst.validation.internal.provisional.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.wst.validation.internal.core.ValidationException;

public interface IValidatorJob extends IValidator {

	IStatus validateInJob(IValidationContext helper, IReporter reporter) throws ValidationException;

	ISchedulingRule getSchedulingRule(IValidationContext helper);
}
