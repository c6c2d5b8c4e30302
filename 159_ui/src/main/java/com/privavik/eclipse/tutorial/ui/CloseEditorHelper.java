/*
 * During project cleanup, closes every open editor whose file input belongs to the given project,
 * in all workbench windows and pages, running synchronously on the UI thread. Matching editors are
 * collected per page and closed together.
 */
package com.privavik.eclipse.tutorial.ui;

import com.privavik.eclipse.tutorial.core.model.IProjectCleanupHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CloseEditorHelper implements IProjectCleanupHelper {

	@Override
	public void cleanup(IProject proj) {
		Display.getDefault().syncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					List<IEditorReference> toClose = new ArrayList<IEditorReference>();
					for (IEditorReference next : page.getEditorReferences()) {
						try {
							// An editor whose input cannot be read is skipped and stays open.
							IEditorInput input = next.getEditorInput();
							if (input instanceof IFileEditorInput) {
								IFileEditorInput fileInput = (IFileEditorInput)input;
								if (proj.equals(fileInput.getFile().getProject())) {
									toClose.add(next);
								}
							}
						}
						catch (Exception e) {}
					}
					if (! toClose.isEmpty()) {
						// The false flag closes the editors without saving them.
						page.closeEditors(toClose.toArray(new IEditorReference[toClose.size()]), false);
					}
				}
			}
		});
	}
}
