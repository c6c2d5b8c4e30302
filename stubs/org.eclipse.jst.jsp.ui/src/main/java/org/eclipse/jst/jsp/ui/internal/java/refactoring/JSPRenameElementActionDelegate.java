// Stand-in for JST's org.eclipse.jst.jsp.ui (served by no registry): Rename for a Java element named in a page. The real
// one resolves the element through the JSP's Java translation; this one takes the text selected in the active text
// editor as a type name, finds the type in the page's Java project and opens JDT's rename dialog for it.
package org.eclipse.jst.jsp.ui.internal.java.refactoring;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.refactoring.RenameSupport;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class JSPRenameElementActionDelegate implements IEditorActionDelegate {

	private IEditorPart editor;

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void run(IAction action) {
		if (!(editor instanceof ITextEditor))
			return;
		ISelection selection = ((ITextEditor) editor).getSelectionProvider().getSelection();
		IFile file = editor.getEditorInput().getAdapter(IFile.class);
		if (!(selection instanceof ITextSelection) || file == null)
			return;
		String name = ((ITextSelection) selection).getText().trim();
		IJavaProject project = JavaCore.create(file.getProject());
		try {
			IType type = name.isEmpty() || !project.exists() ? null : project.findType(name);
			if (type == null) {
				editor.getEditorSite().getActionBars().getStatusLineManager()
						.setErrorMessage("No Java type named '" + name + "' in " + file.getProject().getName()); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			RenameSupport.create(type, type.getElementName(), RenameSupport.UPDATE_REFERENCES)
					.openDialog(editor.getSite().getShell());
		} catch (CoreException e) {
			editor.getEditorSite().getActionBars().getStatusLineManager().setErrorMessage(e.getMessage());
		}
	}
}
