package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.Messages;
import com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Helper utility methods for finding IEditorPart objects in the workspace.
 */
public class EditorUtil {
	/**
	 * Returns the active editor.
	 * 
	 * @return the active editor or <code>null</code> if no editor is active
	 */
	public static IEditorPart getActiveEditor() {
		// Returns null when no workbench page is active, e.g. when no workbench window is active.
		IWorkbenchPage activePage = UIUtil.getActivePage();
		if (activePage == null)
			return null;
		return activePage.getActiveEditor();
	}

	/**
	 * Returns the references of all editors open in the active workbench page.
	 * 
	 * @return an array of editor references or empty array if no editors are
	 *         open.
	 */
	public static IEditorReference[] getAllEditors() {
		IWorkbenchPage activePage = UIUtil.getActivePage();
		if (activePage == null)
			return new IEditorReference[0];
		return activePage.getEditorReferences();
	}

	/**
	 * Returns the editor ID that is associated with the specified file.
	 * 
	 * @param file the file to check.
	 * @return the editor id or <code>null</code> if not found.
	 */
	public static String getEditorId(IFile file) {
		return getEditorId(file, true);
	}

	/**
	 * Returns the editor ID that is associated with the specified file.
	 * 
	 * @param file the file to check.
	 * @param refDefaultTextIfNoEditor whether to return
	 * <i>org.eclipse.ui.DefaultTextEditor</i> if no editor is associated to the
	 *        file.
	 * @return the editor id or <code>null</code> if not found.
	 */
	public static String getEditorId(IFile file, boolean refDefaultTextIfNoEditor) {
		// A file that is not on disk is matched by name only: the name and the content type
		// guessed from it. File contents are never read here.
		if (!file.exists()) {
			IEditorDescriptor descriptor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor(file.getName(),
					Platform.getContentTypeManager().findContentTypeFor(file.getName()));
			// With no registry match, fall back to the name-only lookup, which may yield the plain
			// text editor id or null.
			if (descriptor == null)
				return getEditorId(file.getName(), refDefaultTextIfNoEditor);
			return descriptor.getId();
		} else {
			// For an existing file, IDE.getDefaultEditor can also use the file's contents and any
			// editor already chosen for it.
			IEditorDescriptor defaultEditor = IDE.getDefaultEditor(file);
			if (defaultEditor == null)
				return getEditorId(file.getName(), refDefaultTextIfNoEditor);
			else
				return defaultEditor.getId();
		}
	}

	/**
	 * Returns the editor ID that is associated with the specified file name.
	 * 
	 * @param fileName the file name to check.
	 * @return the editor id or <code>null</code> if not found.
	 */
	public static String getEditorId(String fileName) {
		return getEditorId(fileName, true);
	}

	/**
	 * Returns the editor ID that is associated with the specified fileName.
	 * 
	 * @param fileName the file name to check.
	 * @param refDefaultTextIfNoEditor whether to return
	 * <i>org.eclipse.ui.DefaultTextEditor</i> if no editor is associated to the
	 *        file.
	 * @return the editor id or <code>null</code> if not found.
	 */
	public static String getEditorId(String fileName, boolean refDefaultTextIfNoEditor) {
		String result = null;
		IWorkbench workbench = PlatformUI.getWorkbench();
		IEditorRegistry editorRegistry = workbench.getEditorRegistry();
		// Matches by file name only. Contents and content type are not considered.
		IEditorDescriptor descriptor = editorRegistry.getDefaultEditor(fileName);
		if (descriptor != null)
			result = descriptor.getId();
		else {
			// The text editor id is used only when no editor is registered for the name. Otherwise
			// null is returned.
			if (refDefaultTextIfNoEditor)
				result = "org.eclipse.ui.DefaultTextEditor";
		}
		return result;
	}

	/**
	 * Opens an editor on the given workspace resource.
	 * 
	 * @param theFile the file whose editor is to be opened.
	 * @param theEditorId the editor to use to open the file.
	 * @return status of the execution in case of error.
	 */
	public static IStatus openEditor(IFile theFile, String theEditorId) {
		return openEditor(new FileEditorInput(theFile), theEditorId);
	}

