package com.privavik.eclipse.codetogether.idetoide.filesystem;

import com.privavik.eclipse.codetogether.utils.Exceptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * A file or folder of the joined session's project that lives only in this IDE: the project's
 * .project file and its .settings folder, which the workspace writes for the local project and
 * which are not sent to the host. A store exists once it is written or made (mkdir); .settings
 * always exists as a folder.
 */
public class InMemoryFileStore extends FileStore {

	private static final String SETTINGS = ".settings"; //$NON-NLS-1$

	private final ClFileSystemClient client;
	private final URI uri;
	private final IPath path;
	private byte[] content;
	private boolean directory;
	private long lastModified = System.currentTimeMillis();
	private final Set<String> children = new TreeSet<>();

	public InMemoryFileStore(ClFileSystemClient client, URI uri) {
		this.client = client;
		this.uri = uri;
		this.path = new Path(uri.getPath());
		this.directory = SETTINGS.equals(path.lastSegment());
	}

	private boolean exists() {
		return directory || content != null;
	}

	@Override
	public synchronized String[] childNames(int options, IProgressMonitor monitor) {
		return children.toArray(new String[children.size()]);
	}

	@Override
	public synchronized IFileInfo fetchInfo(int options, IProgressMonitor monitor) {
		FileInfo info = new FileInfo(getName());
		info.setExists(exists());
		info.setDirectory(directory);
		info.setLength(content == null ? 0 : content.length);
		info.setLastModified(lastModified);
		return info;
	}

	@Override
	public synchronized void putInfo(IFileInfo info, int options, IProgressMonitor monitor) {
		if ((options & EFS.SET_LAST_MODIFIED) != 0) {
			lastModified = info.getLastModified();
		}
	}

	@Override
	public IFileStore getChild(String name) {
		return store(path.append(name));
	}

	@Override
	public String getName() {
		return path.lastSegment() == null ? "" : path.lastSegment(); //$NON-NLS-1$
	}

	@Override
	public IFileStore getParent() {
		IPath parent = path.removeLastSegments(1);
		return parent.isRoot() ? null : store(parent);
	}

	private IFileStore store(IPath target) {
		try {
			return client.getFileStore(new URI(uri.getScheme(), null, target.toString(), null));
		} catch (Exception e) {
			Exceptions.sneakyThrow(e);
			return null;
		}
	}

	@Override
	public IFileSystem getFileSystem() {
		return ClFileSystem.INSTANCE;
	}

	@Override
	public synchronized IFileStore mkdir(int options, IProgressMonitor monitor) {
		directory = true;
		added();
		return this;
	}

	@Override
	public synchronized void delete(int options, IProgressMonitor monitor) {
		content = null;
		directory = SETTINGS.equals(path.lastSegment());
		children.clear();
		IFileStore parent = getParent();
		if (parent instanceof InMemoryFileStore) {
			((InMemoryFileStore) parent).childRemoved(getName());
		}
	}

	@Override
	public synchronized InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
		if (content == null) {
			throw new CoreException(Status.error(uri + " does not exist", new FileNotFoundException(uri.toString()))); //$NON-NLS-1$
		}
		return new ByteArrayInputStream(content);
	}

	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) {
		boolean append = (options & EFS.APPEND) != 0;
		return new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				super.close();
				synchronized (InMemoryFileStore.this) {
					byte[] written = toByteArray();
					if (append && content != null) {
						byte[] joined = new byte[content.length + written.length];
						System.arraycopy(content, 0, joined, 0, content.length);
						System.arraycopy(written, 0, joined, content.length, written.length);
						written = joined;
					}
					content = written;
					lastModified = System.currentTimeMillis();
					added();
				}
			}
		};
	}

	private void added() {
		IFileStore parent = getParent();
		if (parent instanceof InMemoryFileStore) {
			((InMemoryFileStore) parent).childAdded(getName());
		}
	}

	private synchronized void childAdded(String name) {
		children.add(name);
	}

	private synchronized void childRemoved(String name) {
		children.remove(name);
	}

	@Override
	public URI toURI() {
		return uri;
	}
}
