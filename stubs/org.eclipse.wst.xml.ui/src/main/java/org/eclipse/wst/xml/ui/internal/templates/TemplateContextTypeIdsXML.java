// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the id of the XML editor's template context for tags.
package org.eclipse.wst.xml.ui.internal.templates;

public class TemplateContextTypeIdsXML {

	/** Templates proposed where a tag may be inserted. */
	public static final String TAG = "tag"; //$NON-NLS-1$

	/** Templates proposed anywhere in an XML document. */
	public static final String ALL = "xml_all"; //$NON-NLS-1$
}
