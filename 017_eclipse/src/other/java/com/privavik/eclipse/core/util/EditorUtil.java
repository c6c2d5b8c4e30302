/*
 * Finds the content type of an editor input: first from the workspace file's content description,
 * replaced by a TemporaryFileEditorInput's own type, and otherwise guessed by reading the file at
 * the input's local path. getEditorInputPath supplies that path, and the IPath and IFileStore
 * overloads open the file for the platform's content-type manager. Failures are logged and yield
 * null.
 */
package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.ui.editors.TemporaryFileEditorInput;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

public class EditorUtil extends PlatformEditorUtil {

    public static IContentType getContentType(IEditorInput editorInput) {
        try {
            IFile file = (IFile) editorInput.getAdapter(IFile.class);
            IContentType type = null;
            if (file != null) {
                IContentDescription contentDescription = file.getContentDescription();
                if (contentDescription != null)
                    type = contentDescription.getContentType();
            }
            // A temporary input's own type wins even over a type found above, and
            // getEditorInputPath returns null for it, so the path guess is skipped.
            if (editorInput instanceof TemporaryFileEditorInput)
            	type = ((TemporaryFileEditorInput)editorInput).getContentType();
			IPath path = getEditorInputPath (editorInput);
            if (type == null  && path != null)
            	type = getContentType (path);
            return type;
        } catch (CoreException e) {
            CommonUI.getDefault().log(e.getLocalizedMessage(), e);
            return null;
        }
    }

    public static IContentType getContentType(IPath resource) {
		// The path is read as a local file-system path, not a workspace path.
		IFileStore store = EFS.getLocalFileSystem().getStore(resource);
        return getContentType(store);
    }
    
    public static IContentType getContentType(IFileStore fileStore) {

    	if (fileStore == null)
    		return null;

		// guess the content type based on the file name and content
		InputStream stream = null;
		try {
			stream = fileStore.openInputStream(EFS.NONE, null);
			// The manager guesses from both the file name and the bytes read from the stream, and
			// returns null when nothing matches.
			return Platform.getContentTypeManager().findContentTypeFor(stream, fileStore.getName());
		} catch (IOException x) {
			EditorsPlugin.log(x);
			return null;
		} catch (CoreException x) {
			// a missing file is not logged
			if (!(x.getStatus().getException() instanceof FileNotFoundException))
				EditorsPlugin.log(x);
			return null;
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (IOException x) {
				EditorsPlugin.log(x);
			}
		}
    }
    
	public static IPath getEditorInputPath (IEditorInput input) {
		return getEditorInputPath (input, true);
	}

	/**
	 * With ignoreUnnamedFiles true, temporary inputs get no path even if they could supply one.
	 */
	public static IPath getEditorInputPath (IEditorInput input, boolean ignoreUnnamedFiles) {
    	if (ignoreUnnamedFiles && input instanceof TemporaryFileEditorInput)
    		return null;
        if (input instanceof IPathEditorInput)
            return ((IPathEditorInput) input).getPath();
        // Inputs that are not IPathEditorInput may still adapt to one.
        IPathEditorInput pathEditorInput = (IPathEditorInput) input.getAdapter(IPathEditorInput.class);
        if (pathEditorInput != null)
            return pathEditorInput.getPath();
        return null;
	}
}