	/**
	 * Opens an editor on the given editor input.
	 * 
	 * @param theInput the input whose editor is to be opened.
	 * @param theEditorId the editor to use to open the input.
	 * @return status of the execution in case of error.
	 */
	public static IStatus openEditor(IEditorInput theInput, String theEditorId) {
		// Stays OK unless opening fails. A failure is both logged and returned as an ERROR status
		// that wraps the exception.
		IStatus result = Util.getOKStatus();
		try {
			UIUtil.getActivePage().openEditor(theInput, theEditorId);
		} catch (PartInitException e) {
			result = new Status(IStatus.ERROR, "com.privavik.eclipse.ui.common", IStatus.OK,
					Messages.EditorUtil_editor_open_exception_message, e);
			CommonUI.getDefault().log(
					"Error opening " + theInput.toString(), e);
		}
		return result;
	}

	/**
	 * Opens an editor on the given editor input and returns it.
	 * 
	 * @param theInput the input of the editor to open.
	 * @param theEditorId the editor to use to open the input.
	 * @return the opened editor or <code>null</code> if it could not be opened.
	 */
	public static IEditorPart openEditorWithReturn(IEditorInput theInput, String theEditorId) {
		try {
			return UIUtil.getActivePage().openEditor(theInput, theEditorId);
		} catch (PartInitException e) {
			CommonUI.getDefault().log(
					"Error opening " + theInput.toString(), e);
			return null;
		}
	}

	/**
	 * Opens the default editor for the given workspace resource.
	 * 
	 * @param theFile the file whose default editor is to be opened.
	 * @return status of the execution
	 */
	public static IStatus openDefaultEditor(IFile theFile) {
		return openEditor(theFile, getEditorId(theFile));
	}

	/**
	 * Opens the default editor for the given input resource.
	 * 
	 * @param theInput the input whose default editor is to be opened.
	 * @return status of the execution
	 */
	public static IStatus openDefaultEditor(IEditorInput theInput) {
		// Only the input's name decides the editor, so an unknown name opens the default text
		// editor.
		return openEditor(theInput, getEditorId(theInput.getName()));
	}

