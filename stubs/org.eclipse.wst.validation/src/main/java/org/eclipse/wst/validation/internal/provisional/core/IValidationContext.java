// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): what a validator of the first API is asked to validate.
package org.eclipse.wst.validation.internal.provisional.core;

public interface IValidationContext {

	/** The workspace paths of the files to validate; null or empty to validate everything. */
	default String[] getURIs() {
		return null;
	}
}
