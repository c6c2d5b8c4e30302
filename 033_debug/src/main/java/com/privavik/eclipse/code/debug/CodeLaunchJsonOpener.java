/*
 * Opens a project's .vscode/launch.json in an editor, first creating the folder and a starter file
 * with an empty configurations list if they are missing. After opening the file, it scrolls to the
 * top. When asked to, or when the file was just created, it then has the debug service add a
 * configuration for the project's location.
 */
package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.ui.common.PlatformEditorUtil;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class CodeLaunchJsonOpener {
	/**
	 * Starter content, written only when the file does not exist: JSON with comments and an empty
	 * configurations list.
	 */
	private static final String LAUNCH_JSON_INITIAL_CONTENT = "{\n" + 
			"    // Use IntelliSense to learn about possible attributes.\n" + 
			"    // Hover to view descriptions of existing attributes.\n" + 
			"    // For more information, visit: https://go.microsoft.com/fwlink/?linkid=830387\n" + 
			"    \"version\": \"0.2.0\",\n" + 
			"    \"configurations\": [\n" + 
			"    ]\n" + 
			"}";

    public static void openLaunchJson(IProject project, boolean addConfiguration) {
    	boolean triggerAddConfiguration = addConfiguration;
		IFolder folder = project.getFolder(".vscode");
		try {
			if (!folder.exists()) {
				folder.create(true, true, new NullProgressMonitor());
			}
			IFile launchJson = folder.getFile("launch.json");
			if (!launchJson.exists()) {
				// Encodes the starter text in the file's charset. Creating the file forces the
				// add-configuration step, so a new file doesn't stay empty.
				launchJson.create(new ByteArrayInputStream(LAUNCH_JSON_INITIAL_CONTENT.getBytes(launchJson.getCharset())), true, new NullProgressMonitor());
				triggerAddConfiguration = true;
			}
			if (launchJson != null) {
				IEditorInput editorInput = new FileEditorInput(launchJson);
				// Activating the part and resetting the top line show the file from its start; an
				// editor without a text viewer skips the scroll.
				IEditorPart editorPart = PlatformEditorUtil.openEditorWithReturn(editorInput, PlatformEditorUtil.getEditorId(launchJson));
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editorPart);
				ITextViewer viewer = editorPart.getAdapter(ITextViewer.class);
				if (viewer != null) {
					viewer.setTopIndex(0);
				}
				if (triggerAddConfiguration) {
					CodeDebugService.getService().triggerAddConfiguration(project.getLocation().toOSString());
				}
			}
		} catch (CoreException | UnsupportedEncodingException e) {
			// Folder or file creation failures and an unsupported charset are logged, and nothing
			// is opened.
			CodeDebug.getDefault().log(e);
		}
    }
}
