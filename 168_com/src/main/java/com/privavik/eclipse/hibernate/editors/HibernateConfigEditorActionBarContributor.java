package com.privavik.eclipse.hibernate.editors;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor;

/**
 * Action bar contributor of the Hibernate configuration editor: the XML multi-page editor's, whose
 * source page contributor the editor hands to its text page.
 */
public class HibernateConfigEditorActionBarContributor extends XMLMultiPageEditorActionBarContributor {

	public IEditorActionBarContributor getSourceActionBarContributor() {
		return sourceViewerActionContributor;
	}
}
