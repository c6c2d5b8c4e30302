package com.privavik.eclipse.ws.xfire.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.XMLContentDescriber;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class responsible for content description of XFire services file.
 * 
 * 
 */
public final class XFireServiceFileContentDescriber extends
		XMLContentDescriber implements IExecutableExtension {

	/**
	 * Checks to see if the file matches the contents criteria
	 * 
	 * @param contents
	 *            the contents to check
	 * @return VALID if the root element is found, INVALID if not, or
	 *         INDETERMINATE if the contents could not be parsed.
	 * @throws IOException
	 */
	private int checkCriteria(InputSource contents) throws IOException {
		// Parse failures give INDETERMINATE rather than INVALID, so content that cannot be read is
		// not ruled out. A parser configuration error concerns the environment, not the content,
		// and is rethrown unchecked.
		ServicesFileHandler handler = new ServicesFileHandler();
		try {
			if (!handler.parseContents(contents))
				return INDETERMINATE;
		} catch (SAXException e) {
			return INDETERMINATE;
		} catch (ParserConfigurationException e) {
			String msg = "Internal Error: XML parser configuration error during content description for XFire services files"; //$NON-NLS-1$
			throw new RuntimeException(msg);
		}
		return handler.rootElementFound() ? VALID : INVALID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.content.XMLContentDescriber#describe(java.io
	 * .InputStream, org.eclipse.core.runtime.content.IContentDescription)
	 */
	public int describe(InputStream contents, IContentDescription description)
			throws IOException {
		// The superclass XML check reads from the stream, so reset rewinds it for the second
		// parse. The stream must support reset.
		if (super.describe(contents, description) == INVALID)
			return INVALID;
		contents.reset();
		return checkCriteria(new InputSource(contents));
	}



	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.content.XMLContentDescriber#describe(java.io
	 * .Reader, org.eclipse.core.runtime.content.IContentDescription)
	 */
	public int describe(Reader contents, IContentDescription description)
			throws IOException {
		// As with the stream variant, the reader is rewound after the superclass check.
		if (super.describe(contents, description) == INVALID) {
			return INVALID;
		}
		contents.reset();
		return checkCriteria(new InputSource(contents));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData
	 * (org.eclipse.core.runtime.IConfigurationElement, java.lang.String,
	 * java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// no initialization to do
	}

}
