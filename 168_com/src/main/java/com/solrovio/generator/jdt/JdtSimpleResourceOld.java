package com.solrovio.generator.jdt;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.portability.IDEWorkbenchMessages;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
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
import org.eclipse.ui.part.FileEditorInput;

/**
 * 基于工程生成资源的基类（例如，类、资源等等）
 * 
 */
public class JdtSimpleResourceOld
{
    /**
     * Creates one workspace file from a folder path, a file name and initial content, and can open
     * it in an editor. The handle is kept once creation succeeds, so later calls return it without
     * writing again.
     */
    private IWizardContainer container;
    private IFile newFile;
    private IWorkbench workbench;
    String path;
    String fileName;
    InputStream content;

    /**
     * @param path to file
     * @param fileName name of file
     * @param content initial content of file, may be null
     * @param container runtine container
     */
    public JdtSimpleResourceOld(String path, String fileName, InputStream content, IWizardContainer container, IWorkbench workbench)
    {
        this.path = path;
        this.fileName = fileName;
        this.content = content;
        this.container = container;
        this.workbench=workbench;
    }

    /**
     * @param path Full name of file
     * @param fileName Just name of file
     * @param content initial content of file, may be null
     * @param container runtime container
     */
    public JdtSimpleResourceOld(String path, String fileName, String content, IWizardContainer container, IWorkbench workbench)
    {
        this.path = path;
        this.fileName = fileName;
        // A null string becomes an empty stream, so this constructor never leaves content null.
        // The InputStream constructor keeps whatever it is given, null included. getBytes uses the
        // platform default charset.
        if(content != null)
            this.content = new ByteArrayInputStream(content.getBytes());
        else
            this.content = new ByteArrayInputStream(new byte[0]);
        this.container = container;
        this.workbench=workbench;
    }

    public IWizardContainer getContainer()
    {
        return container;
    }

    /**
     * обертка, над create(boolean showEditor)
     * @return true OK, false failed
     */
    public boolean create()
    {
        return create(false);
    }

    /**
     *
     * @param showEditor true, след. метод откроет
     * созданный файл в редакторе, false не будет ничего делать при OK
     * @return true OK, false failed
     */
    public boolean create(boolean showEditor)
    {
        IFile file = createNewFile();
        if(file == null)
            return false; //исключение генерилось

        if(showEditor)
        {
            IWorkbenchWindow dwindow = workbench.getActiveWorkbenchWindow();
            try
            {
                IWorkbenchPage page = dwindow.getActivePage();
                // With no active page the editor is skipped, and the file still counts as created.
                if (page != null)
                {
                    page.openEditor(new FileEditorInput(file), Util.getEditorId(file));
                }
            }
            catch (PartInitException e)
            {
                ErrorDialog.openError(dwindow.getShell(), "Error", e.getMessage(), e.getStatus()); //$NON-NLS-1$
            }
        }
        return true;
    }

