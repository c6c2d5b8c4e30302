/*
 * Wraps a file store as an editor input that reports itself as existing, with no persistable form
 * or image, and named by a given base name plus the store's file extension. Each instance takes a
 * sequence number from a shared static counter when it is built. Equality between two such inputs
 * compares only that number, so two inputs on the same file stay distinct. The path it reports can
 * be switched between the store's real path and a path under the user's home directory with
 * hideRealPath and showRealPath.
 */
package com.privavik.eclipse.core.ui.editors;

import com.privavik.eclipse.core.util.EditorUtil;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ide.FileStoreEditorInput;

public final class TemporaryFileEditorInput extends FileStoreEditorInput {

	/**
	 * Next number to hand out; it starts at 1, so the first input gets 1 and the second gets 2.
	 */
	private static long count = 1;
	private long instanceCount = 1;

	private final String fileName;
	private boolean hidePath;
	private IPath fPath;

	public TemporaryFileEditorInput(IFileStore store, String fileName) {
		super(store);
		this.fileName = fileName;
		this.instanceCount = count;
		count = count + 1;
	}

	public long getInstanceCount() {
		return instanceCount;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return super.getAdapter(adapter);
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// For base name "Untitled" and a store path ending in "a.txt", the name is "Untitled.txt".
		return fileName + '.' + basicGetPath().getFileExtension();
	}

	public IPath getPath() {
		if (!hidePath) {
			return basicGetPath();
		}
		// Hide the real path: report the name under the user's home directory instead
		String property = System.getProperty("user.home");
		return new Path(property).append(getName());
	}

	public static IPath getPath(Object element) {
		if (element instanceof FileStoreEditorInput) {
			return new Path(
					((FileStoreEditorInput) element).getURI().getPath());
		} else {
			return null;
		}
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof TemporaryFileEditorInput) {
			TemporaryFileEditorInput tempInput = (TemporaryFileEditorInput) o;

			if (tempInput.instanceCount == instanceCount) {
				return true;
			} else {
				return false;
			}
		} else if (o instanceof FileStoreEditorInput) {
			return super.equals(o);
		} else {
			return false;
		}
	}

	public IContentType getContentType() {
		return EditorUtil.getContentType(basicGetPath());
	}

	public void hideRealPath() {
		this.hidePath = true;
	}

	public void showRealPath() {
		this.hidePath = false;
	}

	/**
	 * The path is parsed from the URI on the first call and cached, so later calls return the same
	 * object.
	 */
	public IPath basicGetPath() {
		if (fPath == null) {
			fPath = new Path(getURI().getPath());
		}
		return fPath;
	}

	public IFileStore getFileStore() {
		IFileStore store = null;
		try {
			// A CoreException is swallowed, so callers get null when EFS cannot resolve the URI.
			store = EFS.getStore(getURI());
		} catch (CoreException e) {
		}

		return store;
	}

}
