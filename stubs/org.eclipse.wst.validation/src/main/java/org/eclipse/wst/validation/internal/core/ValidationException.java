// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a validation that could not run.
package org.eclipse.wst.validation.internal.core;

public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
