package com.privavik.eclipse.ws.jaxws;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The XML model an XMLFile edits, for tests: the DOM of a parsed text (namespace aware, as the
 * structured model is) seen through the IDOMModel and IDOMDocument types.
 */
public final class XMLModels {

	private XMLModels() {
	}

	public static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	public static IDOMModel modelOf(final Document document) {
		final IDOMDocument domDocument = (IDOMDocument) Proxy.newProxyInstance(XMLModels.class.getClassLoader(),
				new Class<?>[] { IDOMDocument.class }, (proxy, method, args) -> {
					// as in the structured model, a new element takes the default namespace it is written in (the root's)
					if (method.getName().equals("createElement") && document.getDocumentElement() != null)
						return document.createElementNS(document.getDocumentElement().getNamespaceURI(), (String) args[0]);
					if (method.getDeclaringClass().isInstance(document)) {
						try {
							return method.invoke(document, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
					if (method.getName().equals("equals"))
						return proxy == args[0];
					if (method.getName().equals("hashCode"))
						return System.identityHashCode(proxy);
					throw new UnsupportedOperationException(method.getName());
				});
		return (IDOMModel) Proxy.newProxyInstance(XMLModels.class.getClassLoader(), new Class<?>[] { IDOMModel.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getDocument"))
						return domDocument;
					throw new UnsupportedOperationException(method.getName());
				});
	}

	public static String text(Node node) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}
}
