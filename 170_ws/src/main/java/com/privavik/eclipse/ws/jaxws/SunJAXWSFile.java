/*
 * Edits a sun-jaxws.xml descriptor through the workspace XML model, adding an endpoint element for
 * each port in a map that has no matching endpoint yet. Endpoints are matched by their url-pattern
 * attribute, and the endpoints root element is created when the document has none.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.j2eedt.xml.XMLFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

public class SunJAXWSFile extends XMLFile {

	/**
	 * Binds the prefix jaxri to the runtime descriptor namespace so XPath expressions can match
	 * elements in that default namespace.
	 */
	private static final MENamespaceContext nsContext = new MENamespaceContext("http://java.sun.com/xml/ns/jax-ws/ri/runtime", "jaxri");//$NON-NLS-1$

	public SunJAXWSFile(IFile file) {
		super(file, false);
	}

	/**
	 * Takes a map from port name to implementation class name, checks every port first, then
	 * appends and formats the missing endpoints in one pass. It returns false when every port
	 * already has an endpoint, which tells the caller nothing was changed.
	 */
	boolean addEndpoints(HashMap portImplClassMap) {
		IDOMDocument document = getXMLModel().getDocument();
		// find matching endpoints in the configuration

		XPathFactory factory=XPathFactory.newInstance();
		XPath xPath=factory.newXPath();
		xPath.setNamespaceContext(nsContext);

		List missingEndpointList = new ArrayList();

		Iterator iter = portImplClassMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String portName = (String) entry.getKey();
			String urlPattern = "/" + portName; //$NON-NLS-1$
			try {
				// For port CalcPort this looks for an endpoint element whose url-pattern is
				// /CalcPort; an expression that fails to evaluate leaves that port out of the
				// missing list.
				Object endpoint = xPath.evaluate("//jaxri:endpoint[@url-pattern=\"" + urlPattern + "\"]", document, //$NON-NLS-2$
						XPathConstants.NODE);
				if (endpoint == null) {
					// no success, we need to create definitions
					missingEndpointList.add(new String[] { portName, (String) entry.getValue() });
				}
			} catch (XPathExpressionException e) {
			}
		}

		if (missingEndpointList.size() == 0)
			return false;

		// The root element is looked up or created only when at least one endpoint has to be
		// added.
		Element endpoints = getEndpointsElement(document);
		Iterator missingIter = missingEndpointList.iterator();
		while (missingIter.hasNext()) {
			String[] missing = (String[]) missingIter.next();
			Element element = createEndpoint(document, missing[0], missing[1]);
			endpoints.appendChild(element);
			format(element);
		}
		return true;
	}

	/**
	 * Returns the first element named endpoints; when there is none, a new root is added with
	 * version 2.0 and the runtime namespace, after an xml processing instruction.
	 */
	private Element getEndpointsElement(IDOMDocument doc) {
		Element endpoints = (Element) doc.getElementsByTagName("endpoints").item(0); //$NON-NLS-1$
		if (endpoints == null) {
			// create configuration element
			ProcessingInstruction pi= doc.createProcessingInstruction("xml","version = \"1.0\""); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(pi);
			endpoints = doc.createElement("endpoints"); //$NON-NLS-1$
			endpoints.setAttribute("version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$
			endpoints.setAttribute("xmlns", "http://java.sun.com/xml/ns/jax-ws/ri/runtime"); //$NON-NLS-1$ //$NON-NLS-2$
			doc.appendChild(endpoints);
			format(endpoints);
		}
		return endpoints;
	}

	/**
	 * For port CalcPort and class com.a.CalcImpl this builds an endpoint with name CalcPort,
	 * implementation com.a.CalcImpl and url-pattern /CalcPort, the same pattern addEndpoints
	 * searches for, so the same port is not added again next time.
	 */
	private Element createEndpoint(IDOMDocument doc, String portName, String implClass) {
		Element endpoint = doc.createElement("endpoint"); //$NON-NLS-1$
		endpoint.setAttribute("name", portName); //$NON-NLS-1$
		endpoint.setAttribute("implementation", implClass); //$NON-NLS-1$
		endpoint.setAttribute("url-pattern", "/" + portName); //$NON-NLS-1$ //$NON-NLS-2$
		return endpoint;
	}

}
