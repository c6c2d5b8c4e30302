/*
 * Welcome dialog shown inside a running workbench, from which the user opens recent files,
 * launches or selects workspaces, sets a default workspace and deletes workspace folders.
 * Recent-file entries are filtered down to files that still exist, and each choice is routed by
 * comparing the entry's workspace with the launch data's initial default. Files in the current
 * workspace go through the workspace resource tree and OpenFileOnStartupHandler, while files in
 * other workspaces are opened from the local file system. Workspace choices run a LaunchCommand,
 * then persist the selection and close the dialog.
 */
package com.privavik.eclipse.startup.workspace.dialogs;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.config.SimpleWelcomeDialogConfig;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ITabFactory;
import com.privavik.eclipse.startup.model.FileEntry;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.workspace.handlers.OpenFileOnStartupHandler;
import com.privavik.eclipse.startup.workspace.launchcommands.LaunchCommand;
import com.privavik.eclipse.startup.workspace.launchcommands.LaunchCommandFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class WorkbenchWelcomeDialog extends AbstractWelcomeDialog {

    protected static final String UNABLE_TO_OPEN_FILE_TITLE = "Unable to open file";
    protected static final String UNABLE_TO_OPEN_FILE_MSG = "File %s does not exist";

    /**
     * @param parentShell
     *            the parent shell
     */
    public WorkbenchWelcomeDialog(Shell parentShell, ChooseWorkspaceData launchData, boolean suppressAskAgain,
            boolean centerOnMonitor) {
        super(parentShell, launchData, suppressAskAgain, centerOnMonitor, new SimpleWelcomeDialogConfig());
        // The shared WorkspaceDataProvider is invalidated on every construction, before the dialog
        // opens and builds its tabs.
        WorkspaceDataProvider.getInstance().invalidate();
    }

    @Override
    protected int getShellStyle() {
        // Adds application-modal and tool styles to the inherited style, so the dialog blocks
        // input to every window of the application while it is open.
        return super.getShellStyle() | SWT.APPLICATION_MODAL | SWT.TOOL;
    }

    @Override
    protected void createTabs(Composite composite, ITabFactory[] tabFactories) {
        super.createTabs(composite, tabFactories);
        // No welcome-mode pages here, so the tabs switch freely, as in CustomStartupDialog.
        if (sideTabFolder != null) {
            sideTabFolder.setAllowTabSwitch(true);
        }
    }

    /**
     * Opens a file of the current workspace, or of another workspace through its local file store.
     */
    public void fileChoosed(String workspacePath, String path) {
        // A match means the file belongs to the running workspace, so path is read as a
        // workspace-relative portable path such as "/proj/src/A.java".
        if (workspacePath.equals(launchData.getInitialDefault())) {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromPortableString(path));
            if (!file.exists()) {
                MessageDialog.openWarning(this.getParentShell(), UNABLE_TO_OPEN_FILE_TITLE, String.format(UNABLE_TO_OPEN_FILE_MSG, file.getName()));
                return;
            }
            OpenFileOnStartupHandler.openFile(file);
            // openFile only posts the editor opening to the UI thread, so the dialog closes first
            // and the editor appears afterwards.
            close();
        } else {
            // For another workspace, path is resolved as a child of that workspace's folder on
            // local disk, without going through the resource tree.
            IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(workspacePath));
            fileStore = fileStore.getChild(path);
            // Directories are rejected as well as missing targets, and both cases show the same
            // warning, which names only the last path segment.
            if (fileStore.fetchInfo().isDirectory() || !fileStore.fetchInfo().exists()) {
                MessageDialog.openWarning(this.getParentShell(), UNABLE_TO_OPEN_FILE_TITLE, String.format(UNABLE_TO_OPEN_FILE_MSG, new File(path).getName()));
                return;
            }
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                // If the editor fails to open, the error is only logged, and the dialog still
                // closes below.
                IDE.openEditorOnFileStore(page, fileStore);
            } catch (PartInitException e) {
                StartupPlugin.log(e);
            }
            close();
        }
    }

    @Override
    protected void setupSplash() {
    }

    @Override
    public void workspaceChoosed(String path) {
        LaunchCommandFactory factory = new LaunchCommandFactory();
        // The default title means the error message still names something when createCommand
        // itself throws, before a command exists.
        String commandTitle = "Launch Command";
        try {
            LaunchCommand command = factory.createCommand(path);
            commandTitle = command.toString();
            command.execute();
        } catch (java.lang.UnsupportedOperationException uoe) {
            final IStatus error = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", uoe.getLocalizedMessage(),
                    uoe);
            ErrorDialog.openError(Display.getDefault().getActiveShell(), "Error",
                    MessageFormat.format("{0} is not supported.", Platform.getOS()), error);

        } catch (Exception e) {
            final IStatus error = new Status(IStatus.ERROR, "com.privavik.eclipse.startup", e.getLocalizedMessage(), e);
            ErrorDialog.openError(Display.getDefault().getActiveShell(), "Error",
                    MessageFormat.format("Could not execute \"{0}\"", commandTitle), error);
        }
        // This runs whether or not the command succeeded: the path is recorded as selected, saved,
        // and the dialog closes.
        launchData.workspaceSelected(path);
        launchData.writePersistedData();
        close();
    }

    public void defaultWorkspaceChoosed(String path) {
        // The show-dialog flag is toggled only when it is on, so repeated calls leave it off
        // instead of flipping it back on.
        if (launchData.getShowDialog()) {
            launchData.toggleShowDialog();
        }

        launchData.workspaceSelected(path);
        launchData.writePersistedData();
        // The launch and workspace pages are rebuilt so they reflect the new default, then the
        // workspace page is shown and the folder is laid out again.
        recreatePage(StartupDialogWelcomePage.LAUNCH);
        recreatePage(StartupDialogWelcomePage.WORKSPACE);
        selectPage(StartupDialogWelcomePage.WORKSPACE);
        sideTabFolder.layout(true, true);
    }

    @Override
    public List<FileEntry> getSortedSavedFiles(String[] recentWorkspaces) {
        List<FileEntry> files = super.getSortedSavedFiles(recentWorkspaces);
        // Drops saved entries whose files no longer exist, using fileExists below.
        files = files.stream().filter(entry -> fileExists(entry)).collect(Collectors.toList());
        return files;

    }

    /**
     * An entry with a location URI is checked directly. Otherwise, a file in the current workspace
     * is looked up in the resource tree. Anything else is joined to its workspace folder on disk,
     * so parent "/ws2" with full path "proj/a.txt" becomes "/ws2/proj/a.txt".
     */
    private boolean fileExists(final FileEntry entry) {
        if(entry.getLocationURI() != null && entry.exists()) {
            return true;
        }
        
        if (launchData.getInitialDefault().equals(entry.getParentWorkspace())) {
            return ResourcesPlugin.getWorkspace().getRoot().getFile(Path.fromPortableString(entry.getFullPath())).exists();
        }
        return new File(entry.getParentWorkspace(), entry.getFullPath()).exists();
    }

    public void switchToMainPageFlow() {
    }

    @Override
    protected void doRemoveDirectory(File folder, String workspaceName) {
        // The deletion runs in a background job, so a large folder does not block the UI thread.
        Job job = new Job("Deleting workspace " + workspaceName) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    FileUtils.deleteDirectory(folder);
                } catch (IOException e) {
                    // The job runs off the UI thread, so the error dialog is posted to the display
                    // with asyncExec.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            MessageDialog.openError(getShell(), "Could not delete " + workspaceName,
                                    workspaceName + " can't be deleted. " + e.getMessage());
                        }
                    });
                }
                // The job reports OK even after a failure, so the error dialog is the only sign
                // that deletion failed.
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }

        };
        job.schedule();

    }

}
