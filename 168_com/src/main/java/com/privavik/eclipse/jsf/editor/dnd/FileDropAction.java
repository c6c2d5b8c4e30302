package com.privavik.eclipse.jsf.editor.dnd;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Files dropped on a JSF config editor's flow diagram that are not pages of the flow: another
 * faces config of the project opens in its own config editor (the drop is then done); anything else
 * is left to the diagram.
 */
public final class FileDropAction {

	private FileDropAction() {
	}

	/** True when the drop was handled here (a faces config of the editor's project, other than its own, was opened). */
	public static boolean dropResource(IResource[] resources, JSFConfigEditor editor) {
		boolean handled = false;
		for (int i = 0; i < resources.length; i++) {
			IFile file = getOtherConfig(resources[i], editor);
			if (file != null) {
				open(file, editor);
				handled = true;
			}
		}
		return handled;
	}

	private static IFile getOtherConfig(IResource resource, JSFConfigEditor editor) {
		if (!(resource instanceof IFile) || resource.equals(editor.getEditorInput().getAdapter(IFile.class)))
			return null;
		IWebProject webProject = J2EECore.getDefault().getWebProject(editor.getProject());
		if (webProject == null || !resource.getProject().equals(editor.getProject()))
			return null;
		return new JSFProject(webProject).getConfig((IFile) resource) != null ? (IFile) resource : null;
	}

	private static void open(IFile file, JSFConfigEditor editor) {
		IWorkbenchPage page = editor.getSite().getPage();
		try {
			page.openEditor(new FileEditorInput(file), JSFCore.JSFCONFIG_EDITOR_ID);
		} catch (PartInitException e) {
			JSFCore.getDefault().log(e);
		}
	}
}
