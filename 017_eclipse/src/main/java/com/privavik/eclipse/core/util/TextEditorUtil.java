/*
 * Saves a text editor's document to a file chosen in a native save dialog, then points the editor
 * at that file. saveAsExternalFile builds the target path, adds a missing extension, confirms an
 * overwrite, and picks an editor input. getWorkspaceFile maps the chosen location back to a
 * workspace file, so a path inside the workspace gets a FileEditorInput instead of a file-store
 * input. Cancellation and failure are reported by setting the caller's progress monitor to
 * canceled.
 */
package com.privavik.eclipse.core.util;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.texteditor.NLSUtility;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class TextEditorUtil {

	/**
	 * Saves the contents of the given editor to another file.
	 * 
	 * @param progressMonitor
	 *            the progress monitor for communicating progress and
	 *            cancellation requests
	 */
	public static void saveAsExternalFile(
			TextEditor editor, IEditorInput input, IProgressMonitor progressMonitor) {
		String MY_DOCUMENTS_GUID = "::{450D8FBA-AD25-11D0-98A8-0800361B1103}";
		final Shell shell = editor.getSite().getShell();
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		// Sets a boolean flag in the editors preference store, under a key built from the editor
		// site id. It is set before the dialog opens, and this method never clears it.
		String key= editor.getEditorSite().getId() + ".internal.delegateSaveAs";
		store.setValue(key, true);
		IDocumentProvider provider = editor.getDocumentProvider();
		
		FileDialog dialog= new FileDialog(shell, SWT.SAVE);
		// The input must be a FileStoreEditorInput; its name fills the dialog's file name.
		dialog.setFileName(((FileStoreEditorInput)input).getName());
		dialog.setFilterPath(MY_DOCUMENTS_GUID);
		String path= dialog.open();

		// A null path means the dialog was dismissed, so the monitor is marked canceled and
		// nothing is written.
		if (path == null) {
			if (progressMonitor != null)
				progressMonitor.setCanceled(true);

			return;
		}
		
		// If the input has a content type, the path gets a valid extension. With extensions
		// {"txt","log"}, "notes" becomes "notes.txt", while "notes.LOG" matches case-insensitively
		// and stays as it is.
		IContentType ct = EditorUtil.getContentType(input);
		if (ct != null) {
			boolean hasExtension = false;
			String[] validExtensions = ct.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
			for (int i = 0; i < validExtensions.length; i++) {
				String ext = validExtensions[i];
				if (path.toLowerCase().endsWith(ext.toLowerCase())) {
					hasExtension = true;
					break;
				}
			}
			if (!hasExtension && validExtensions.length > 0) {
				path += "." + validExtensions[0];
			}
		}
		
		// Check whether file exists and if so, confirm overwrite
		final File externalFile= new File(path);
		if (externalFile.exists()) {
			MessageDialog overwriteDialog= new MessageDialog(shell,
					Messages.AbstractDecoratedTextEditor_saveAs_overwrite_title,
					null,
					NLSUtility.format(Messages.AbstractDecoratedTextEditor_saveAs_overwrite_message, path),
					MessageDialog.WARNING,
					new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
					1);
			// "No" (index 1) is the default button. Only "Yes" (index 0, equal to Window.OK) lets
			// the save go ahead.
			if (overwriteDialog.open() != Window.OK) {
				if (progressMonitor != null)
					progressMonitor.setCanceled(true);
				return;
			}
		}

		IFileStore fileStore = EFS.getLocalFileSystem().getStore(externalFile.toURI());
		IFile file = getWorkspaceFile(fileStore);
		IEditorInput savedInput;
		// A workspace match gets a FileEditorInput; any other path gets a
		// CustomFileStoreEditorInput.
		if (file != null) {
			savedInput = new FileEditorInput(file);
		}
		else {
			savedInput = new CustomFileStoreEditorInput(fileStore);
		}
		
		if (provider == null) {
			// nothing to save without a document provider
			return;
		}
		
		boolean success= false;
		try {
			// The document is read from the original input and written to the new one, with
			// overwrite set to true. aboutToChange and changed bracket the save.
			provider.aboutToChange(savedInput);
			IDocument doc2Save = provider.getDocument(input);
			provider.saveDocument(progressMonitor, savedInput, doc2Save, true);
			success= true;
		} catch (CoreException x) {
			IStatus status= x.getStatus();
			// A cancel-severity status is treated as a silent cancel; any other failure shows an
			// error dialog.
			if (status == null || status.getSeverity() != IStatus.CANCEL) {
				String title= Messages.AbstractDecoratedTextEditor_error_saveAs_title;
				String msg= NLSUtility.format(Messages.AbstractDecoratedTextEditor_error_saveAs_message, x.getMessage());
				MessageDialog.openError(shell, title, msg);
			}
		} finally {
			// changed runs even when the save failed, but the editor switches to the new input
			// only on success.
			provider.changed(savedInput);
			if (success)
				editor.setInput(savedInput);
		}

		if (progressMonitor != null)
			progressMonitor.setCanceled(!success);
	}

	/**
	 * Checks if there is a workspace file for the {@link IFileStore}.
	 * @param fileStore to check if a workspace file exists for it
	 * @return an {@link IFile} or <code>null</code> if no workspace file exists.
	 */
	private static IFile getWorkspaceFile(IFileStore fileStore) {
		IFile file = null;
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Only one exact match counts. No matches, or several (such as the same location reached
		// through more than one resource), yield null.
		IFile[] files = root.findFilesForLocation(new Path(fileStore.toURI().getPath()));
		if (files != null && files.length == 1) {
			file = files[0];
		}
		return file;
	}

}
