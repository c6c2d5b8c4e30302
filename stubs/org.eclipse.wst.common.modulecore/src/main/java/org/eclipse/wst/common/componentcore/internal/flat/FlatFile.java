// Stand-in for WTP's org.eclipse.wst.common.modulecore (served by no registry): a workspace file of a module laid out for publishing; it adapts to the workspace file, its java.io.File and its contents.
package org.eclipse.wst.common.componentcore.internal.flat;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class FlatFile implements IFlatFile {
	private final IFile file;
	private final String name;
	private final IPath path;

	public FlatFile(IFile file, String name, IPath path) {
		this.file = file;
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public IPath getModuleRelativePath() {
		return path;
	}

	public long getModificationStamp() {
		return file.getModificationStamp();
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (IFile.class.equals(adapter))
			return adapter.cast(file);
		if (File.class.equals(adapter))
			return file.getLocation() == null ? null : adapter.cast(file.getLocation().toFile());
		if (InputStream.class.equals(adapter)) {
			try {
				return adapter.cast(file.getContents());
			} catch (CoreException e) {
				return null;
			}
		}
		return null;
	}
}
