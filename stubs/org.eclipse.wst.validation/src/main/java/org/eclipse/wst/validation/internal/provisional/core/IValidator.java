// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a validator of the first API.
package org.eclipse.wst.validation.internal.provisional.core;

import org.eclipse.wst.validation.internal.core.ValidationException;

public interface IValidator {

	void cleanup(IReporter reporter);

	void validate(IValidationContext helper, IReporter reporter) throws ValidationException;
}
