// Stand-in for the web tools' JavaScript content type id (org.eclipse.wst.javascript.core, served by no registry); the
// content type itself is declared in this bundle's plugin.xml.
package org.eclipse.wst.javascript.core.internal.contenttype;

public class ContentTypeIdForJavaScript {

	public final static String ContentTypeID_JAVASCRIPT = "org.eclipse.wst.javascript.core.javascriptsource"; //$NON-NLS-1$
}
