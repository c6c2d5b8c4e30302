// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.ModuleCoreNature;

/**
 * A read or write session on a project's component file.
 */
public class StructureEdit {
	private final ComponentFile file;
	private final boolean forWrite;

	private StructureEdit(ComponentFile file, boolean forWrite) {
		this.file = file;
		this.forWrite = forWrite;
	}

	private static StructureEdit open(IProject project, boolean forWrite) {
		if (!ModuleCoreNature.isFlexibleProject(project)) {
			return null;
		}
		ComponentFile file = ComponentFile.read(project);
		return file == null ? null : new StructureEdit(file, forWrite);
	}

	public static StructureEdit getStructureEditForRead(IProject project) {
		return open(project, false);
	}

	public static StructureEdit getStructureEditForWrite(IProject project) {
		return open(project, true);
	}

	/**
	 * Null when the file holds no wb-module.
	 */
	public WorkbenchComponent getComponent() {
		return file.getModule() == null ? null : new WorkbenchComponent(file, file.getModule());
	}

	public void saveIfNecessary(IProgressMonitor monitor) {
		if (forWrite) {
			try {
				file.save(monitor);
			} catch (CoreException e) {
				throw new IllegalStateException(e.getStatus().getMessage(), e);
			}
		}
	}

	public void dispose() {
	}
}
