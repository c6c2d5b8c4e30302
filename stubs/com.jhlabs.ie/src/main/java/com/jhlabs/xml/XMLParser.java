/* Stand-in for the JH Labs image editor engine (com.jhlabs.xml.XMLParser): a SAX parser for a document handler, handing
 * on to the JDK's parser (javax.xml.parsers); the stream it reads is left open for the caller. */
package com.jhlabs.xml;

import java.io.FilterInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
	private final boolean validating;
	private HandlerBase handler = new HandlerBase();

	public XMLParser(boolean validating) {
		this.validating = validating;
	}

	public void setDocumentHandler(HandlerBase handler) {
		this.handler = handler;
	}

	public void parse(InputSource source) throws SAXException, java.io.IOException {
		InputStream in = source.getByteStream();
		if (in != null)
			source.setByteStream(new FilterInputStream(in) {
				public void close() {
				}
			});
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validating);
		try {
			factory.newSAXParser().parse(source, handler);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}
}
