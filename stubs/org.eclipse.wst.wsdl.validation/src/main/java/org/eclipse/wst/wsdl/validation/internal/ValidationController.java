// Stand-in for WTP's org.eclipse.wst.wsdl.validation (served by no registry): validates a WSDL 1.1 document: XML
// well-formedness, the wsdl:definitions root, and the WSDL model as WSDL4J reads it (undefined messages, port types and
// bindings). The WS-I profile checks are not rebuilt.
package org.eclipse.wst.wsdl.validation.internal;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.wst.wsdl.validation.internal.resolver.URIResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class ValidationController {

	public static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/"; //$NON-NLS-1$

	private final ResourceBundle resourceBundle;
	private final URIResolver uriResolver;

	public ValidationController(ResourceBundle rb, URIResolver uriResolver) {
		this.resourceBundle = rb;
		this.uriResolver = uriResolver;
	}

	/**
	 * Validates the WSDL document at the uri, read from the stream when one is given.
	 */
	public IValidationReport validate(String uri, InputStream inputStream, WSDLValidationConfiguration configuration) {
		final ControllerValidationInfo info = new ControllerValidationInfo(uri);
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
					info.addMessage(e.getMessage(), e.getLineNumber(), e.getColumnNumber(), IValidationMessage.SEV_WARNING);
				}

				public void error(SAXParseException e) {
					info.addMessage(e.getMessage(), e.getLineNumber(), e.getColumnNumber(), IValidationMessage.SEV_ERROR);
				}

				public void fatalError(SAXParseException e) throws SAXParseException {
					throw e;
				}
			});
			String location = resolve(uri);
			InputSource source = inputStream != null ? new InputSource(inputStream)
					: new InputSource(new URL(location).openStream());
			source.setSystemId(location);
			document = builder.parse(source);
			document.setDocumentURI(uri);
		} catch (SAXParseException e) {
			info.addMessage(e.getMessage(), e.getLineNumber(), e.getColumnNumber(), IValidationMessage.SEV_ERROR);
			return info;
		} catch (Exception e) {
			info.addMessage(getString("_UNABLE_TO_READ_FILE", uri, String.valueOf(e.getMessage())), 0, 0, //$NON-NLS-1$
					IValidationMessage.SEV_ERROR);
			return info;
		}
		Element root = document.getDocumentElement();
		if (!"definitions".equals(root.getLocalName())) { //$NON-NLS-1$
			info.addMessage(getString("_NO_WSDL_DEFINITIONS", root.getNodeName()), 1, 1, IValidationMessage.SEV_ERROR); //$NON-NLS-1$
			return info;
		}
		validateWSDL(document, info, root.getNamespaceURI());
		return info;
	}

	/**
	 * Validates the parsed document as WSDL of the namespace; adds the problems to valInfo.
	 *
	 * @return true when the document was validated (whether or not it has problems)
	 */
	protected boolean validateWSDL(Document wsdldoc, ControllerValidationInfo valInfo, String wsdlNamespace) {
		if (!WSDL_NAMESPACE.equals(wsdlNamespace)) {
			valInfo.addMessage(getString("_UNSUPPORTED_NAMESPACE", String.valueOf(wsdlNamespace)), 1, 1, //$NON-NLS-1$
					IValidationMessage.SEV_ERROR);
			return false;
		}
		Definition definition;
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false); //$NON-NLS-1$
			reader.setFeature("javax.wsdl.importDocuments", true); //$NON-NLS-1$
			definition = reader.readWSDL(resolve(valInfo.getFileURI()), wsdldoc);
		} catch (WSDLException e) {
			valInfo.addMessage(e.getMessage(), 0, 0, IValidationMessage.SEV_ERROR);
			return true;
		}
		for (Iterator iter = definition.getAllPortTypes().values().iterator(); iter.hasNext();) {
			PortType portType = (PortType) iter.next();
			for (Iterator ops = portType.getOperations().iterator(); ops.hasNext();) {
				Operation operation = (Operation) ops.next();
				checkMessage(valInfo, operation.getInput() == null ? null : operation.getInput().getMessage());
				checkMessage(valInfo, operation.getOutput() == null ? null : operation.getOutput().getMessage());
			}
		}
		for (Iterator iter = definition.getAllBindings().values().iterator(); iter.hasNext();) {
			Binding binding = (Binding) iter.next();
			if (binding.getPortType() == null || binding.getPortType().isUndefined())
				valInfo.addMessage(getString("_UNDEFINED_PORTTYPE", binding.getQName().getLocalPart(), //$NON-NLS-1$
						binding.getPortType() == null ? "" : binding.getPortType().getQName().getLocalPart()), 0, 0, //$NON-NLS-1$
						IValidationMessage.SEV_ERROR);
		}
		Map services = definition.getAllServices();
		for (Iterator iter = services.values().iterator(); iter.hasNext();) {
			Service service = (Service) iter.next();
			for (Iterator ports = service.getPorts().values().iterator(); ports.hasNext();) {
				Port port = (Port) ports.next();
				if (port.getBinding() == null || port.getBinding().isUndefined())
					valInfo.addMessage(getString("_UNDEFINED_BINDING", port.getName(), //$NON-NLS-1$
							port.getBinding() == null ? "" : port.getBinding().getQName().getLocalPart()), 0, 0, //$NON-NLS-1$
							IValidationMessage.SEV_ERROR);
			}
		}
		return true;
	}

	private void checkMessage(ControllerValidationInfo valInfo, Message message) {
		if (message != null && message.isUndefined())
			valInfo.addMessage(getString("_UNDEFINED_MESSAGE", message.getQName().getLocalPart()), 0, 0, //$NON-NLS-1$
					IValidationMessage.SEV_ERROR);
	}

	private String resolve(String uri) {
		String location = uriResolver == null ? null : uriResolver.resolve(null, null, uri);
		return location != null ? location : uri;
	}

	private String getString(String key, Object... args) {
		String pattern;
		try {
			pattern = resourceBundle.getString(key);
		} catch (MissingResourceException | NullPointerException e) {
			pattern = key;
		}
		return MessageFormat.format(pattern, args);
	}
}
