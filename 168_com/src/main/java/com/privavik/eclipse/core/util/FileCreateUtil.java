package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.editors.text.WorkspaceOperationRunner;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Creates one workspace file and any missing parent containers. A successful result is cached, so
 * later calls return the same file without creating it again.
 */
public class FileCreateUtil {
    
    private IFile newFile; 
    private IWorkbench workbench;
    
    String path;
    String fileName;
    InputStream content;
    
    public FileCreateUtil(String theContainerPath, String fileName, InputStream content, IWorkbench workbench) {
        path = theContainerPath;
        this.fileName = fileName;
        this.content = content;
        this.workbench = workbench;
    }

    public FileCreateUtil(String theContainerPath, String fileName, String content, IWorkbench workbench) {
        path = theContainerPath;
        this.fileName = fileName;
        // getBytes uses the platform default charset. Null content gives an empty stream, not a
        // null one.
        if (content != null) {
            this.content = new ByteArrayInputStream(content.getBytes());
        }
        else {
            this.content = new ByteArrayInputStream(new byte[0]);
        }
        this.workbench = workbench;
    }
    
    public IFile createNewFile() {
        return createNewFile((Shell)null);
    }

    public IFile createNewFile(Shell theShell) {
        WorkspaceOperationRunner runner = new WorkspaceOperationRunner();
        return createNewFile(runner, theShell);
    }

    public IFile createNewFile(IRunnableContext theRunnableContext, final Shell theShell) {
        // Checked first: once a file is cached, later calls ignore the given context and shell.
        if (newFile != null) {
            return newFile;
        }
        // A null context falls back to a WorkspaceOperationRunner, which re-enters with a non-null
        // context, so there is no loop.
        if (theRunnableContext == null) {
            return createNewFile(theShell);
        }
        // create the new file and cache it if successful
        final IPath containerPath = new Path(path);
        final IPath newFilePath = containerPath.append(fileName);
        final IFile newFileHandle = createFileHandle(newFilePath);
        final InputStream initialContents = getInitialContents();

        // create the new file in a workspace operation
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor)
                    throws CoreException, InterruptedException {
                try {
                    // 2000 units of work, split 1000 for the containers and 1000 for the file.
                    monitor.beginTask(
                    		MessageFormat.format(Messages.FileCreateUtil_taskname_creating_file, new Object[] { path, fileName }), 2000); 
                    //The container may not exist, so we need to generate it before creating the file
                    ContainerGenerator generator = new ContainerGenerator(containerPath);
                    generator.generateContainer(new SubProgressMonitor(monitor, 1000));
                    
                    createFile(newFileHandle, initialContents,
                            new SubProgressMonitor(monitor, 1000));
                } finally {
                    monitor.done();
                }
            }
        };

        try {
        	// The first argument forks the operation and the second allows cancelling it.
        	theRunnableContext.run(true, true, op);
        } catch (InterruptedException e) {
            // After a cancel, nothing is cached, so a later call tries again.
            return null;
        } catch (InvocationTargetException e) {
            // Got a core exception
            if (e.getTargetException() instanceof CoreException) {
                ErrorDialog.openError(theShell, Messages.FileCreateUtil_dialog_core_exception_title, null, 
                        ((CoreException) e.getTargetException()).getStatus());
            }
            else {
                CommonCore.getDefault()
                        .log(
                                MessageFormat.format(Messages.FileCreateUtil_dialog_get_newfile_error_message,
                                        new Object[] { this.getClass().getName(), e.getTargetException() }));                
                
                MessageDialog.openError(theShell, Messages.FileCreateUtil_dialog_get_newfile_error_title, e
                        .getTargetException().getMessage());
            }
            // On failure, an error dialog is shown and null is returned uncached.
            return null;
        }
        newFile = newFileHandle; 
        return newFile;
    }

    public IFile createNewFile(boolean openInEditor) {
        // A null context selects the default runner, and a null shell parents the error dialogs.
        return createNewFile(null, null, openInEditor);
    }

    public IFile createNewFile(IRunnableContext theRunnableContext, Shell theShell, boolean openInEditor) {
        IFile file = createNewFile(theRunnableContext, theShell);
        if (file == null) {
            return null;
        }
        // open file in editor
        if (openInEditor) {
            // Open editor on new file.
            IWorkbenchWindow dw = workbench.getActiveWorkbenchWindow();
            try {
                IWorkbenchPage page = dw.getActivePage();
                // With no active page, the file is created but not opened, and it is still
                // returned.
                if (page != null) {
                    page.openEditor(new FileEditorInput(file), EditorUtil
                            .getEditorId(file));
                }
            } catch (PartInitException e) {
                // An editor failure is shown to the user but does not undo the creation; the file
                // is still returned.
                MessageDialog.openError(dw.getShell(), Messages.FileCreateUtil_dialog_open_in_editor_title,
                        e.getMessage());
            }
        }
        return file;
    }

    /**
     * Returns a IFile handle for the given path.
     * 
     * @param filePath
     *            The path to create the file handle for
     * @return the file handle
     */
    protected IFile createFileHandle(IPath filePath) {
        return Util.getWorkspace().getRoot().getFile(filePath);
    }

    /**
     * Returns the initial contents of the file to create.
     * 
     * @return the input stream with the contents or null if an empty file
     */
    protected InputStream getInitialContents() {
        // Content given as a string is rewound, so a later attempt writes all of it again.
        if (content instanceof ByteArrayInputStream) {
            ((ByteArrayInputStream) content).reset();
        }
        return content;
    }

    /**
     * Creates a new file resource with the content of the input stream
     * 
     * @param fileHandle
     *            The file to create
     * @param contents
     *            The inital contents of the new file. If null an empty file
     *            wbe created without content
     * @param monitor
     *            The progress monitor to be used
     * @throws CoreException
     *             The creation failed
     */
    protected void createFile(IFile fileHandle, InputStream contents,
            IProgressMonitor monitor) throws CoreException {
        try {
            // An existing file is overwritten with force off and local history kept.
            if (!fileHandle.exists()) {
                fileHandle.create(contents, false, monitor);
            } else {
                fileHandle.setContents(contents, false, true, monitor);
            }
        } catch (CoreException e) {
            // If the file already existed locally, just refresh to get contents
            if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED)
                fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
            else
                throw e;
        }

        // Cancellation is checked only after the file is written, so the file can exist when
        // OperationCanceledException is thrown.
        if (monitor.isCanceled())
            throw new OperationCanceledException();
    }
}
