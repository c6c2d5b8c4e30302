// Stand-in for the WTP validation UI (org.eclipse.wst.validation.ui, served by no registry): finds the editors with
// unsaved changes to the files about to be validated.
package org.eclipse.wst.validation.internal.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class SaveFilesHelper {

	private SaveFilesHelper() {
	}

	/**
	 * The dirty editors of the workbench whose file is one of the resources or lies in one of
	 * them (a project or folder); none without a workbench.
	 */
	public static IEditorPart[] getDirtyEditors(List<?> resources) {
		List<IEditorPart> dirty = new ArrayList<>();
		if (!PlatformUI.isWorkbenchRunning()) {
			return new IEditorPart[0];
		}
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorPart editor : page.getDirtyEditors()) {
					if (editor.getEditorInput() instanceof IFileEditorInput
							&& contains(resources, ((IFileEditorInput) editor.getEditorInput()).getFile())) {
						dirty.add(editor);
					}
				}
			}
		}
		return dirty.toArray(new IEditorPart[dirty.size()]);
	}

	private static boolean contains(List<?> resources, IFile file) {
		for (Object resource : resources) {
			if (resource instanceof IResource && ((IResource) resource).getFullPath().isPrefixOf(file.getFullPath())) {
				return true;
			}
		}
		return false;
	}
}
