package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.portability.IDEWorkbenchMessages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Creates a workspace file from the given content inside a wizard container, creating any missing
 * parent folders, and can open an editor on the result.
 */
public class JdtSimpleResourceOld {

	public JdtSimpleResourceOld(IFile targetFile, InputStream content, IWizardContainer container, IWorkbench workbench) {
		this.targetFile=targetFile;
		this.content=content;
		this.container=container;
		this.workbench=workbench;
	}
	
	public JdtSimpleResourceOld(IFile targetFile, String content, 
			IWizardContainer container, IWorkbench workbench) {
		this.targetFile=targetFile;
		// Null content becomes an empty stream, so creation still produces an empty file. The text
		// is encoded with the platform default charset.
		if (content!=null)
			this.content=new ByteArrayInputStream(content.getBytes());
		else	
			this.content=new ByteArrayInputStream(new byte[]{});
		this.container=container;
		this.workbench=workbench;
	}
	
	public IWizardContainer getContainer() {
		return container;
	}
	
	public boolean create() {
		return create( false);
	}	

	/**
	 * Returns true once the file exists, even if opening the editor fails. That failure is only
	 * shown in an error dialog, and a missing active page skips the editor.
	 */
	public boolean create(boolean openInEditor) {
		// create the file
		IFile file = createNewFile();
		if (file == null) {
			return false; // ie.- creation was unsuccessful
		}

		// open the editor on the newly created file
		if (openInEditor) {
			IWorkbenchWindow dw = workbench.getActiveWorkbenchWindow();
			try {
				IWorkbenchPage page = dw.getActivePage();
				if (page != null) {
					page.openEditor(new FileEditorInput(file), UIUtil.getEditorId(file));
				}
			}
			catch (PartInitException e) {		
				DialogUtil.openError("Error", //$NON-NLS-1$
						e);
			}
		}
		return true;
	}
	
	/**
	 * Creates the target file resource, creating any missing resource
	 * containers along the path. Once created, the same file is returned
	 * on later calls.
	 * 
	 * @return the created file resource, or <code>null</code> if the file was
	 *         not created
	 */
	public IFile createNewFile() {
		// After one successful creation, later calls return the same handle and never write the
		// content stream again.
		if (newFile != null) {
			return newFile;
		}

		final IFile newFileHandle= targetFile;
		final InputStream initialContents = getInitialContents();

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
		protected void execute(IProgressMonitor monitor)
		throws CoreException, InterruptedException {
			try {
				// The total of 2000 work units is split evenly: 1000 for generating the containers
				// and 1000 for writing the file.
				monitor
				.beginTask(
						Util.format(com.privavik.eclipse.core.Messages.JdtSimpleResourceOld_task_creating_file,
								targetFile.getFullPath().toString()),
								2000);

				// The parent folders must exist before the file can be created.
				ContainerGenerator generator = new ContainerGenerator(
						targetFile.getParent()
						.getFullPath());
				generator
				.generateContainer(new SubProgressMonitor(
						monitor, 1000));

				createFile(newFileHandle, initialContents,
						new SubProgressMonitor(monitor, 1000));
			} finally {
				monitor.done();
			}
		}
		};

		try {
			// Runs forked and cancelable. Exceptions thrown inside execute come back wrapped in
			// InvocationTargetException.
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
			// On cancel newFile stays null, so a later call tries the creation again.
			return null;
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof CoreException) {
				ErrorDialog
				.openError(
						getContainer().getShell(),
						IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle,
						null, // no special message
						((CoreException) e.getTargetException())
						.getStatus());
			} else {
				// CoreExceptions are handled above, but unexpected runtime
				// exceptions and errors may still occur.
				CommonUI.getDefault().log(
						MessageFormat.format(
								"Exception in {0}.getNewFile(): {1}", getClass().getName(),
								e.getTargetException()));
				MessageDialog
				.openError(
						getContainer().getShell(),
						IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
						e.getTargetException().getMessage());
			}

			return null;
		}

		newFile = newFileHandle;

		return newFile;

	}

	/**
	 * Returns a stream containing the initial contents to be given to new file
	 * resource instances. <b>Subclasses may wish to override.</b> This default
	 * implementation provides the content given to the constructor.
	 * 
	 * @return initial contents input stream
	 */
	protected InputStream getInitialContents() {
		return content;
	}

	/**
	 * Creates the given file with the given contents, or replaces the contents
	 * if the file already exists.
	 */
	protected void createFile(IFile fileHandle,
			InputStream contents, IProgressMonitor monitor)
	throws CoreException {
		try {
			if (!fileHandle.exists()) {
				fileHandle.create(contents, false, monitor);
			} else {
				// Not forced, so this fails if the file is out of sync with the disk. Local
				// history is kept.
				fileHandle.setContents(contents, false, true, monitor);
				// use the setContents(...true) above when copying inputstream
			}
		} catch (CoreException e) {
			// 374: path occupied, refresh the existing resource instead
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				// In this case the given contents are not written; the resource is only re-synced
				// with what is on disk.
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}

		// A cancel seen after the write still aborts the operation, but the file stays written.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Passes the resource and the active workbench window to
	 * {@link #selectAndReveal(IResource, IWorkbenchWindow)}.
	 */
	
	protected void selectAndReveal(IResource newResource) {
		selectAndReveal(newResource, workbench.getActiveWorkbenchWindow());
	}
	
	public static void selectAndReveal(IResource newResource, IWorkbenchWindow window) {
	}

	/**
	 * The content to use when creating the file.
	 */
	InputStream content; // = null
	
	/**
	 * The wizard container used to run the creation operation.
	 */
	private IWizardContainer container;
	
	/**
	 * The file that was created; <code>null</code> if none.
	 */
	private IFile newFile;
	
	/**
	 * The workbench used to open the editor.
	 */
	private IWorkbench workbench;
	
	private IFile targetFile;
}
