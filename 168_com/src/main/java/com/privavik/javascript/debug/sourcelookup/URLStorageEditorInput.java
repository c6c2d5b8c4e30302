package com.privavik.javascript.debug.sourcelookup;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input of a script that lives at a URL outside the workspace (e.g. a page's script served
 * by a web server): its contents are read from the URL, and breakpoints set in it are keyed by the
 * URL.
 */
public class URLStorageEditorInput extends PlatformObject implements IStorageEditorInput {
	private final URL url;

	public URLStorageEditorInput(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	public IStorage getStorage() throws CoreException {
		return new URLStorage();
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/** The last segment of the URL's path. */
	public String getName() {
		String path = url.getPath();
		int slash = path.lastIndexOf('/');
		return slash >= 0 && slash < path.length() - 1 ? path.substring(slash + 1) : url.toExternalForm();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return url.toExternalForm();
	}

	public boolean equals(Object obj) {
		return obj instanceof URLStorageEditorInput && url.toExternalForm().equals(((URLStorageEditorInput) obj).url.toExternalForm());
	}

	public int hashCode() {
		return url.toExternalForm().hashCode();
	}

	private class URLStorage extends PlatformObject implements IStorage {
		public InputStream getContents() throws CoreException {
			try {
				return url.openStream();
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.privavik.javascript.debug", 101, //$NON-NLS-1$
						"Could not read " + url.toExternalForm(), e)); //$NON-NLS-1$
			}
		}

		public IPath getFullPath() {
			return new Path(url.getPath());
		}

		public String getName() {
			return URLStorageEditorInput.this.getName();
		}

		public boolean isReadOnly() {
			return true;
		}
	}
}
