// Stand-in for WTP's org.eclipse.wst.wsdl (served by no registry): an element of a WSDL document read by the WSIL parser
// stand-in, kept with its DOM element, so that changes to the element are written back when the document is copied.
package org.eclipse.wst.wsdl.internal.impl;

import javax.wsdl.extensions.UnknownExtensibilityElement;

public class WSDLElementImpl extends UnknownExtensibilityElement {

	private static final long serialVersionUID = 1L;
}
