// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.util;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.model.IModuleFile;

/** A module file backed by a file of the file system. */
public class ModuleFile implements IModuleFile {
	private final File file;
	private final String name;
	private final IPath path;

	public ModuleFile(File file, String name, IPath path) {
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

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == File.class ? (T) file : null;
	}

	public String toString() {
		return path.append(name).toString();
	}
}
