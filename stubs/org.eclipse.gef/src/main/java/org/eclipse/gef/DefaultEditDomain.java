// Stand-in for GEF's org.eclipse.gef (served by no registry): the edit domain of an editor.
package org.eclipse.gef;

import org.eclipse.ui.IEditorPart;

public class DefaultEditDomain extends EditDomain {

	private final IEditorPart editorPart;

	public DefaultEditDomain(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}

	public IEditorPart getEditorPart() {
		return editorPart;
	}
}