    /**
     * создать файл
     * @return the created file resource, or null if the file was not created
     */
    public IFile createNewFile()
    {
        // newFile is set only after a successful run. A failed or canceled attempt can be retried,
        // while a success is never repeated, since the content stream is read once.
        if(newFile != null)
            return newFile;

        // 1 путь к ф-лу
        IPath containerPath = new Path(path);

        //2 путь к ф-лу+его имя
        IPath filePath = containerPath.append(fileName);

        //3 получить хендлер на файл
        final IFile newFileHandle = createFileHandle(filePath);

        //4 получить содержимое ф-ла
        final InputStream initialContents = getInitialContents();

        //5 сам генерит контент и запишет хендлер в ф-л
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor)  throws CoreException, InterruptedException
            {
            	try
				{
	                // The 2000 work units are split into 1000 for creating missing parent folders
	                // and 1000 for writing the file.
	                monitor.beginTask(
	                        Util.format(Messages.JdtSimpleResourceOld_create_file, path + fileName)
	                        , 2000); 

	                // Parent folders must exist before IFile.create, so they are generated first.
	                ContainerGenerator generator = new ContainerGenerator(containerPath);
	                generator.generateContainer(new SubProgressMonitor(monitor, 1000));
	                createFile(newFileHandle, initialContents, new SubProgressMonitor(
	                        monitor, 1000));
            	}
				finally
				{
					// done() is in finally, so the monitor is closed even when a step throws.
					monitor.done();
				}
            }
        };

        try
        {
            // Forked and cancelable: the operation runs off the UI thread and the user may cancel
            // it. WorkspaceModifyOperation batches the resource changes into one notification.
            getContainer().run(true, true, op);
        }
        catch(InterruptedException e)
        {
            // Cancellation arrives here as InterruptedException. No dialog is shown, and newFile
            // stays unset. A resettable content stream is rewound so a later run can write it again.
            if(initialContents != null && initialContents.markSupported())
            {
                try
                {
                    initialContents.reset();
                }
                catch(IOException ioe)
                {
                    // not resettable, left as is
                }
            }
            return null; //abort
        }
        catch(InvocationTargetException e)
        {
            // A CoreException shows its status in an error dialog. Any other exception is logged
            // and shown by its message only.
            if (e.getTargetException()  instanceof CoreException)
            {
                ErrorDialog
                        .openError(
                                getContainer().getShell(),
                                IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle, 
                                null, // no special message
                                ((CoreException) e.getTargetException())
                                        .getStatus());
            }
            else
            {
                ViperCore.getDefault().log(
                        MessageFormat
                                .format(
                                        "Exception in {0}.getNewFile(): {1}", //$NON-NLS-1$
                                        this.getClass().getName(), e
                                                .getTargetException()));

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
     * по пути создает хендлер
     * @param newPath путь
     * @return хендлер ф-ла
     */
    protected IFile createFileHandle(IPath newPath)
    {
        // Only a handle is made; nothing is created here. getFile needs a path of at least project
        // plus file name.
        return Util.getWorkspace().getRoot().getFile(newPath);
    }

    /**
     * получить содержимое ф-ла (берется из конструктора)
     * @return контент ф-ла
     */
    protected InputStream getInitialContents()
    {
        // Subclasses may override this to supply generated content. Here the same stream from the
        // constructor is returned on every call.
        return content;
    }

    /**
     * Creates a new file resource (если он не находится) or
     * replaces the contents of the existing one.
     * При ошибке с кодом 374 только обновляет хендлер
     * @param fileHandle the new file resource handle
     * @param contents the new file contents, or null if none
     * @param monitor the progress monitor to show visual progress with
     *
     * @exception org.eclipse.core.runtime.CoreException if the operation fails
     * @exception org.eclipse.core.runtime.OperationCanceledException if the operation is canceled
     */
    protected void createFile(IFile fileHandle, InputStream contents,
            IProgressMonitor monitor) throws CoreException
    {
        // An existing file is overwritten with history kept. With force false, either call fails
        // if the resource is out of sync with the file system.
        try
        {
            if(!fileHandle.exists())
            {
                fileHandle.create(contents, false, monitor);
            }
            else
            {
                fileHandle.setContents(contents, false, true, monitor);
            }
        }
        catch (CoreException e)
        {
            // status 374 is tolerated by refreshing the handle, anything else is rethrown
            if (e.getStatus().getCode()
                    == 374)
            {
                // In this case the contents are not written, and no exception reaches the caller.
                fileHandle.refreshLocal(IResource.DEPTH_ZERO,
                        null);
            }
            else
            {
                throw e;
            }
        }
        // Cancellation is checked only after writing, so a canceled run can leave the file written
        // and still throw.
        if (monitor.isCanceled())
        {
            throw new OperationCanceledException();
        }
    }

    /**
     * @param newResource
     */
    protected void selectAndReveal(IResource newResource)
    {
        selectAndReveal(newResource, workbench.getActiveWorkbenchWindow());
    }

    /**
     * Does nothing.
     */
    public static void selectAndReveal(IResource newResource, IWorkbenchWindow dwindow)
    {
    }
}
