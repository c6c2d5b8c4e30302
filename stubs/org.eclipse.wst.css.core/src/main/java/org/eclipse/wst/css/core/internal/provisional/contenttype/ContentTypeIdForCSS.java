// Stand-in for WTP's org.eclipse.wst.css.core (served by no registry): the id of the CSS content type.
package org.eclipse.wst.css.core.internal.provisional.contenttype;

public final class ContentTypeIdForCSS {

	public static final String ContentTypeID_CSS = "org.eclipse.wst.css.core.csssource"; //$NON-NLS-1$

	private ContentTypeIdForCSS() {
	}
}
