// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the region types of the structured XML and HTML document parser.
package org.eclipse.wst.xml.core.internal.regions;

public interface DOMRegionContext {
	String XML_TAG_OPEN = "XML_TAG_OPEN"; //$NON-NLS-1$
	String XML_END_TAG_OPEN = "XML_END_TAG_OPEN"; //$NON-NLS-1$
	String XML_TAG_CLOSE = "XML_TAG_CLOSE"; //$NON-NLS-1$
	String XML_EMPTY_TAG_CLOSE = "XML_EMPTY_TAG_CLOSE"; //$NON-NLS-1$
	String XML_TAG_NAME = "XML_TAG_NAME"; //$NON-NLS-1$
	String XML_TAG_ATTRIBUTE_NAME = "XML_TAG_ATTRIBUTE_NAME"; //$NON-NLS-1$
	String XML_TAG_ATTRIBUTE_EQUALS = "XML_TAG_ATTRIBUTE_EQUALS"; //$NON-NLS-1$
	String XML_TAG_ATTRIBUTE_VALUE = "XML_TAG_ATTRIBUTE_VALUE"; //$NON-NLS-1$
}
