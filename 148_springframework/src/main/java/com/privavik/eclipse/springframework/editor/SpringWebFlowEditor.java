/*
 * Subclasses the Spring IDE Web Flow graph editor and changes only init: after the inherited
 * initialization it calls vU's flag method with true, as the XML config editor does.
 */
package com.privavik.eclipse.springframework.editor;

import com.privavik.eclipse.core.vU;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.springframework.ide.eclipse.webflow.ui.graph.WebflowEditor;

/**
 * Marker class for Spring editor to enable MyEclipse functionality
 */

public class SpringWebFlowEditor extends WebflowEditor{

	public void init(IEditorSite site, IEditorInput editorInput)
		throws PartInitException
	{
		super.init(site, editorInput);
		vU.A__111164asdfae2342fa(true);
	}	
}
