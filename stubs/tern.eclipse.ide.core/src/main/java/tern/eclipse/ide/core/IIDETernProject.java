// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the Tern project of a workspace project.
package tern.eclipse.ide.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import tern.ITernProject;

public interface IIDETernProject extends ITernProject {

	IProject getProject();

	/** The modules that the project itself holds (its own Tern plug-ins); none in this stand-in. */
	default java.util.List<tern.server.ITernModule> getProjectModules() {
		return java.util.Collections.emptyList();
	}

	/** Whether the resource is a file of this project that the context accepts. */
	boolean isInScope(IResource resource, IScopeContext context);

	/** An editable copy of the project's settings; null for a project that keeps none. */
	default IWorkingCopy getWorkingCopy() {
		return null;
	}
}
