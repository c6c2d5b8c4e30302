// Stand-in for GEF's org.eclipse.gef (served by no registry): an action of an editor (a workbench part action whose part is the editor).
package org.eclipse.gef.ui.actions;

import org.eclipse.ui.IEditorPart;

public abstract class EditorPartAction extends WorkbenchPartAction {

	public EditorPartAction(IEditorPart editor) {
		super(editor);
	}

	protected IEditorPart getEditorPart() {
		return (IEditorPart) getWorkbenchPart();
	}
}
