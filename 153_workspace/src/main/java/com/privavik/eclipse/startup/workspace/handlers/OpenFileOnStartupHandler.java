/*
 * Startup operation that opens the workspace file named by the "path" attribute in an editor. When
 * the file is missing, it tells a closed project apart from a missing file, shows the matching
 * warning later on the UI thread, and returns a WARNING status. The static openFile is also used
 * by WorkbenchWelcomeDialog for files in the current workspace.
 */
package com.privavik.eclipse.startup.workspace.handlers;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.startup.StartupPlugin;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenFileOnStartupHandler implements IStartupOperationHandler {

    @Override
    public IStatus execute(final Map<String, Object> attributes, final IProgressMonitor monitor) {
        final String filePath = (String) attributes.get("path");
        // The path is read as workspace-relative and portable, so "/proj/src/Main.java" belongs to
        // project "proj".
        final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromPortableString(filePath));
        if (file.exists() == false) {
            // A file inside a closed project does not count as existing, so this check explains
            // the failure instead of reporting a missing file.
            if (file.getProject().exists() && !file.getProject().isOpen()) {
                showClosedProjectWarning(file.getProject().getName(), file.getName());
            } else {
                showNotFoundWarning(filePath);
            }
            // The status is returned at once, while the warning dialog appears afterwards on the
            // UI thread.
            return new Status(IStatus.WARNING, "com.privavik.eclipse.startup.workspace", "File not found");
        }
        openFile(file);
        return Status.OK_STATUS;
    }

    
    private void showNotFoundWarning(final String filePath) {
        // The warning is posted with asyncExec because execute may run off the UI thread.
        Display.getDefault().asyncExec(() -> {
            MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),  "File not found", filePath + " cannot be found in current workspace, maybe it was removed");
        });
    }
    
    private void showClosedProjectWarning(final String projectName, final String fileName) {
        Display.getDefault().asyncExec(() -> {
            MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),  "Project is closed", String.format("Project %s is closed, and it's file %s can't be opened", projectName, fileName));
        });
    }
    
    public static void openFile(IFile file) {
        // Editor opening is posted to the UI thread, so openFile returns before the editor exists,
        // and the editor is activated when it opens.
        Display.getDefault().asyncExec(() -> {
            try {
                IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file, true);
            } catch (PartInitException e) {
                // Editor failures are only logged, and callers are not told about them.
                StartupPlugin.log(e);
            }
        });
    }

    @Override
    public boolean needsProgressDisplay() {
        // Execute only checks the file and posts UI work, so no progress display is needed.
        return false;
    }

}
