// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the script path of a workspace
// folder: its JavaScript files, those that the inclusion patterns (when given) take and the exclusion patterns leave.
package tern.eclipse.ide.internal.core.scriptpath;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import minimatch.Minimatch;
import tern.ITernFile;
import tern.ITernProject;
import tern.TernResourcesManager;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.ITernScriptResource;
import tern.scriptpath.impl.JSFileScriptResource;

public class FolderScriptPath implements ITernScriptPath {

	private final ITernProject project;
	private final IContainer folder;
	private final String[] inclusionPatterns;
	private final String[] exclusionPatterns;
	private final String external;

	public FolderScriptPath(ITernProject project, IContainer folder, String[] inclusionPatterns, String[] exclusionPatterns,
			String external) {
		this.project = project;
		this.folder = folder;
		this.inclusionPatterns = inclusionPatterns;
		this.exclusionPatterns = exclusionPatterns;
		this.external = external;
	}

	public ScriptPathsType getType() {
		return ScriptPathsType.FOLDER;
	}

	public List<ITernScriptResource> getScriptResources() {
		final List<ITernScriptResource> resources = new ArrayList<ITernScriptResource>();
		try {
			folder.accept(resource -> {
				if (resource.getType() == IResource.FILE && TernResourcesManager.isJSFile(resource) && isTaken((IFile) resource)) {
					ITernFile file = TernResourcesManager.getTernFile(resource);
					if (file != null) {
						resources.add(new JSFileScriptResource(project, file));
					}
				}
				return true;
			});
		} catch (CoreException e) {
			// an unreadable folder has no scripts
		}
		return resources;
	}

	private boolean isTaken(IFile file) {
		String path = file.getProjectRelativePath().toString();
		if (inclusionPatterns != null && inclusionPatterns.length > 0 && !matches(inclusionPatterns, path)) {
			return false;
		}
		return exclusionPatterns == null || !matches(exclusionPatterns, path);
	}

	private static boolean matches(String[] patterns, String path) {
		for (String pattern : patterns) {
			if (new Minimatch(pattern).match(path)) {
				return true;
			}
		}
		return false;
	}

	public String getLabel() {
		return external != null ? folder.getName() + " (" + external + ")" : folder.getName();
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapterClass) {
		return adapterClass.isInstance(folder) ? folder : null;
	}
}
