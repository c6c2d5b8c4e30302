package com.privavik.eclipse.editor.core.content;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.XMLContentDescriber;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Content describer for deployment descriptor files: a file is VALID when its root element
 * matches the version given to the constructor, INVALID otherwise. Only the prolog and the root
 * element are read; the DTD is never fetched.
 */
public class XMLFileContentDescriber extends XMLContentDescriber {

	private final IContentVersionDescriber version;

	public XMLFileContentDescriber(IContentVersionDescriber version) {
		this.version = version;
	}

	@Override
	public int describe(InputStream contents, IContentDescription description) throws IOException {
		if (super.describe(contents, description) == INVALID) {
			return INVALID;
		}
		contents.reset();
		return describe(new InputSource(contents));
	}

	@Override
	public int describe(Reader contents, IContentDescription description) throws IOException {
		if (super.describe(contents, description) == INVALID) {
			return INVALID;
		}
		contents.reset();
		return describe(new InputSource(contents));
	}

	@Override
	public QualifiedName[] getSupportedOptions() {
		return super.getSupportedOptions();
	}

	private int describe(InputSource source) throws IOException {
		ContentVersionDescriber root = readRoot(source);
		return root != null && version.isValidContent(root) ? VALID : INVALID;
	}

	/** Thrown to stop parsing once the root element has been seen. */
	private static final class RootFound extends SAXException {
		private static final long serialVersionUID = 1L;
		final ContentVersionDescriber root;

		RootFound(ContentVersionDescriber root) {
			this.root = root;
		}
	}

	/** The root element of a document with its DTD system id, or null when it has none. */
	public static ContentVersionDescriber readRoot(InputSource source) throws IOException {
		final String[] systemId = new String[1];
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			DefaultHandler2 handler = new DefaultHandler2() {
				@Override
				public void startDTD(String name, String publicId, String sysId) {
					systemId[0] = sysId;
				}

				@Override
				public InputSource resolveEntity(String name, String publicId, String baseURI, String sysId) {
					return new InputSource(new java.io.StringReader("")); //$NON-NLS-1$
				}

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					throw new RootFound(new ContentVersionDescriber(localName, attributes, systemId[0]));
				}
			};
			// The DTD's system id reaches startDTD only through the lexical handler.
			parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler); //$NON-NLS-1$
			parser.parse(source, handler);
		} catch (RootFound found) {
			return found.root;
		} catch (SAXException | ParserConfigurationException e) {
			return null;
		}
		return null;
	}

}
