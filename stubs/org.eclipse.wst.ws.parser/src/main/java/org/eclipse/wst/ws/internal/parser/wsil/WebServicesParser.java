// Stand-in for WTP's org.eclipse.wst.ws.parser (served by no registry): reads WSDL documents by URI with WSDL4J and keeps
// each definition, so that a caller's changes stay in it until it is written out. Extension elements (e.g. soap:address)
// are kept as WSDLElementImpl with their DOM element. WSIL and UDDI discovery are not rebuilt.
package org.eclipse.wst.ws.internal.parser.wsil;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensionSerializer;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.eclipse.wst.wsdl.internal.impl.WSDLElementImpl;
import org.w3c.dom.Element;

public class WebServicesParser {

	private final Map<String, Definition> definitions = new HashMap<String, Definition>();

	/**
	 * @return the definition of the WSDL document at the URI (read once, then kept), or null when it cannot be read
	 */
	public Definition getWSDLDefinition(String wsdlURI) {
		Definition definition = definitions.get(wsdlURI);
		if (definition == null) {
			try {
				WSDLFactory factory = WSDLFactory.newInstance();
				WSDLReader reader = factory.newWSDLReader();
				reader.setFeature("javax.wsdl.verbose", false); //$NON-NLS-1$
				reader.setExtensionRegistry(newExtensionRegistry());
				definition = reader.readWSDL(wsdlURI);
				definitions.put(wsdlURI, definition);
			} catch (WSDLException e) {
				return null;
			}
		}
		return definition;
	}

	/** Every extension element is read as a WSDLElementImpl and written back from its DOM element. */
	private static ExtensionRegistry newExtensionRegistry() {
		ExtensionRegistry registry = new ExtensionRegistry();
		registry.setDefaultDeserializer(new ExtensionDeserializer() {
			public ExtensibilityElement unmarshall(Class parentType, QName elementType, Element el, Definition def,
					ExtensionRegistry extReg) {
				WSDLElementImpl element = new WSDLElementImpl();
				element.setElementType(elementType);
				element.setElement(el);
				String required = el.getAttributeNS("http://schemas.xmlsoap.org/wsdl/", "required"); //$NON-NLS-1$ //$NON-NLS-2$
				if (required != null && required.length() > 0)
					element.setRequired(Boolean.valueOf(required));
				return element;
			}
		});
		registry.setDefaultSerializer(new UnknownExtensionSerializer());
		return registry;
	}
}
