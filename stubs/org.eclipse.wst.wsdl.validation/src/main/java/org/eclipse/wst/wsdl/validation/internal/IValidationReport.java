// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): the messages of one WSDL validation.
package org.eclipse.wst.wsdl.validation.internal;

public interface IValidationReport {

	IValidationMessage[] getValidationMessages();

	boolean hasErrors();
}
