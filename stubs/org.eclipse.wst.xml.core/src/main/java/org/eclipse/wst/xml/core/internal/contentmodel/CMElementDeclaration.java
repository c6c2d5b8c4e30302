// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the declaration of one element: its attributes, content and type.
package org.eclipse.wst.xml.core.internal.contentmodel;

public interface CMElementDeclaration extends CMContent {
	int EMPTY = 1;

	CMNamedNodeMap getAttributes();

	/** The element's content particle, or null. */
	CMContent getContent();

	/** How the element's content is made up, such as EMPTY. */
	int getContentType();

	/** The type of a simple-content element, or null. */
	CMDataType getDataType();

	String getElementName();

	CMNamedNodeMap getLocalElements();
}
