// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: a workspace file read from disk.
package tern.eclipse.ide.core.resources;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import tern.ITernFile;
import tern.ITernProject;
import tern.resources.AbstractTernFile;
import tern.utils.IOUtils;

public class IDETernFile extends AbstractTernFile {

	private final IFile file;

	public IDETernFile(IFile file) {
		this.file = file;
	}

	public String getFullName(ITernProject project) {
		return file.getProjectRelativePath().toString();
	}

	public String getFileName() {
		return file.getName();
	}

	public String getFileExtension() {
		return file.getFileExtension();
	}

	public String getContents() throws IOException {
		try (InputStream in = file.getContents()) {
			return IOUtils.toString(in, file.getCharset());
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}

	public ITernFile getRelativeFile(String fileName) {
		IResource member = file.getParent().findMember(fileName);
		return member instanceof IFile ? new IDETernFile((IFile) member) : null;
	}

	public boolean isAccessible() {
		return file.isAccessible();
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter == IFile.class || adapter == IResource.class ? file : null;
	}
}
