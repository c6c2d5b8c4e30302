/*
 * Hibernate mapping XML editor built on the compound editor; once the inherited initialization
 * finishes, it passes true to a static vU method.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.vU;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.jboss.tools.hibernate.ui.xml.editor.Hibernate3CompoundEditor;

public class HibernateMappingXMLEditor extends Hibernate3CompoundEditor {

	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		super.init(site, editorInput);
		// Not reached if super.init throws PartInitException.
		vU.A__111164asdfae2342fa(true);
	}

}
