// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): a message of a WSDL validation.
package org.eclipse.wst.wsdl.validation.internal;

public interface IValidationMessage {

	int SEV_ERROR = 0;

	int SEV_WARNING = 1;

	int getSeverity();

	int getLine();

	int getColumn();

	String getMessage();
}
