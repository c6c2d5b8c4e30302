package com.privavik.eclipse.jsf.designer.editors;

import org.eclipse.jst.pagedesigner.ui.common.sash.SashEditorSite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * The site of the design view or the source editor inside the designer's CustomSashEditor. The page's reference to
 * the sash editor is null when the sash editor is itself a page of the designer editor; the site then takes its id,
 * action bars and services from the sash editor's site.
 */
public class JSFEditorSite extends SashEditorSite {

	private final IWorkbenchPartReference reference;

	public JSFEditorSite(IWorkbenchPartReference reference, CustomSashEditor sashEditor, IEditorPart editor) {
		super(sashEditor, editor);
		this.reference = reference;
	}

	public String getId() {
		return reference != null ? reference.getId() : super.getId();
	}
}
