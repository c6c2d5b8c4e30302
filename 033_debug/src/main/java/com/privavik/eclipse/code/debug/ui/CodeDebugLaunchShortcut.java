/*
 * Launch shortcut that, from a selection or an active editor, finds a resource and opens its
 * project's launch.json instead of starting a session. Each entry point passes its work as a
 * lambda to vU.AS__11116alk23n42cana. Inside, it first calls startCodeMixEngineIfNecessary and
 * then resolves the resource; the mode argument is not consulted.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.CodeLaunchJsonOpener;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

public class CodeDebugLaunchShortcut implements ILaunchShortcut {

	@Override
	public void launch(ISelection selection, String mode) {
		vU.AS__11116alk23n42cana(() -> {
			CodeUIUtil.startCodeMixEngineIfNecessary();
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				// Only the first selected element is used, and elements that are not IAdaptable
				// are ignored.
				Object selectedElement = structuredSelection.getFirstElement();
				if (selectedElement instanceof IAdaptable) {
					// Tries the IResource adapter first and falls back to IFile; if both are null,
					// nothing is opened.
					IResource resource = ((IAdaptable) selectedElement).getAdapter(IResource.class);
					if(resource == null)  {
						resource = (IResource) ((IAdaptable) selectedElement).getAdapter(IFile.class);
					}
					if(resource != null) {
						CodeLaunchJsonOpener.openLaunchJson(resource.getProject(), false);
					}
				}
			}
		});
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		vU.AS__11116alk23n42cana(() -> {
			CodeUIUtil.startCodeMixEngineIfNecessary();
			// Same fallback as the selection path: IResource first, then IFile.
			IResource resource = editor.getAdapter(IResource.class);
			if(resource == null)  {
				resource = (IResource) editor.getAdapter(IFile.class);
			}
			if(resource != null) {
				CodeLaunchJsonOpener.openLaunchJson(resource.getProject(), false);
			}
		});
	}
}
