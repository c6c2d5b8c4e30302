// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the resources manager
// delegate of the workspace: a project with the Tern nature has a Tern project (loaded from its .tern-project once),
// whose files are synchronized through the IDE's uploader.
package tern.eclipse.ide.internal.core.resources;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import tern.ITernFileSynchronizer;
import tern.ITernProject;
import tern.ITernResourcesManagerDelegate;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.resources.TernFileSynchronizer;
import tern.resources.TernProject;

public class IDEResourcesManager implements ITernResourcesManagerDelegate {

	private static final Map<IProject, IDETernProject> PROJECTS = new HashMap<IProject, IDETernProject>();

	public ITernProject getTernProject(Object obj, boolean force) throws IOException {
		if (!(obj instanceof IProject) || (!force && !TernCorePlugin.hasTernNature((IProject) obj))) {
			return null;
		}
		try {
			return getIDETernProject((IProject) obj, force);
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** The Tern project of a workspace project, loaded from its .tern-project once (again when reload is set). */
	public static IDETernProject getIDETernProject(IProject project, boolean reload) throws CoreException {
		synchronized (PROJECTS) {
			IDETernProject ternProject = PROJECTS.get(project);
			if (ternProject == null || reload) {
				ternProject = new IDETernProject(project);
				ternProject.loadSettings();
				PROJECTS.put(project, ternProject);
			}
			return ternProject;
		}
	}

	protected boolean isJSFile(org.eclipse.core.resources.IFile file) {
		return tern.TernResourcesManager.isJSFile(file);
	}

	protected boolean isHTMLFile(org.eclipse.core.resources.IFile file) {
		return tern.TernResourcesManager.isHTMLFile(file);
	}

	@Override
	public tern.ITernFile getTernFile(Object fileObject) {
		return fileObject instanceof org.eclipse.core.resources.IFile
				? new tern.eclipse.ide.core.resources.IDETernFile((org.eclipse.core.resources.IFile) fileObject) : null;
	}

	@Override
	public String getFileExtension(Object fileObject) {
		return fileObject instanceof org.eclipse.core.resources.IResource
				? ((org.eclipse.core.resources.IResource) fileObject).getFileExtension() : null;
	}

	public ITernFileSynchronizer createTernFileSynchronizer(ITernProject project) {
		return new TernFileSynchronizer(new IDETernFileUploader((TernProject) project));
	}
}
