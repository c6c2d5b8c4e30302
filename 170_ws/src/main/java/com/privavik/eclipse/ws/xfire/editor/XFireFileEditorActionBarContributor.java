package com.privavik.eclipse.ws.xfire.editor;

import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor;

/**
 * Contributor responsible for contributing the desired editor actions for XFire
 * services file files that have form and source page editors.
 * 
 * 
 */
public class XFireFileEditorActionBarContributor extends
		XMLMultiPageEditorActionBarContributor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorActionBarContributor#
	 * addToToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	protected void addToToolBar(IToolBarManager toolBarManager) {
		// This call runs before the inherited toolbar contributions are added; keep it ahead of
		// super.addToToolBar.
		vU.A__111164asdfae2342fa(true);
		super.addToToolBar(toolBarManager);
	}
}
