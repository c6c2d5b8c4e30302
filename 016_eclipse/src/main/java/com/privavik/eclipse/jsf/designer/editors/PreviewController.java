/*
 * Minimal IVPEController bound to an HTML designer editor. Each include-list request gets a new
 * empty VpeIncludeList, and getXulRunnerEditor supplies null.
 */
package com.privavik.eclipse.jsf.designer.editors;

import org.eclipse.jst.pagedesigner.editors.IHTMLEditor;
import org.jboss.tools.vpe.editor.IVPEController;
import org.jboss.tools.vpe.editor.template.VpeIncludeList;
import org.jboss.tools.vpe.xulrunner.editor.XulRunnerEditor;

public class PreviewController implements IVPEController {

	private final IHTMLEditor designerEditor;

	public PreviewController(IHTMLEditor designerEditor) {
		this.designerEditor = designerEditor;
	}

	public VpeIncludeList getIncludeList() {
		return new VpeIncludeList();
	}

	public XulRunnerEditor getXulRunnerEditor() {
		return null;
	}
}
