/*
 * Finds the TypeScript project for the user's current context, lets the user pick a symbol in an
 * open-type dialog scoped to that project, and opens the chosen symbol in the TypeScript editor.
 * The command entry point only gathers the shell, the selection and the active editor from the
 * event and passes them to the static method, which can also be called directly. The resource
 * comes from the selection first and from the active editor's file second, and the project lookup
 * is skipped when neither gives one.
 */
package com.privavik.eclipse.typescript.navigate;

import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.language.ISymbolLocation;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;

public final class OpenTypeHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShell(event);
		ISelection sel = HandlerUtil.getCurrentSelection(event);
		IEditorPart part = HandlerUtil.getActiveEditor(event);
		execute(shell, sel, part);
		return null;
	}

	/**
	 * A null project is passed straight to the dialog when no resource was found or the manager
	 * returns none. The dialog's first result is opened only if it is an ISymbolLocation, so any
	 * other result, including null, does nothing.
	 */
	public static void execute(Shell parent, ISelection sel,
			IEditorPart activeEditor) {
		IResource resource = null;
		if (sel instanceof IStructuredSelection) {
			Object o = ((IStructuredSelection) sel).getFirstElement();
			if (o instanceof IAdaptable) {
				resource = ((IAdaptable) o).getAdapter(IResource.class);
				if (resource == null) {
					// Falls back to the IProject adapter for elements that adapt to a project but
					// not to a plain IResource.
					resource = (IResource) ((IAdaptable) o).getAdapter(IProject.class);
				}
			}
		}
		// The editor is consulted only when the selection yielded nothing, so an explicit
		// structured selection takes priority over the file being edited.
		if (resource == null && activeEditor != null
				&& activeEditor.getEditorInput() instanceof FileEditorInput) {
			resource = ((FileEditorInput) activeEditor.getEditorInput())
					.getFile();
		}
		ITypeScriptProject project = null;
		if (resource != null) {
			project = TypeScriptProjectManager.getManager().getProject(resource);
		}
		OpenTypeDialog dialog = new OpenTypeDialog(parent, project);
		dialog.open();
		Object result = dialog.getFirstResult();
		if (result instanceof ISymbolLocation) {
			TypeScriptEditor.openSymbol((ISymbolLocation) result);
		}
	}

}
