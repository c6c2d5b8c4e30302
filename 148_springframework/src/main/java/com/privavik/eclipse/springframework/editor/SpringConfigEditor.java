/*
 * Extends the XML multi-page editor so that, once the inherited initialization has run, it
 * activates a Spring-specific key-binding context for the editor's site and calls vU's flag method
 * with true.
 */
package com.privavik.eclipse.springframework.editor;

import com.privavik.eclipse.core.vU;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

/**
 * Marker class for Spring editor to enable custom functionality
 */

public class SpringConfigEditor extends XMLMultiPageEditorPart{

	private static final String CONTEXT = "com.privavik.eclipse.springframework.config.context";

	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException
	{
		super.init(site, editorInput);
		// This must come after super.init, because getSite() only returns the site once init has
		// stored it.
		IContextService serivce = getSite().getService(IContextService.class);
		serivce.activateContext(CONTEXT);
		vU.A__111164asdfae2342fa(true);
	}	
}
