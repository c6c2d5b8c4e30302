/*
 * Static helpers around workbench editors: finding the active and open editors, choosing an editor
 * id for a file, opening, saving and closing editors, and mapping java.io.File to workspace files
 * or editor inputs. Editor ids come from the IDE default for an existing workspace file, then from
 * the registry by file name, then optionally from the default text editor id. Lookups walk each
 * workbench window and each of its pages. Several of them report the page holding the match
 * through a one-element array that the caller allocates. checkConflictingEditor refuses file-store
 * and storage inputs, and inputs already open in a listed editor, by throwing PartInitException;
 * closing an editor happens either at once or posted to the display queue.
 */
package com.privavik.eclipse.code.ui.common;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

@SuppressWarnings("restriction")
public class PlatformEditorUtil {

	/**
	 * Null when no page is active or the page has no active editor.
	 */
	public static IEditorPart getActiveEditor()
	{
		IWorkbenchPage page = PlatformUIUtil.getActivePage();
		if (page == null) {
			return null;
		}
		return page.getActiveEditor();
	}
	
	public static IEditorReference[] getAllEditors()
	{
		// An empty array when there is no active page.
		IWorkbenchPage page = PlatformUIUtil.getActivePage();
		if (page == null) {
			return new IEditorReference[0];
		}
		return page.getEditorReferences();
	}
	
	public static String getEditorId(IFile theFile)
	{
		return getEditorId(theFile, true);
	}
	
	/**
	 * refDefaultTextIfNoEditor decides whether a file with no associated editor yields the default
	 * text editor id or null.
	 */
	public static String getEditorId(IFile theFile, boolean refDefaultTextIfNoEditor)
	{
		// For a missing file the registry is asked using the name and a content type guessed from
		// the name alone.
		if (!theFile.exists()) {
			// the file does not exist locally; resolve the editor from the registry by name and content type
			IEditorDescriptor descriptor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(theFile.getName(), 
					Platform.getContentTypeManager().findContentTypeFor(theFile.getName()));
			if (descriptor == null) {
				return getEditorId(theFile.getName(), refDefaultTextIfNoEditor);
			}
			return descriptor.getId();
		}
			
		// Existing files go through IDE's own default-editor resolution before falling back to a
		// name-only lookup.
		IEditorDescriptor id = IDE.getDefaultEditor(theFile);
		if (id == null) {
			//could not find the editor by file; this is expected to happen for files not saved within a project
			return getEditorId(theFile.getName(), refDefaultTextIfNoEditor); 
		} else {
			return id.getId();
		}
	}

    public static String getEditorId(String fileName){
    	return getEditorId(fileName, true);
    }
    
    public static String getEditorId(String fileName, boolean refDefaultTextIfNoEditor) {
        String result = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        IEditorRegistry editorRegistry = workbench.getEditorRegistry();
        // E.g. "notes.xyz" with no association yields "org.eclipse.ui.DefaultTextEditor", or null
        // when refDefaultTextIfNoEditor is false.
        IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(fileName);
        if (descriptor != null)
            result = descriptor.getId();
        else if (refDefaultTextIfNoEditor)		// if no editor associated, then use the default text editor
            result = "org.eclipse.ui.DefaultTextEditor";
        return result;
    }

    public static IStatus openEditor(IFile theFile, String theEditorId)
    {
        return openEditor(new FileEditorInput(theFile), theEditorId);
    }

    /**
     * Returns an OK status on success; a PartInitException becomes a logged ERROR status that
     * carries the exception. The active page is used without a null check, so an active page is
     * expected.
     */
    public static IStatus openEditor(IEditorInput theInput, String theEditorId){
        IStatus result = PlatformUtil.getOKStatus();
        try {
            IWorkbenchPage page = PlatformUIUtil.getActivePage();
            page.openEditor(theInput, theEditorId);
        } catch (PartInitException e) {
        	result = new Status(Status.ERROR, "com.privavik.eclipse.code.ui", 0, "Unable to open editor", e);
        	CodeUI.getDefault().log("Error opening " + theInput.toString(), e);
		}
        return result;
    }
    
    /**
     * Like openEditor, but returns the opened part, or null after logging when opening fails.
     */
    public static IEditorPart openEditorWithReturn(IEditorInput theInput, String theEditorId) {
        try {
            IWorkbenchPage page = PlatformUIUtil.getActivePage();
            return page.openEditor(theInput, theEditorId);
        } catch (PartInitException e) {
            CodeUI.getDefault().log("Error opening " + theInput.toString(), e);
            return null;
        }
    }
    
