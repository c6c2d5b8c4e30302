/*
 * Static helpers around the Eclipse workbench's editors. They find the active or open editors,
 * pick an editor id for a file or name, and open editors, turning failures into a status or a log
 * entry. They also save or check dirty editors, map local files to workspace files and editor
 * inputs, and close editors. Lookups over open editors walk the workbench windows and their pages.
 * checkConflictingEditor combines several of these: it may open an unsupported input in the text
 * editor and queue that editor to be closed, and it throws PartInitException when a matching
 * editor is already open.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.eclipse.core.PlatformMessages;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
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
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class PlatformEditorUtil {

	/**
	 * Returns null when there is no active page, so callers must handle null before using the
	 * editor.
	 */
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = PlatformUIUtil.getActivePage();
		if (page == null)
			return null;
		return page.getActiveEditor();
	}
	
	/**
	 * Gives an empty array rather than null when no page is active, so callers can loop without a
	 * null check.
	 */
	public static IEditorReference[] getAllEditors() {
		IWorkbenchPage page = PlatformUIUtil.getActivePage();
		if (page == null)
			return new IEditorReference[0];
		return page.getEditorReferences();
	}

	/**
	 * Returns the ID of the default editor we should open this file with
	 * 
	 * @param theFile
	 * @return the editor id
	 */
	public static String getEditorId(IFile theFile) {
		return getEditorId(theFile, true);
	}
	
	/**
	 * A file that does not exist is resolved through the editor registry by its name and the
	 * content type guessed from that name. An existing file goes through IDE.getDefaultEditor.
	 * Either way, a null descriptor falls back to the name-only lookup, which with
	 * useDefaultTextEditor true yields the default text editor id.
	 */
	public static String getEditorId(IFile theFile, boolean useDefaultTextEditor) {
		if(!theFile.exists()){	// if the file does not exist, at least open up its editor by file name
			IEditorRegistry editorRegistry = PlatformUI.getWorkbench().getEditorRegistry();
			IEditorDescriptor descriptor =
				editorRegistry.getDefaultEditor(theFile.getName(), Platform.getContentTypeManager().findContentTypeFor(theFile.getName()));
			if (descriptor == null)
				return getEditorId(theFile.getName(), useDefaultTextEditor);
			return descriptor.getId();
		}
		IEditorDescriptor descriptor = IDE.getDefaultEditor(theFile);
		if (descriptor == null) 
			return getEditorId(theFile.getName(), useDefaultTextEditor);
		return descriptor.getId();
	}

	public static String getEditorId(String fileName) {
		return getEditorId(fileName, true);
	}
	
	/**
	 * The result can be null when the registry has no default for the name and
	 * useDefaultTextEditor is false. For example, a name with no registered editor gives null,
	 * while with true it gives EditorsUI.DEFAULT_TEXT_EDITOR_ID.
	 */
	public static String getEditorId(String fileName, boolean useDefaultTextEditor) {
		String  result = null;
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    IEditorRegistry editorRegistry = workbench.getEditorRegistry();
	    IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(fileName);
	    if (descriptor != null) 
	        result = descriptor.getId();
	    else if (useDefaultTextEditor)
	        result = EditorsUI.DEFAULT_TEXT_EDITOR_ID;
	    return result;

	}

	public static IStatus openEditor(IFile theFile, String theEditorId) {
		return openEditor(new FileEditorInput(theFile), theEditorId);
	}
	
	/**
	 * Starts from the OK status and replaces it with an ERROR status only when the page fails to
	 * create the editor; the exception is also logged with the input's toString. This expects an
	 * active workbench page.
	 */
	public static IStatus openEditor(IEditorInput theInput, String theEditorId) {
		IStatus result = PlatformUtil.getOKStatus();
		try {
			PlatformUIUtil.getActivePage().openEditor(theInput, theEditorId);
		} catch (PartInitException e) {
			result = new Status(IStatus.ERROR, "com.privavik.eclipse.ui.common.platform", 0, PlatformMessages.EditorUtil_editor_open_exception_message, e); //$NON-NLS-1$
			PlatformCommonUI.getDefault().log("Error opening " + theInput.toString(), e); //$NON-NLS-1$
		}
		return result;
	}
	
	/**
	 * Same as openEditor but returns the opened part, or null after logging when opening fails.
	 */
	public static IEditorPart openEditorWithReturn(IEditorInput theInput, String theEditorId) {
		try {
			return PlatformUIUtil.getActivePage().openEditor(theInput, theEditorId);
		} catch (PartInitException e) {
			PlatformCommonUI.getDefault().log("Error opening " + theInput.toString(), e); //$NON-NLS-1$
		}
		return null;
	}
	
	public static IStatus openDefaultEditor(IFile theFile) {
		return openEditor(theFile, getEditorId(theFile));
	}
	
	/**
	 * Chooses the editor by the input's name only, with the default text editor as the fallback.
	 */
	public static IStatus openDefaultEditor(IEditorInput theInput) {
		return openEditor(theInput, getEditorId(theInput.getName()));
	}

	/**
	 * Saves all dirty editors.
	 */
	public static void saveAllResources() {
		// Saves each dirty editor in each page of each window, passing a fresh NullProgressMonitor
		// to each save so no progress is shown.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				for (int k = 0; k < editors.length; k++) {
					IEditorPart editor = editors[k];
					editor.doSave(new NullProgressMonitor());
				}
			}
		}
	}

	/**
	 * Ask if there are dirty editors.
	 */
	public static boolean hasDirtyEditors() {
		// Stops at the first page that has a dirty editor; the null check guards the array
		// returned by getDirtyEditors.
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				if (editors != null && editors.length > 0) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Returns the IFile based on an absolute location relative to the workspace
     *
     * @param file
     * @return
     */
    public static IFile getWorkspaceFile(File file){
        return getWorkspaceFile(new Path(file.getAbsolutePath()));
    }

    /**
     * Returns the IFile based on an absolute location relative to the workspace
     *
     * @param location
     * @return
     */
	public static IFile getWorkspaceFile(IPath location) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// A location can map to more than one workspace file; only the first is returned. When the
		// location lies outside the workspace, the result is null.
		IFile[] files = workspace.getRoot().findFilesForLocation(location);
		if (files != null && files.length != 0)
			return files[0];
		else
			return null;
	}

	/**
	 * Creates the corresponding editor input for a local file
	 *
	 * @param file
	 * @return
	 */
	public static IEditorInput createEditorInput(File file) {
		// Prefers a workspace-backed FileEditorInput. A file outside the workspace gets a
		// FileStoreEditorInput over the local file system store instead.
		IFile workspaceFile = getWorkspaceFile(file);
		if(workspaceFile != null)
			return new FileEditorInput(workspaceFile);
		return new FileStoreEditorInput(new LocalFile(file));
	}

	/**
	 * returnEditorPage is an out-parameter: the caller passes a one-element array and receives the
	 * page holding the found editor in slot 0, which stays untouched when nothing is found. The
	 * inner break and the outer loop condition stop the search at the first match, so window and
	 * page order decides which editor wins.
	 */
	public static IEditorPart getEditorForInput(IEditorInput theEditorInput, IWorkbenchPage[] returnEditorPage) {
		IEditorPart result = null;
		IWorkbenchWindow[] windows = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && result == null; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				result = pages[j].findEditor(theEditorInput);
				if (result != null) {
					returnEditorPage[0] = pages[j];
					break;
				}
			}				
	    }
	    return result;
	}

    /**
     * Collects matching references from every page of every window. MATCH_INPUT compares inputs
     * only, with no editor id, so one input open in two windows yields two references.
     */
    public static IEditorReference[] getEditorReferencesForInput(IEditorInput theEditorInput) {
        ArrayList<IEditorReference> editorParts = new ArrayList<IEditorReference>();
        IEditorPart result = null;
        IWorkbenchWindow[] windows = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length && result == null; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IEditorReference[] refs =
                    pages[j].findEditors(theEditorInput, null, IWorkbenchPage.MATCH_INPUT);
                editorParts.addAll(Arrays.asList(refs));
            }
        }
        return editorParts.toArray(new IEditorReference[0]);
    }

    /**
     * Like getEditorReferencesForInput, but keeps only editors already created: getEditor(false)
     * does not restore an editor, so references without a live part are skipped.
     */
    public static IEditorPart[] getAllEditorsForInput(IEditorInput theEditorInput) {
        ArrayList<IEditorPart> editorParts = new ArrayList<IEditorPart>();
        IEditorPart result = null;
        IWorkbenchWindow[] windows = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length && result == null; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IEditorReference[] refs =
                    pages[j].findEditors(theEditorInput, null, IWorkbenchPage.MATCH_INPUT);
                if (refs != null) {
                    for(int k = 0; k < refs.length; k++) {
                        IEditorReference ref = refs[k];
                        IEditorPart part = ref.getEditor(false);
                        if (part != null)
                            editorParts.add(part);
                    }
                }
            }
        }
        return editorParts.toArray(new IEditorPart[0]);
    }
	
	/**
	 * With open true, an input that is a file-store or storage input but not an IFileEditorInput
	 * is opened in the default text editor. A PartInitException is then thrown, and the finally
	 * block queues closing that editor. Afterwards, any already open editor on the input is
	 * checked against a list of editor ids.
	 */
	public static void checkConflictingEditor(final IEditorInput input, boolean open) throws PartInitException {
		boolean closeEditor = false;
		if(open){
			try {
				if(!(input instanceof IFileEditorInput)
						&& (input instanceof FileStoreEditorInput || input instanceof IStorageEditorInput)){
					boolean doOpen = true;
					// Only file-store inputs ask the user first. A storage input goes straight to
					// the text editor.
					if(input instanceof FileStoreEditorInput){
						doOpen = MessageDialog.openQuestion(null, 
							PlatformMessages.EditorUtil_dialog_invalid_input_title,
							PlatformMessages.EditorUtil_dialog_invalid_input_message);
					}
					// use default text editor for files which we cannot operate on
					if(doOpen){
						PlatformUIUtil.getActiveWorkbenchWindow().getActivePage().openEditor(input, EditorsUI.DEFAULT_TEXT_EDITOR_ID);
					}
					// Set before the throw so the finally block still schedules the close while
					// the exception leaves the method.
					closeEditor = true;
					throw new PartInitException(PlatformMessages.EditorUtil_editor_unsupported_exception_message);
				}
			} finally {
				if (closeEditor) {
					// The close runs later on the display queue rather than inline, after this
					// call has returned. It closes the first editor found for the input without
					// saving.
					PlatformSWTUtil.postOnDisplayQueue(new Runnable() {
						public void run() {
							final IWorkbenchPage[] page = new IWorkbenchPage[1];
							IEditorPart editorPart = PlatformEditorUtil.getEditorForInput(input, page);
							if (page[0] != null && editorPart != null) {
								page[0].closeEditor(editorPart, false);
							}
						}
					});
				}
			}
		}
		
		// check if an editor is already opened on this input 
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		// Uses the private overload, which stops at the first page having matches, so only the
		// editors of that one page are checked.
		IEditorReference refs[] = PlatformEditorUtil.getEditorReferencesForInput(input, page);
		if (PlatformUtil.isNullOrEmpty(refs)) {
			return;
		}
		
		for (int i = 0; i < refs.length; i++) {
			IEditorReference editorReference= refs[i];
			String editorId = editorReference.getId();			
			// Only created editors count. An id starting with "com.privavik." or "org.xmen.", or
			// equal to one of the listed XSD, CSS source, Java or default text editor ids, is a
			// conflict. The first such editor throws, with the input's name formatted into the
			// message.
			if (editorReference.getEditor(false) != null){
			    if (editorId != null && (editorId.startsWith("com.privavik.") || editorId.startsWith("org.xmen.") 
			        || editorId.equals("org.eclipse.wst.xsd.ui.XSDEditor")
			        || editorId.equals("org.eclipse.wst.css.core.csssource.source")
			        || editorId.equals("org.eclipse.jdt.ui.CompilationUnitEditor")
			        || editorId.equals("org.eclipse.ui.DefaultTextEditor")
			       )
		        ){
					        	
						throw new PartInitException(MessageFormat.format(PlatformMessages.EditorUtil_editor_conflicting_exception_message, input.getName()));
						
		        }
			}				
		}
	}

	public static void checkConflictingEditor(IEditorInput input) throws PartInitException {
		checkConflictingEditor(input, true);
	}
	
	/**
	 * Returns the references from the first page that has any and records that page in page[0].
	 * The outer loop condition ends the search once the result is non-empty. With no match it
	 * returns an empty array and leaves page[0] null.
	 */
	private static IEditorReference[] getEditorReferencesForInput(IEditorInput input, IWorkbenchPage[] page) {
        IEditorReference[] result = new IEditorReference[0];
        IWorkbenchWindow[] windows = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length && result.length == 0; i++) {
            IWorkbenchPage[] pages = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IEditorReference[] refs = pages[j].findEditors(input, null, IWorkbenchPage.MATCH_INPUT);
                if (refs.length > 0) {
                    result = refs;
                    page[0] = pages[j];
                    break;
                }
            }
        }
        return result;
	}
	
	/**
	 * With theAsync true the close is queued on the display; otherwise it runs at once on the
	 * calling thread. Only the first editor found for the input is closed, and its changes are not
	 * saved.
	 */
	public static void closeEditorForInput(final IEditorInput theInput, boolean theAsync) {
		Runnable runnable = new Runnable() {
			public void run() {
				final IWorkbenchPage[] page = new IWorkbenchPage[1];
				IEditorPart editorPart = PlatformEditorUtil.getEditorForInput(
						theInput, page);
				if (page[0] != null && editorPart != null) {
					page[0].closeEditor(editorPart, false);
				}
			}
		};
		
		if(theAsync){
			PlatformSWTUtil.postOnDisplayQueue(runnable);
		}else{
			runnable.run();
		}
	}
}
