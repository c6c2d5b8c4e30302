package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonCore;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class EditorUtil {

	public static IEditorPart getActiveEditor() {
		return Util.getActivePage().getActiveEditor();
	}

	/**
	 * Tries to find the matching editor id for the given file 
	 * @param file
	 * @return the matching editor id, or the default text editor id if not found
	 * 		   will never return null
	 */
	public static String getEditorId(IFile file) {
		return getEditorId(file, true);
	}

	/**
	 * Tries to find the matching editor id for the given file 
	 * @param file
	 * @param refDefaultTextIfNoEditor if true, returns the default text editor id in case no editor can be found
	 * @return the matching editor id, or the default text editor id if not found
	 * 		   will never return null if referDefaultTextIfNoEditor is true 
	 */  
	public static String getEditorId(IFile file, boolean refDefaultTextIfNoEditor) {
		return getEditorId(file.getName(), refDefaultTextIfNoEditor);
	}
	
	/**
	 * Tries to find the matching editor id for the given filename 
	 * @param fileName
	 * @return the matching editor id
	 */  
	public static String getEditorId(String fileName) {
		return getEditorId(fileName, true);
	}

	/**
	 * Tries to find the matching editor id for the given filename 
	 * @param fileName
	 * @param refDefaultTextIfNoEditor if true, returns the default text editor id in case no editor can be found
	 * @return the matching editor id
	 */  
	public static String getEditorId(String fileName, boolean refDefaultTextIfNoEditor) {
	    // Null is returned only when no editor is registered for the name and the fallback flag is
	    // false.
	    String result = null;
 	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IEditorRegistry editorRegistry = workbench.getEditorRegistry();
	    IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(fileName);
	    if (descriptor != null) {
	        result = descriptor.getId();
	    } else if (refDefaultTextIfNoEditor) {
	        result = "org.eclipse.ui.DefaultTextEditor";
	    }
	    return (result);
	}

	/**
	 * Opens the given file on the specified editor
	 * @param theFile the file to open
	 * @param theEditorId the editor id to use to open the file
	 * @return status of the file open operation
	 */
	public static IStatus openEditor(IFile theFile, String theEditorId) {
		return openEditor(new FileEditorInput(theFile), theEditorId);
	}

	/**
	 * Opens the given editor input on the specified editor id
	 * @param theInput the editor input to open
	 * @param theEditorId the id of the editor to open the file
	 * @return status of the operation
	 */
	public static IStatus openEditor(IEditorInput theInput, String theEditorId) {
		IStatus result = Util.getOKStatus();
		try {
			Util.getActivePage().openEditor(theInput, theEditorId);
		} catch (PartInitException e) {
			result = new Status(IStatus.ERROR, "com.privavik.eclipse.core", 0, Messages.EditorUtil_editor_open_exception_message, e); 
			// The failure is reported through the returned status and the log; PartInitException
			// never reaches the caller.
			CommonCore.getDefault().log(new StringBuffer("Error opening ").append(theInput.toString()).toString(), e); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Opens the given file on the default editor for that file extension
	 * @param theFile the file to open
	 * @return assigned status of the operation
	 */
	public static IStatus openDefaultEditor(IFile theFile) {
		return openEditor(theFile, getEditorId(theFile));
	}

	/**
	 * Opens the given editor input on the default editor for its name
	 * @param theInput the editor input to open
	 * @return status of the operation
	 */
	public static IStatus openDefaultEditor(IEditorInput theInput) {
		return openEditor(theInput, getEditorId(theInput.getName()));
	}

	/**
	 * Saves all resources in all open editors 
	 */
	public static void saveAllResources() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i=0; i<windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j=0; j<pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				for (int k=0; k<editors.length; k++) {
					IEditorPart editor = editors[k];
					// NullProgressMonitor means each save can be neither cancelled nor tracked.
					// Editors are saved one by one, window by window.
					editor.doSave(new NullProgressMonitor());
				}
			}
		}
	}
	
	
	/**
	 * Tests if there are any dirty editors in the workbench
	 * @return true if there are any dirty editors, false if not
	 */
	public static boolean hasDirtyEditors() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i=0; i<windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j=0; j<pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				if (editors!=null && editors.length>0)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up the workspace file corresponding to the given physical file
	 * @param file a java.io.File reference to a file within the workspace
	 * @return {@link IFile} reference to the resource 
	 */
	public static IFile getWorkspaceFile(File file) {
	    return getWorkspaceFile(new Path(file.getAbsolutePath()));
	}

	/**
	 * Looks up the workspace file corresponding to the given path
	 * @param location an {@link IPath} to the given resource
	 * @return {@link IFile} reference to the resource 
	 */
	public static IFile getWorkspaceFile(IPath location) {
		IFile result = null;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// A location can map to several workspace files; the first is taken. Null means the
		// location is outside the workspace.
		IFile[] files = workspace.getRoot().findFilesForLocation(location);
		if (files!=null && files.length!=0) { 
		    result = files[0];
		}
		return result;
	}
	
	/**
	 * Retrieves the appropriate editor input for a file being looked up either in the workspace or the
	 * local file system
	 * @param file the file to be looked up
	 * @return editor input for the workspace or local file system file 
	 */
	public static IEditorInput createEditorInput(File file) {
	    IFile workspaceFile = getWorkspaceFile(file);
		if (workspaceFile != null) {
			return new FileEditorInput(workspaceFile);
		} 
		// Files outside the workspace get an input backed by the local file system instead of a
		// workspace resource.
		return new FileStoreEditorInput(new LocalFile(file));
	}
	
	/**
	 * returnEditorPage needs at least one slot; slot 0 receives the page holding the found editor
	 * and is left untouched when nothing is found. The search stops at the first page with a
	 * match.
	 */
	public static IEditorPart getEditorForInput(final IEditorInput editorInput, IWorkbenchPage[] returnEditorPage) {
		IEditorPart result = null;
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();			
		for (int i=0; i<windows.length && result==null; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j=0; j<pages.length; j++) {
				IEditorPart part = pages[j].findEditor(editorInput);
				if (part != null) {
					result = part;
				    returnEditorPage[0] = pages[j];
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Verifies whether there are conflicting editors opened that could cause problems on handling the given 
	 * IEditorInput.
	 * 
	 * @param input {@link IEditorInput} for the tested resource
	 * @throws PartInitException if the input is unsupported or conflicting editors are found
	 */
	public static void checkConflictingEditor(IEditorInput input) throws PartInitException {
	    final IEditorInput finalInput = input;
	    boolean closeEditor = false;
	    try {
		    // Local files ask the user whether to open a text editor, and storage inputs open one
		    // without asking; in both cases the method ends with PartInitException.
		    if (!(input instanceof IFileEditorInput)
		            && (input instanceof FileStoreEditorInput || input instanceof IStorageEditorInput)) {
		        boolean useTextEditor = true;
		        if (input instanceof FileStoreEditorInput) {
		            useTextEditor = MessageDialog.openQuestion(null, 
		                    Messages.EditorUtil_dialog_invalid_input_title, 
		                    Messages.EditorUtil_dialog_invalid_input_message);
		        }
		        if (useTextEditor) {
		            Util.getActiveWorkbenchWindow().getActivePage().openEditor(input, "org.eclipse.ui.DefaultTextEditor");
		        }
		        // Set before the throw so the finally block posts the close; the flag stays false
		        // when nothing is thrown.
		        closeEditor = true;
		        throw new PartInitException(Messages.EditorUtil_editor_unsupported_exception_message);
		    }
		} finally {
		    if (closeEditor) {
                // Posted to the display queue, so the close runs after this call returns; it
                // closes the first editor found for the input without saving.
                SWTUtil.postOnDisplayQueue(new Runnable() {
                    public void run() {
                        IWorkbenchPage[] page = new IWorkbenchPage[1];
                        IEditorPart part = getEditorForInput(finalInput, page);
                        if (page[0] != null && part != null) {
                            page[0].closeEditor(part, false);
                        }
                    }
                });
		    }
		}
		
		// Only the first page that has editors on this input is checked. References whose editor
		// is not instantiated (getEditor(false) null) are ignored.
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		IEditorReference[] references = getEditorReferencesForInput(input, page);
		if (!Util.isNullOrEmpty(references)) {
		    for (int i = 0; i < references.length; i++) {
                IEditorReference reference = references[i];
                String id = reference.getId();
                if (reference.getEditor(false) != null && id != null) {
                    if (id.startsWith("com.privavik.") || id.startsWith("org.xmen.")
                            || id.equals("org.eclipse.wst.xsd.ui.XSDEditor") 
                            || id.equals("org.eclipse.wst.css.core.csssource.source")) {
                        throw new PartInitException(
                                MessageFormat.format(Messages.EditorUtil_editor_conflicting_exception_message, 
                                        new Object[] { input.getName() }));
                    }
                }
            }
		}
	}

    private static IEditorReference[] getEditorReferencesForInput(final IEditorInput editorInput, IWorkbenchPage[] page) {
        IEditorReference[] result = new IEditorReference[0];
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();			
		// The outer loop stops once a page with matches is found; page[0] receives that page.
		for (int i=0; i<windows.length && result.length == 0; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j=0; j<pages.length; j++) {
				IEditorReference[] refs = pages[j].findEditors(editorInput, null, IWorkbenchPage.MATCH_INPUT);
				if (refs.length > 0) {
				    result = refs;
				    page[0] = pages[j];
					break;
				}
			}
		}
		return result;
    }
    
    public static void closeEditorForInput(final IEditorInput theInput, boolean shouldCloseAsync) {
        Runnable runnable = new Runnable() {
            public void run() {
                IWorkbenchPage[] page = new IWorkbenchPage[1];
                IEditorPart part = getEditorForInput(theInput, page);
                if (page[0] != null && part != null) {
                    page[0].closeEditor(part, false);
                }
            }
        };
        // The synchronous path runs on the calling thread, which then must be the SWT UI thread
        // for closeEditor.
        if (shouldCloseAsync) {
            SWTUtil.postOnDisplayQueue(runnable);
        }
        else {
            runnable.run();
        }
    }
}
