/*
 * Saves dirty editors, then opens the new web service wizard, seeding it with a selection chosen
 * from the workbench state. The seed is the first choice that applies: a selection whose first
 * element adapts to a project, the project of the file in the active editor, any other structured
 * selection, or an empty selection. This delegate uses mode 0, while the top-down and client
 * delegates use 1 and 2.
 */
package com.privavik.eclipse.ws.xfire.actions;

import com.privavik.eclipse.core.ui.dialog.MERefactoringSaveHelper;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

public class NewServiceActionDelegate extends ActionDelegate implements
		IViewActionDelegate, IEditorActionDelegate, IWorkbenchWindowActionDelegate {

	public void run(IAction action) {
        
        MERefactoringSaveHelper refactoringSaveHelper = new MERefactoringSaveHelper(1);
        // If saveEditors reports false, the action stops before any wizard is built.
        if ( !refactoringSaveHelper.saveEditors( PlatformUIUtil.getActiveShell()) )
            return;		
		
		NewWebServiceWizard wizard = new NewWebServiceWizard(0);
		IEditorPart activeEditor = EditorUtil.getActiveEditor();
		// Looked up before the selection so the active editor's file can supply a project when the
		// selection does not.
		IFile file = (activeEditor != null) ? activeEditor.getEditorInput().getAdapter(IFile.class) : null;
		ISelection selection = UIUtil.getActivePage()
				.getSelection();	
		IProject project = null;
		// Only the first element is checked for a project adapter; later elements do not affect
		// the lookup.
		if (selection instanceof StructuredSelection) {
			//Find project
			if (((StructuredSelection)selection).getFirstElement() instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable)((StructuredSelection)selection).getFirstElement();
				project = adaptable.getAdapter(IProject.class);
			}
		}	
		// For example, a text selection in an editor on a file becomes a selection holding that
		// file's project, while a structured selection with no project and no active editor passes
		// through unchanged.
		if (project != null) {
			selection = (IStructuredSelection)selection;
		} else {
			if (file != null) {
				selection = new StructuredSelection(file.getProject());
			} else if (selection instanceof IStructuredSelection) {
				selection = (IStructuredSelection)selection;
			} else {
				selection = StructuredSelection.EMPTY;			
			}
		}		
		// The cast always holds, because every branch above leaves a structured selection.
		wizard.init(Util.getWorkbench(), (IStructuredSelection) selection);
		WizardUtil.launchWizard(wizard);
	}

	public void init(IViewPart view) {
		
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

		
	}

	public void init(IWorkbenchWindow window) {
	}

}
