// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.componentcore;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;

/** A module archive (a jar, war or rar in the workspace) that a component references. */
public class J2EEModuleVirtualArchiveComponent extends VirtualComponent {
	private final IPath archivePath;

	public J2EEModuleVirtualArchiveComponent(IProject referencingProject, IPath archivePath) {
		super(referencingProject);
		this.archivePath = archivePath;
	}

	/** The component core calls this for a "module:/classpath/lib/<workspace path>" reference. */
	public static J2EEModuleVirtualArchiveComponent create(IProject referencingProject, String workspacePath) {
		return new J2EEModuleVirtualArchiveComponent(referencingProject, new Path(workspacePath));
	}

	public String getName() {
		return archivePath.lastSegment();
	}

	public boolean isBinary() {
		return true;
	}

	public IPath getArchivePath() {
		return archivePath;
	}

	/** A File adapter gives the archive on disk (null when it is not in the workspace). */
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == File.class) {
			IFile file = archivePath.segmentCount() > 1 ? ResourcesPlugin.getWorkspace().getRoot().getFile(archivePath) : null;
			return file == null || file.getLocation() == null ? null : (T) file.getLocation().toFile();
		}
		return super.getAdapter(adapter);
	}
}
