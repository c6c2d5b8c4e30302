package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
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
 * Contains helper methods to create a file in the workspace and optionally open it in an editor.
 *
 */
public class FileCreateUtil {
	
	String path;
	String fileName;
	InputStream content;
	private IWorkbench workbench;
	/**
	 * Set only after a successful create. Later calls return it without touching the workspace
	 * again.
	 */
	private IFile newFile;
	/**
	 * Set once the content stream is marked, so that later attempts start again from the
	 * beginning.
	 */
	private boolean contentMarked;

	public FileCreateUtil(final String theContainerPath,
                        final String fileName,
                        final InputStream content,
                        final IWorkbench workbench) {
		this.path = theContainerPath;
		this.fileName = fileName;
		this.content = content;
		this.workbench = workbench;
	}
	
	public FileCreateUtil(final String theContainerPath,
		                final String fileName,
		                final String content,
		                final IWorkbench workbench) {
		this.path = theContainerPath;
		this.fileName = fileName;
		// getBytes uses the platform default charset. Null content gives an empty file.
		if (content != null)
			this.content = new ByteArrayInputStream(content.getBytes());
		else
			this.content = new ByteArrayInputStream(new byte[0]);
		this.workbench = workbench;
	}

	/**
	 * Creates a new file from an external file stream.
	 * 
	 * @return The instance representing the file just created. Null if user
	 *         bails out.
	 */
	public IFile createNewFile() {
		return createNewFile (null);
	}

	public IFile createNewFile(final Shell theShell) {
		WorkspaceOperationRunner runner = new WorkspaceOperationRunner();
		return createNewFile(runner, theShell);
	}

	/**
	 * Returns the cached file if one was already created, even for a different context. A null
	 * context falls back to a WorkspaceOperationRunner, so the recursion ends after one step.
	 */
	public IFile createNewFile(final IRunnableContext theRunnableContext, final Shell theShell) {

		if (newFile != null)
			return newFile;

		if (theRunnableContext == null)
			return createNewFile(theShell);

		final IPath containerPath = new Path(path);
		final IPath newFilePath = containerPath.append(fileName);
		final IFile newFileHandle = createFileHandle(newFilePath);
		// Read on the calling thread, once per attempt, before the operation is forked.
		final InputStream initialContents = getInitialContents();

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(final IProgressMonitor monitor) throws CoreException, InterruptedException {

				try {

					// 2000 work units: 1000 for creating missing containers, 1000 for writing the
					// file.
					monitor.beginTask(MessageFormat.format(com.privavik.eclipse.core.Messages.FileCreateUtil_taskname_creating_file, new Object[] {path, fileName}), 2000);

					//Make sure that the directory exists, if it does not, then create it
					ContainerGenerator generator = new ContainerGenerator(containerPath);
					generator.generateContainer(new SubProgressMonitor(monitor, 1000));

					//Create the new file
					createFile(newFileHandle, initialContents, new SubProgressMonitor(monitor, 1000));

				} finally {
					monitor.done();
				}
			}
		};

		try {
			// Forked and cancelable. A cancel arrives as InterruptedException and yields null with
			// no dialog.
			theRunnableContext.run(true, true, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// A CoreException shows its status in an error dialog. Anything else is logged and
			// shown by its message. Either way null is returned and newFile stays unset, so a
			// later call tries again.
			if (e.getTargetException() instanceof CoreException) {
				ErrorDialog.openError(theShell, com.privavik.eclipse.core.Messages.FileCreateUtil_dialog_core_exception_title, null, ((CoreException) e.getTargetException()).getStatus());
			} else {
				CommonUI.getDefault().log(MessageFormat.format(com.privavik.eclipse.core.Messages.FileCreateUtil_dialog_get_newfile_error_message, new Object[] {this.getClass().getName(), e.getTargetException()}));
				MessageDialog.openError(theShell, com.privavik.eclipse.core.Messages.FileCreateUtil_dialog_get_newfile_error_title, e.getTargetException().getMessage());
			}
			return null;
		}

		newFile = newFileHandle;
		return newFile;
	}

	/**
	 * Creates the file and optionally opens it in an editor.
	 * 
	 * @return The instance representing the file just created, or null if
	 *         something goes wrong.
	 */
	public IFile createNewFile(boolean openInEditor) {
		return createNewFile(null, null, openInEditor);
	}

	/**
	 * Creates the file and optionally opens it in an editor.
	 * 
	 * @return The instance representing the file just created, or null if
	 *         something goes wrong.
	 */
	public IFile createNewFile(final IRunnableContext theRunnableContext,
			                 final Shell theShell,
			                 final boolean openInEditor) {

		IFile file = createNewFile(theRunnableContext, theShell);

		if (file == null)
			return null;

		if (openInEditor) {
			// With no active page no editor opens, but the file is still returned. An editor
			// failure only shows a dialog.
			IWorkbenchWindow dw = workbench.getActiveWorkbenchWindow();
			try {
				IWorkbenchPage page = dw.getActivePage();
				if (page != null) {
					page.openEditor(new FileEditorInput(file), EditorUtil.getEditorId(file));
				}
			} catch (PartInitException e) {
				MessageDialog.openError(dw.getShell(), com.privavik.eclipse.core.Messages.FileCreateUtil_dialog_open_in_editor_title, e.getMessage());
			}
		}
		return file;
	}

	/**
	 * Creates a file resource handle for the file with the given workspace
	 * path. This method does not create the file resource; this is the
	 * responsibility of <code>createFile</code>.
	 * 
	 * @param filePath
	 *            the path of the file resource
	 * @return the new file resource handle
	 * @see #createFile
	 */
	protected IFile createFileHandle(IPath filePath) {
		return Util.getWorkspace().getRoot().getFile(filePath);
	}

	/**
	 * Returns a stream containing the initial contents of the file.
	 * Subclasses may override this method to provide their own initial content.
	 * 
	 * @return initial contents to be used for the new file
	 */
	protected InputStream getInitialContents() {
		if (content == null)
			return content;
		if (!contentMarked) {
			if (!content.markSupported())
				content = new BufferedInputStream(content);
			content.mark(Integer.MAX_VALUE);
			contentMarked = true;
		} else {
			try {
				content.reset();
			} catch (IOException e) {
				// The mark was lost, so the stream is handed on as it is.
			}
		}
		return content;
	}

	/**
	 * Creates the file resource, or replaces its contents if it already exists.
	 * 
	 * @param fileHandle
	 * @param contents
	 *            initial contents to be used for the new file resource
	 * @param monitor
	 *            the progress monitor to show visual progress with
	 * 
	 * @exception CoreException
	 *                if the operation fails
	 * @exception OperationCanceledException
	 *                if the operation is canceled
	 */
	protected void createFile(final IFile fileHandle, final InputStream contents, final IProgressMonitor monitor) throws CoreException {

		try {
			// An existing file keeps its handle and has its contents replaced, with local history
			// kept.
			if (!fileHandle.exists())
				fileHandle.create(contents, false, monitor);
			else
				fileHandle.setContents(contents, false, true, monitor);
		} catch (CoreException e) {
			// Any other status is rethrown. This one leads only to a refresh of the handle.
			if (e.getStatus().getCode() != IResourceStatus.PATH_OCCUPIED)
				throw e;

			//The path is already occupied, so refresh the resource
			fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
		}

		// Checked after the write, so a cancel can be reported although the file already holds its
		// contents.
		if (monitor.isCanceled())
			throw new OperationCanceledException();
	}

}