    public static IStatus openDefaultEditor(IFile theFile)
    {
        return openEditor(theFile, getEditorId(theFile));
    }

    /**
     * The id is chosen from the input's name only, so non-file inputs get a registry or
     * text-editor id.
     */
    public static IStatus openDefaultEditor(IEditorInput theInput)
    {
        return openEditor(theInput, getEditorId(theInput.getName()));
    }
    
    /**
     * Saves each dirty editor in every page of every window, one after another, with no progress
     * reporting.
     */
    public static void saveAllResources() {
        IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            IWorkbenchPage pages[] = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IWorkbenchPage page = pages[j];
                IEditorPart editors[] = page.getDirtyEditors();
                for (int k = 0; k < editors.length; k++) {
                    IEditorPart editor = editors[k];
                    editor.doSave(new NullProgressMonitor());
                }
            }
        }
    }
    
    public static boolean hasDirtyEditors(){
        IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            IWorkbenchPage pages[] = windows[i].getPages();
            for (int j = 0; j < pages.length; j++) {
                IWorkbenchPage page = pages[j];
                IEditorPart editors[] = page.getDirtyEditors();
                // Returns as soon as any single page has a dirty editor.
                if (editors != null && editors.length > 0) {
                	return true;
                }
            }
        }
        return false;
    }
	
	public static IFile getWorkspaceFile(File file) {
		return getWorkspaceFile(new Path(file.getAbsolutePath()));
	}
	
	/**
	 * A location can map to several workspace files; the first is returned, and null when there is
	 * none.
	 */
	public static IFile getWorkspaceFile(IPath location) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile[] files = workspace.getRoot().findFilesForLocation(location);
		if (files == null || files.length == 0) {
			return null;
		} else {
			return files[0];
		}
	}
	
    /**
     * Creates the correct editor input type based on the input file.
     */
    public static IEditorInput createEditorInput(File file)
    {
    	IFile workspaceFile = getWorkspaceFile(file);
    	if (workspaceFile != null) {
    		return new FileEditorInput(workspaceFile);
    	} else {
    		// Files outside the workspace open through a file-store input over the local file
    		// system.
    		return new FileStoreEditorInput(new LocalFile(file));
    	}
    }
    
    /**
     * returnEditorPage needs at least one slot and receives the page of the first match; with no
     * match it is left untouched and null is returned.
     */
    public static IEditorPart getEditorForInput(IEditorInput editorInput,
			IWorkbenchPage[] returnEditorPage) {
    	IEditorPart result = null;
		final IWorkbenchWindow windows[] = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
		// The labeled break ends both loops at the first page whose findEditor matches.
		outer: for (int i = 0; i < windows.length && result == null; i++) {
			final IWorkbenchPage pages[] = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart part = pages[j].findEditor(editorInput);
				if (part != null) {
					result = part;
					returnEditorPage[0] = pages[j];
					break outer;
				}
			}
		}
		return result;
	}
    
    public static IEditorReference[] getEditorReferencesForInput(IEditorInput theEditorInput){
    	List<IEditorReference> editorParts = new ArrayList<IEditorReference>();
    	IEditorPart result = null;
		final IWorkbenchWindow windows[] = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && result == null; i++) {
			final IWorkbenchPage pages[] = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				// A null editor id with MATCH_INPUT matches on the input alone, and every match
				// from every page is collected.
				IEditorReference[] refs = pages[j].findEditors(theEditorInput, null, IWorkbenchPage.MATCH_INPUT);
				editorParts.addAll(Arrays.asList(refs));
			}
		}
		return editorParts.toArray(new IEditorReference[0]);
    }
    
    /**
     * Unlike the reference lookup, this keeps only editors already created, since getEditor(false)
     * does not restore a part.
     */
    public static IEditorPart[] getAllEditorsForInput(IEditorInput theEditorInput){
    	List<IEditorPart> editorParts = new ArrayList<IEditorPart>();
    	IEditorPart result = null;
		final IWorkbenchWindow windows[] = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && result == null; i++) {
			final IWorkbenchPage pages[] = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] refs = pages[j].findEditors(theEditorInput, null, IWorkbenchPage.MATCH_INPUT);
				if (refs != null){
					for (int k=0;k<refs.length;k++) {
						IEditorPart part = refs[k].getEditor(false);
						if (part != null)
							editorParts.add(part);
					}
				}
			}
		}

		return editorParts.toArray(new IEditorPart[0]);
    }
    
    public static void checkConflictingEditor(IEditorInput input, boolean shouldCheckInput) throws PartInitException
    {
    	if (shouldCheckInput) {
    		boolean closeEditor = false;
    		try {
	    		// Inputs that are not workspace files but are file-store or storage inputs are
	    		// always refused here. Storage inputs reopen in the text editor; for file-store
	    		// inputs the user is asked first.
	    		if (!(input instanceof IFileEditorInput)
	    				&& (input instanceof FileStoreEditorInput || input instanceof IStorageEditorInput)) {
	    			// storage inputs always fall back to the text editor; file store inputs ask the user first
	    			boolean useTextEditor = input instanceof FileStoreEditorInput
	    					? MessageDialog.openQuestion(null, "Invalid Editor Input", "The editor input provided is not compatible")
	    					: true;
	    			if (useTextEditor) {
	    				PlatformUIUtil.getActiveWorkbenchWindow().getActivePage().openEditor(input, "org.eclipse.ui.DefaultTextEditor");
	    			}
	    			// Set before the throw so that the finally block posts a close of this input's
	    			// editor to the display queue.
	    			closeEditor = true;
	    			throw new PartInitException("Editor is not supported");
	    		}
    		} finally {
    			if (closeEditor) {
    				final IEditorInput finalInput = input;
    				PlatformSWTUtil.postOnDisplayQueue(new Runnable() {
						@Override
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
    	}
    	
		// Second check: find the first page holding editors for this input; with none, there is no
		// conflict.
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		IEditorReference[] references = getEditorReferencesForInput(input, page);
		if (PlatformUtil.isNullOrEmpty(references)) {
			return;
		}

    	// the input is already open in one of these editors, which conflicts with opening it again
    	for (int i=0;i<references.length;i++){
    		IEditorReference reference = references[i];
    		String id = reference.getId();
    		
    		// Only created editors whose id starts with a listed prefix or equals a listed id
    		// count as conflicts; any other open editor lets the call return normally.
    		if (reference.getEditor(false)!=null && id != null && 
    				(id.startsWith("com.privavik.") || id.startsWith("org.xmen.") || 
    				id.equals("org.eclipse.wst.xsd.ui.XSDEditor") || id.equals("org.eclipse.wst.css.core.csssource.source")
    				|| id.equals("org.eclipse.jdt.ui.CompilationUnitEditor")
    				|| id.equals("org.eclipse.ui.DefaultTextEditor"))){
    			throw new PartInitException("Conflicting editor detected with input: " + input.getName());
    		}
    	}
    }
    
    public static void checkConflictingEditor(IEditorInput theEditorInput) throws PartInitException
    {
    	checkConflictingEditor(theEditorInput, true);
    }
    
    /**
     * Stops at the first page with matches, returns those references and stores that page in
     * page[0]; returns an empty array when nothing matches.
     */
    private static IEditorReference[] getEditorReferencesForInput(IEditorInput input, IWorkbenchPage[] page)
    {
    	IEditorReference[] result = new IEditorReference[0];
    	final IWorkbenchWindow windows[] = PlatformUIUtil.getWorkbench().getWorkbenchWindows();
		outer: for (int i = 0; i < windows.length && result.length == 0; i++) {
			final IWorkbenchPage pages[] = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] editorReferences = pages[j].findEditors(input, null, IWorkbenchPage.MATCH_INPUT);
				if (editorReferences.length > 0) {
					result = editorReferences;
					page[0] = pages[j];
					break outer;
				}
			}
		}
		return result;
    }
    
    /**
     * shouldCloseAsync true posts the close to the display queue, and false closes on the calling
     * thread. Either way only the first editor found for the input is closed, without saving.
     */
    public static void closeEditorForInput(final IEditorInput theInput, boolean shouldCloseAsync) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
    			IWorkbenchPage[] page = new IWorkbenchPage[1];
				IEditorPart part = getEditorForInput(theInput, page);
				if (page[0] != null && part != null) {
					page[0].closeEditor(part, false);
				}
			}
		};
		if (shouldCloseAsync) {
			PlatformSWTUtil.postOnDisplayQueue(runnable);
		} else {
			runnable.run();
		}
    }
}
