// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: a workspace file whose text comes from an open document.
package tern.eclipse.ide.core.resources;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;

import tern.ITernFile;
import tern.ITernProject;
import tern.resources.AbstractTernFile;

public class TernDocumentFile extends AbstractTernFile {

	private final IFile file;
	private final IDocument document;

	public TernDocumentFile(IFile file, IDocument document) {
		this.file = file;
		this.document = document;
	}

	/** The path in the project, e.g. "js/app.js". */
	public String getFullName(ITernProject project) {
		return file.getProjectRelativePath().toString();
	}

	public String getFileName() {
		return file.getName();
	}

	public String getFileExtension() {
		return file.getFileExtension();
	}

	public String getContents() {
		return document.get();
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
		if (adapter == IDocument.class) {
			return document;
		}
		if (adapter == IFile.class || adapter == IResource.class) {
			return file;
		}
		return null;
	}
}
