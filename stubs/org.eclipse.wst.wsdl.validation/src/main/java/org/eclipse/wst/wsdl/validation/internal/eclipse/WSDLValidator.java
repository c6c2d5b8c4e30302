// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): the validator's entry point; its class loader holds the validatewsdl messages.
package org.eclipse.wst.wsdl.validation.internal.eclipse;

public class WSDLValidator {

	private static final WSDLValidator INSTANCE = new WSDLValidator();

	public static WSDLValidator getInstance() {
		return INSTANCE;
	}
}
