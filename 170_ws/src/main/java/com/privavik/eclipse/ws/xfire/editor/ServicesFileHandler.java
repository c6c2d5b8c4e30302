package com.privavik.eclipse.ws.xfire.editor;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the start of an XML document to tell whether it is an XFire services file: its root
 * element is "beans" in the XFire configuration namespace. Parsing stops at the root element.
 */
public class ServicesFileHandler extends DefaultHandler {

	public static final String XFIRE_CONFIG_NAMESPACE = "http://xfire.codehaus.org/config/1.0"; //$NON-NLS-1$

	private static final String ROOT_ELEMENT = "beans"; //$NON-NLS-1$

	/** Thrown to stop the parse once the root element has been seen. */
	private static class StopParsingException extends SAXException {
		private static final long serialVersionUID = 1L;

		StopParsingException() {
			super((String) null);
		}
	}

	private boolean rootElementFound;

	/**
	 * Parses the contents up to the root element.
	 *
	 * @return true when the root element was read
	 */
	public boolean parseContents(InputSource contents) throws IOException, ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		try {
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (SAXException e) {
			// a parser without the feature reads the DTD
		}
		SAXParser parser = factory.newSAXParser();
		rootElementFound = false;
		try {
			parser.parse(contents, this);
		} catch (StopParsingException e) {
			return true;
		}
		return false;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		rootElementFound = ROOT_ELEMENT.equals(localName) && XFIRE_CONFIG_NAMESPACE.equals(uri);
		throw new StopParsingException();
	}

	/**
	 * @return whether the root element is the services file's
	 */
	public boolean rootElementFound() {
		return rootElementFound;
	}
}
