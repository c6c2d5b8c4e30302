// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.resources;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * A dependent-module entry: "module:/resource/<project>/<name>" names a project's component,
 * "module:/classpath/lib/<workspace path>" an archive in the workspace.
 */
public class VirtualReference implements IVirtualReference {
	public static final String RESOURCE_PREFIX = "module:/resource/";
	public static final String ARCHIVE_PREFIX = "module:/classpath/lib/";
	private static final String ARCHIVE_FACTORY = "org.eclipse.jst.j2ee.componentcore.J2EEModuleVirtualArchiveComponent";

	private final IVirtualComponent enclosing;
	private final String handle;
	private final String archiveName;
	private final String deployPath;
	private final String dependencyType;

	public VirtualReference(IVirtualComponent enclosing, String handle, String archiveName, String deployPath,
			String dependencyType) {
		this.enclosing = enclosing;
		this.handle = handle;
		this.archiveName = archiveName;
		this.deployPath = deployPath == null || deployPath.length() == 0 ? "/" : deployPath;
		this.dependencyType = dependencyType;
	}

	public String getHandle() {
		return handle;
	}

	public IVirtualComponent getEnclosingComponent() {
		return enclosing;
	}

	public IVirtualComponent getReferencedComponent() {
		if (handle.startsWith(RESOURCE_PREFIX)) {
			String name = handle.substring(RESOURCE_PREFIX.length());
			int slash = name.indexOf('/');
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(slash < 0 ? name : name.substring(0, slash));
			return ComponentCore.createComponent(project);
		}
		if (handle.startsWith(ARCHIVE_PREFIX)) {
			try {
				return (IVirtualComponent) Class.forName(ARCHIVE_FACTORY)
						.getMethod("create", IProject.class, String.class)
						.invoke(null, enclosing.getProject(), handle.substring(ARCHIVE_PREFIX.length()));
			} catch (ReflectiveOperationException | LinkageError e) {
				return null;
			}
		}
		return null;
	}

	public String getArchiveName() {
		return archiveName;
	}

	public IPath getRuntimePath() {
		return new Path(deployPath);
	}

	public String getDependencyType() {
		return dependencyType;
	}
}
