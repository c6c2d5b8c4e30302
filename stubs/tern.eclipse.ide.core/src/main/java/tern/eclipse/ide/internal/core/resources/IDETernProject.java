// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the Tern project of a workspace project (its settings in the project's .tern-project).
package tern.eclipse.ide.internal.core.resources;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import tern.ITernFile;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.IScopeContext;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.core.resources.IDETernFile;
import tern.resources.TernProject;

public class IDETernProject extends TernProject implements IIDETernProject {
	private static final long serialVersionUID = 1L;

	private final IProject project;

	public IDETernProject(IProject project) {
		super(project.getLocation().toFile());
		this.project = project;
	}

	public void loadSettings() throws CoreException {
		try {
			load();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, TernCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	public IProject getProject() {
		return project;
	}

	public boolean isInScope(IResource resource, IScopeContext context) {
		return resource.getType() == IResource.FILE && project.equals(resource.getProject())
				&& (context == null || context.isAccepted(resource.getFileExtension()));
	}

	@Override
	public ITernFile getFile(Object fileObject) {
		if (fileObject instanceof IFile) {
			return new IDETernFile((IFile) fileObject);
		}
		if (fileObject instanceof String) {
			IResource member = project.findMember((String) fileObject);
			if (member instanceof IFile) {
				return new IDETernFile((IFile) member);
			}
		}
		return super.getFile(fileObject);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IProject.class || adapter == IResource.class) {
			return project;
		}
		return super.getAdapter(adapter);
	}
}
