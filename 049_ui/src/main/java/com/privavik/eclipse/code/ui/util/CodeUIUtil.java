/*
 * Static helpers for the CodeMix UI that map file-system paths to workspace files and projects,
 * find pages and editors, read files and images, and make sure the engine runs. File lookups go
 * through CodeFileService, while project lookup compares project locations itself, matching the
 * device case-insensitively on Windows. startCodeMixEngineIfNecessary either starts an enabled
 * engine that is waiting to start, or shows a modal alert guarded by a static flag. Once that
 * alert is shown, the method always ends in a RuntimeException, so the calling operation stops.
 */
package com.privavik.eclipse.code.ui.util;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.EngineStartupHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Optional;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class CodeUIUtil {
	// whether the "CodeMix Not Enabled" alert is currently being shown
	private static boolean displayingAlert;
	
	/**
	 * Refreshing is on, so a file that is on disk but not yet in the workspace can be found after
	 * its nearest known folder is refreshed.
	 */
	public static Optional<IFile> findWorkspaceFile(String absolutePath) {
		return findWorkspaceFile(absolutePath, true);
	}
	
	private static Optional<IFile> findWorkspaceFile(String absolutePath, boolean refresh) {
		return CodeFileService.getInstance().getIFileFor(absolutePath, refresh);
	}
	
	/**
	 * Returns the first project whose location equals the folder path exactly; a path to a file or
	 * subfolder inside a project matches nothing.
	 */
	public static Optional<IProject> findWorkspaceProject(String workspaceFolderPath) {
		IPath projectPath = new Path(workspaceFolderPath);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		for(IProject project : root.getProjects()) {
			IPath projectLocation = project.getLocation();
			if (projectLocation == null)
				continue;
			
			// With a device, "C:/ws/p" matches "c:/ws/p", but the folder segments are still
			// compared case-sensitively.
			if (PlatformUtil.isWindowsPlatform() && projectLocation.getDevice() != null) {
				// On Windows, compare the device case-insensitively, then the segments
				if (!projectLocation.getDevice().equalsIgnoreCase(projectPath.getDevice()))
					continue;
				if (!ArrayUtils.isEquals(projectLocation.segments(), projectPath.segments()))
					continue;
			} else {
				if (!projectLocation.equals(projectPath))
					continue;
			}
			return Optional.of(project);
		}
		return Optional.empty();
	}
	

	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchPage page = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow ww = workbench.getActiveWorkbenchWindow();
			if (ww != null)
				page = ww.getActivePage();
		}
		return page;
	}

	
	/**
	 * Only the active page of each window is searched; null means no window shows the file there.
	 */
	public static IEditorPart getEditorForFile(IFile file) {
		IWorkbench workbench = PlatformUI.getWorkbench();
		for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
			IEditorPart editor = CodeService.findEditor(window.getActivePage(), file);
			if (editor!=null)
				return editor;
		}
		return null;
	}
	
	public static boolean openLink(String href) {
		return PlatformUIUtil.openLink(href);
	}

	public static void startCodeMixEngineIfNecessary() {
		if (CodeCore.isEnabled()) {
			// An enabled engine in any other state is left alone.
			if (EngineState.ABOUT_TO_BE_STARTED
					.equals(EngineService.getEngine().getCurrentState())) {
				EngineStartupHandler.getInstance().startEngine();
			}
			return;
		}
		// Without an active window no alert can be shown, so the method returns without an
		// exception.
		if (PlatformUIUtil.getWorkbench().getActiveWorkbenchWindow() == null)
			return;
		// A second call while the alert is open returns at once instead of stacking another
		// dialog.
		if (displayingAlert)
			return;
		
		displayingAlert = true;
		Display.getCurrent().syncExec(() -> {
			final Image image = CodeUI.getDefault().getImage("images/CodeMix-icon-32px.png");  //$NON-NLS-1$
			// One "Continue" button, and the re-enable toggle starts checked.
			MessageDialogWithToggle dialog = 
					new MessageDialogWithToggle(PlatformUIUtil.getActiveShell(), "CodeMix Not Enabled", 
							image, "Previously CodeMix was disabled in this workspace. " + 
					"There are many actions that CodeMix provides that require the services to be re-enabled. " + 
							"To continue this operation, you should now re-enable CodeMix.", 
							-1, new String[] {"Continue"}, 0, 
							"Re-enable CodeMix and restart this IDE.", true) { 
				
				public Image getImage() {
					return image;
				}
			};                      
			int status = dialog.open();
			boolean codemixEnabled = dialog.getToggleState();
			// A status of -1 means the dialog was closed without pressing Continue; either that or
			// a cleared toggle leaves CodeMix disabled.
			if (status == -1 || !codemixEnabled) {
				displayingAlert = false;
				throw new RuntimeException("This operation is unable to proceed without first re-enabling CodeMix." + 
			"To enable CodeMix, change the settings in Preferences > CodeMix.");
			}
			// The toggle is known to be checked here, so this enables CodeMix before the restart
			// is requested.
			CodeCore.getDefault().setEnabled(codemixEnabled);
			PlatformUI.getWorkbench().restart(true);
			displayingAlert = false;
			throw new RuntimeException("This operation is unable to proceed without restarting the CodeMix"); 
		});
	}
	
	public static Image getImageFromFile(Display display, File iconfile) throws IOException {
		FileInputStream fis = null;
		try {
			return new Image(display, iconfile.toString());
		} finally {
			if (fis != null)
				fis.close();
		}
	}
	
	/**
	 * Reads the whole file into memory and decodes it with the given charset.
	 */
	public static String readFile(String path, Charset encoding) throws IOException 
	{
	  byte[] encoded = Files.readAllBytes(Paths.get(path));
	  return new String(encoded, encoding);
	}
}
