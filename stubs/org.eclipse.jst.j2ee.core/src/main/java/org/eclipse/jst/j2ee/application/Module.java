// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.application;

import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A module element of application.xml: web (web-uri, context-root), ejb, java or connector. */
public class Module implements J2EEEObject {
	private final Element element;

	public Module(Element element) {
		this.element = element;
	}

	private Element uriElement() {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element kind = (Element) n;
				if ("web".equals(kind.getTagName())) {
					return child(kind, "web-uri");
				}
				return kind;
			}
		}
		return null;
	}

	static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	public boolean isWebModule() {
		return child(element, "web") != null;
	}

	public String getUri() {
		Element e = uriElement();
		return e == null ? null : e.getTextContent().trim();
	}

	public void setUri(String uri) {
		Element e = uriElement();
		if (e != null) {
			e.setTextContent(uri);
		}
	}

	/** Null unless this is a web module. */
	public String getContextRoot() {
		Element web = child(element, "web");
		Element root = web == null ? null : child(web, "context-root");
		return root == null ? null : root.getTextContent().trim();
	}

	public void setContextRoot(String contextRoot) {
		Element web = child(element, "web");
		if (web == null) {
			return;
		}
		Element root = child(web, "context-root");
		if (root == null) {
			root = web.getOwnerDocument().createElementNS(web.getNamespaceURI(), "context-root");
			web.appendChild(root);
		}
		root.setTextContent(contextRoot);
	}
}
