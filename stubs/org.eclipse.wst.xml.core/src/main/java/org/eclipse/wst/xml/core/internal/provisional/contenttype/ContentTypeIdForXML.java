// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the content type ids of XML files.
package org.eclipse.wst.xml.core.internal.provisional.contenttype;

public class ContentTypeIdForXML {

	/** The platform's XML content type. */
	public static final String ContentTypeID_XML = "org.eclipse.core.runtime.xml"; //$NON-NLS-1$

	private ContentTypeIdForXML() {
	}
}