	/**
	 * Saves the content of all dirty editors.
	 */
	public static void saveAllResources() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				for (int k = 0; k < editors.length; k++) {
					IEditorPart editor = editors[k];
					// Saves without asking and with no progress reporting or cancellation. Every
					// dirty editor in every page of every window is saved.
					editor.doSave(new NullProgressMonitor());
				}
			}
		}
	}

	/**
	 * Determines if any dirty editors exist.
	 * 
	 * @return <code>true</code> if any dirty editor exists, <code>false</code>
	 *         otherwise.
	 */
	public static boolean hasDirtyEditors() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				// Stops at the first page that has any dirty editor.
				if (editors != null && editors.length > 0)
					return true;
			}
		}

		return false;
	}

	/**
	 * Returns the workspace file that matches the passed in file
	 * 
	 * @param file the file in the file system
	 * @return the workspace file or <code>null</code> if there is none
	 */
	public static IFile getWorkspaceFile(File file) {
		return getWorkspaceFile(new Path(file.getAbsolutePath()));
	}

	/**
	 * Returns the workspace file that matches the passed in location
	 * 
	 * @param location the location in the file system
	 * @return the workspace file or <code>null</code> if there is none
	 */
	public static IFile getWorkspaceFile(IPath location) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IFile[] files = workspace.getRoot().findFilesForLocation(location);
		// One location can map to several workspace files, for example through linked resources.
		// Only the first is returned.
		return (files == null || files.length == 0 ? null : files[0]);
	}

	/**
	 * Returns the editor input that matches the passed in file
	 * 
	 * @param file the file in the file system
	 * @return a workspace file input, or a file store input for files outside
	 *         the workspace
	 */
	public static IEditorInput createEditorInput(File file) {
		IFile workspaceFile = getWorkspaceFile(file);
		// Prefers a workspace input. Files outside the workspace get a file-store input over the
		// local file.
		if (workspaceFile != null)
			return new FileEditorInput(workspaceFile);
		else
			return new FileStoreEditorInput(new LocalFile(file));
	}

	/**
	 * Returns the editor that matches the specified input
	 * 
	 * @param _editorInput the input to look for
	 * @param _returnEditorPage receives the page that holds the found editor
	 * @return the editor or <code>null</code> if none is found
	 */
	public static IEditorPart getEditorForInput(IEditorInput _editorInput, IWorkbenchPage[] _returnEditorPage) {

		IEditorPart result = null;
		IWorkbenchWindow[] windows = UIUtil.getWorkbench().getWorkbenchWindows();
		// The outer loop stops once a match is found, and the inner break leaves the page loop. So
		// the first window and page in order win.
		for (int i = 0; i < windows.length && result == null; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorPart part = pages[j].findEditor(_editorInput);
				if (part != null) {
					result = part;
					// This is an out parameter. The caller must pass an array of at least one
					// element. It is written only on a match, so it stays unchanged when none is
					// found.
					_returnEditorPage[0] = pages[j];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the editor references that match the specified input
	 * 
	 * @param theEditorInput the input to look for
	 * @return the editor references from all workbench pages
	 */
	public static IEditorReference[] getEditorReferencesForInput(IEditorInput theEditorInput) {
		ArrayList editorParts = new ArrayList();
		IEditorPart result = null;
		IWorkbenchWindow[] windows = UIUtil.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && result == null; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				// MATCH_INPUT compares inputs only, so the null editor id matches any editor.
				// References from all windows and pages are collected.
				IEditorReference[] refs = pages[j].findEditors(theEditorInput, null, IWorkbenchPage.MATCH_INPUT);
				editorParts.addAll(Arrays.asList(refs));
			}
		}
		return (IEditorReference[]) editorParts.toArray(new IEditorReference[0]);
	}

	/**
	 * Returns the instantiated editors that match the specified input
	 * 
	 * @param theEditorInput the input to look for
	 * @return the editors from all workbench pages
	 */
	public static IEditorPart[] getAllEditorsForInput(IEditorInput theEditorInput) {
		ArrayList editorParts = new ArrayList();
		IEditorPart result = null;
		IWorkbenchWindow[] windows = UIUtil.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length && result == null; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] refs = pages[j].findEditors(theEditorInput, null, IWorkbenchPage.MATCH_INPUT);
				if (refs != null) {
					for (int k = 0; k < refs.length; k++) {
						IEditorReference ref = refs[k];
						// Passing false does not restore editors that have not been created yet.
						// Those are left out, so this can return fewer items than there are
						// references.
						IEditorPart part = ref.getEditor(false);
						if (part != null)
							editorParts.add(part);
					}
				}
			}
		}
		return (IEditorPart[]) editorParts.toArray(new IEditorPart[0]);
	}

	/**
	 * Checks whether the input is supported and whether a conflicting editor
	 * already has the same input open.
	 * 
	 * @param input - editor input to open
	 * @param shouldCheckInput - whether to reject inputs that are not workspace
	 * files
	 * @throws PartInitException if the input is not supported or there is a
	 * conflicting editor.
	 */
	public static void checkConflictingEditor(IEditorInput input, boolean shouldCheckInput)
			throws PartInitException {
		if (shouldCheckInput) {
			boolean closeEditor = false;
			try {
				// Workspace file inputs pass. Inputs that are neither a file store nor a storage
				// input also pass this check untouched.
				if (input instanceof IFileEditorInput) { // this is a normal file,
					// we're ok
				} else if (input instanceof FileStoreEditorInput || input instanceof IStorageEditorInput) { // ask
					// user
					// whether
					// to
					// use
					// the
					// text
					// editor
					boolean useTextEditor = input instanceof FileStoreEditorInput ? MessageDialog
							.openQuestion(
									null,
									Messages.EditorUtil_dialog_invalid_input_title,
									Messages.EditorUtil_dialog_invalid_input_message) : true;
					// Storage inputs are always reopened in the text editor without asking.
					// File-store inputs are reopened only if the user agrees.
					if (useTextEditor) {
						UIUtil.getActiveWorkbenchWindow().getActivePage().openEditor(input,
								"org.eclipse.ui.DefaultTextEditor");
					}
					// Set before the throw so that the finally block schedules the close while the
					// rejection propagates.
					closeEditor = true;
					throw new PartInitException(Messages.EditorUtil_editor_unsupported_exception_message); // reject
					// it
				}
			} finally {
				if (closeEditor) {
					final IEditorInput finalInput = input;
					// Runs later on the display queue, after the exception has left this method.
					// It closes the first editor found for the input in any page, without saving.
					SWTUtil.postOnDisplayQueue(new Runnable() {
						public void run() {
							IWorkbenchPage[] page = new IWorkbenchPage[1];
							IEditorPart part = EditorUtil.getEditorForInput(finalInput, page);
							if (page[0] != null && part != null) {
								page[0].closeEditor(part, false);
							}
						}
					});
				}
			}
		}

		IWorkbenchPage[] page = new IWorkbenchPage[1];
		// Looks only at the first page that has the input open, not at every page.
		IEditorReference[] references = getEditorReferencesForInput(input, page);

		if (Util.isNullOrEmpty(references))
			return; // input isn't open, we're ok

		// reject the input if one of the listed editors already has it open
		for (int i = 0; i < references.length; i++) {
			IEditorReference reference = references[i];
			String id = reference.getId();

			// Editors that are not instantiated, or have no id, are never treated as conflicts.
			if (reference.getEditor(false) == null || id == null)
				continue;

			if (id.startsWith("com.privavik.") || id.startsWith("org.xmen.")
					|| id.equals("org.eclipse.wst.xsd.ui.XSDEditor")
					|| id.equals("org.eclipse.wst.css.core.csssource.source")
					|| id.equals("org.eclipse.jdt.ui.CompilationUnitEditor")
					|| id.equals("org.eclipse.ui.DefaultTextEditor"))
				throw new PartInitException(MessageFormat
						.format(
								Messages.EditorUtil_editor_conflicting_exception_message,
								new Object[] { input.getName() }));
		}
	}

	/**
	 * Checks whether the input is supported and whether a conflicting editor
	 * already has the same input open.
	 * 
	 * @param theEditorInput - editor input to open
	 * @throws PartInitException if the input is not supported or there is a
	 * conflicting editor.
	 */
	public static void checkConflictingEditor(IEditorInput theEditorInput) throws PartInitException {
		checkConflictingEditor(theEditorInput, true);
	}

	/**
	 * Returns the editor references of the first page that has the specified
	 * input open
	 * 
	 * @param input the input to look for
	 * @param page receives the page that holds the references
	 * @return the editor references or an empty array
	 */
	private static IEditorReference[] getEditorReferencesForInput(IEditorInput input,
			IWorkbenchPage[] page) {
		IEditorReference[] result = new IEditorReference[0];
		IWorkbenchWindow[] windows = UIUtil.getWorkbench().getWorkbenchWindows();
		// Ends at the first page with any match. Its references are returned and that page is
		// stored in page[0].
		for (int i = 0; i < windows.length && result.length == 0; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] references = pages[j].findEditors(input, null,
						IWorkbenchPage.MATCH_INPUT);
				if (references.length > 0) {
					result = references;
					page[0] = pages[j];
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Closes the editor for the given input
	 * 
	 * @param theInput the input whose editor is to be closed
	 * @param shouldCloseAsync whether to close it later on the display thread
	 */
	public static void closeEditorForInput(final IEditorInput theInput,
			boolean shouldCloseAsync) {
		Runnable runnable = new Runnable() {
			public void run() {
				IWorkbenchPage[] page = new IWorkbenchPage[1];
				IEditorPart part = EditorUtil.getEditorForInput(theInput, page);
				if (page[0] != null && part != null) {
					// Passing false closes the editor without saving its changes.
					page[0].closeEditor(part, false);
				}
			}
		};

		// In the asynchronous case the lookup also runs later, so it sees the editors open at that
		// time.
		if (shouldCloseAsync)
			SWTUtil.postOnDisplayQueue(runnable);
		else
			runnable.run();
	}

	/**
	 * Returns content type of a given editor input
	 * 
	 * @param editorInput the input to check
	 * @return the content type or <code>null</code> if unknown
	 */
	public static IContentType getContentType(IEditorInput editorInput) {
		try {
			IFile file = editorInput.getAdapter(IFile.class);
			IContentType type = null;
			if (file != null) {
				// Throws CoreException when the description cannot be read. That case is logged
				// and the method returns null.
				IContentDescription contentDescription = file.getContentDescription();
				if (contentDescription != null) {
					type = contentDescription.getContentType();
				}
			}
			// A temporary input's own content type overrides any type found through the IFile
			// adapter.
			if (editorInput instanceof TemporaryFileEditorInput) {
				type = ((TemporaryFileEditorInput) editorInput).getContentType();
			}
			// For temporary inputs the path is null, because unnamed files are ignored by default.
			// So file-system detection never applies to them.
			IPath path = getEditorInputPath(editorInput);
			// Reading from the file system is the last resort, used only when no type has been
			// found yet.
			if (type == null && path != null)
				type = getContentType(path);
			return type;
		} catch (CoreException e) {
			CommonUI.getDefault().log(e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Determines the content-type of the given resource.
	 * 
	 * @param resource the path in the local file system
	 * @return the content type or <code>null</code> if unknown
	 */
	public static IContentType getContentType(IPath resource) {
		IFileStore store = EFS.getLocalFileSystem().getStore(resource);
		return getContentType(store);
	}

	public static IContentType getContentType(IFileStore fileStore) {
		// can't do much without this
		if (fileStore == null)
			return null;
		InputStream stream = null;
		try {
			// Opens with no options and no monitor. The stream contents and the file name together
			// decide the type.
			stream = fileStore.openInputStream(0, null);
			return Platform.getContentTypeManager().findContentTypeFor(stream, fileStore.getName());
		} catch (IOException x) {
			EditorsPlugin.log(x);
		} catch (CoreException x) {
			// A missing file is an expected case and is not logged. Every failure yields null.
			if (!(x.getStatus().getException() instanceof FileNotFoundException))
				EditorsPlugin.log(x);
		} finally {
			try {
				// The stream is closed on every path, including after an exception.
				if (stream != null)
					stream.close();
			} catch (IOException x) {
				EditorsPlugin.log(x);
			}
		}
		return null;
	}

	/**
	 * Returns the file's path in the file system if it's known for a given input
	 * Unnamed files are ignored. It may need to be changed if there exists a
	 * way to differentiate between unsaved files and for instance external
	 * .html file that's not in the workspace
	 * 
	 * @param input
	 * @return IPath or null
	 */
	public static IPath getEditorInputPath(IEditorInput input) {
		return getEditorInputPath(input, true);
	}

	/**
	 * Returns the file's path in the file system if it's known for a given input
	 * 
	 * @param input
	 * @param ignoreUnnamedFiles - if true, this method will return null for
	 * unnamed files
	 * @return IPath or null
	 */
	public static IPath getEditorInputPath(IEditorInput input, boolean ignoreUnnamedFiles) {
		// Temporary inputs stand for unnamed files and have no path on disk.
		if (ignoreUnnamedFiles && input instanceof TemporaryFileEditorInput)
			return null;
		if (input instanceof IPathEditorInput) {
			return ((IPathEditorInput) input).getPath();
		} else {
			// Inputs that do not implement IPathEditorInput may still provide one through
			// adaptation.
			IPathEditorInput pathEditorInput = input
					.getAdapter(IPathEditorInput.class);
			if (pathEditorInput != null)
				return pathEditorInput.getPath();
		}
		return null;
	}

}
