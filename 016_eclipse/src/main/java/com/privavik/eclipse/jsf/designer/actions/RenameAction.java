/*
 * Rename action delegate for JSP elements that unwraps the editor it is given before the inherited
 * rename logic sees it.
 */
package com.privavik.eclipse.jsf.designer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jst.jsp.ui.internal.java.refactoring.JSPRenameElementActionDelegate;
import org.eclipse.jst.pagedesigner.editors.HTMLEditor;
import org.eclipse.jst.pagedesigner.editors.IVisualDesignerPage;
import org.eclipse.ui.IEditorPart;

@SuppressWarnings("restriction")
public class RenameAction extends JSPRenameElementActionDelegate {

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// An HTMLEditor is swapped for its text editor and an IVisualDesignerPage for its active
		// nested editor; anything else, null included, goes to the superclass unchanged.
		if (targetEditor instanceof HTMLEditor) {
			HTMLEditor htmlEditor = (HTMLEditor) targetEditor;
			targetEditor = htmlEditor.getTextEditor();
		} else if (targetEditor instanceof IVisualDesignerPage){
			targetEditor = ((IVisualDesignerPage)targetEditor).getActiveEditor();
		}
		super.setActiveEditor(action, targetEditor);
	}
}
