// Stand-in for WTP's org.eclipse.wst.html.core (served by no registry): the id of the HTML content type.
package org.eclipse.wst.html.core.internal.provisional.contenttype;

public final class ContentTypeIdForHTML {

	public static final String ContentTypeID_HTML = "org.eclipse.wst.html.core.htmlsource"; //$NON-NLS-1$

	private ContentTypeIdForHTML() {
	}
}
