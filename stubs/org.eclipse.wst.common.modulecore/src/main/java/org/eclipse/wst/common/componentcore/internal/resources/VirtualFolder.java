// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.resources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualResource;
import org.w3c.dom.Element;

/**
 * A folder of the deployed module: its runtime path is mapped to project folders by the
 * wb-resource entries (deploy-path to source-path) of the component file.
 */
public class VirtualFolder implements IVirtualFolder {
	private final IVirtualComponent component;
	private final IPath runtimePath;

	public VirtualFolder(IVirtualComponent component, IPath runtimePath) {
		this.component = component;
		this.runtimePath = runtimePath.makeAbsolute();
	}

	/**
	 * The project resources that the runtime path maps to, the first mapping first.
	 */
	static List<IResource> map(IVirtualComponent component, IPath runtimePath, boolean file) {
		List<IResource> result = new ArrayList<IResource>();
		IProject project = component.getProject();
		ComponentFile cf = ComponentFile.read(project);
		if (cf == null) {
			return result;
		}
		for (Element e : cf.children("wb-resource")) {
			IPath deploy = new Path(e.getAttribute("deploy-path")).makeAbsolute();
			IPath source = new Path(e.getAttribute("source-path"));
			if (deploy.isPrefixOf(runtimePath)) {
				IPath rel = source.append(runtimePath.removeFirstSegments(deploy.segmentCount()));
				if (rel.segmentCount() == 0) {
					result.add(project);
				} else {
					result.add(file ? project.getFile(rel) : project.getFolder(rel));
				}
			}
		}
		return result;
	}

	public int getType() {
		return FOLDER;
	}

	public String getName() {
		return runtimePath.segmentCount() == 0 ? component.getName() : runtimePath.lastSegment();
	}

	public IPath getRuntimePath() {
		return runtimePath;
	}

	public IPath getWorkspaceRelativePath() {
		IResource r = getUnderlyingResource();
		return r == null ? null : r.getFullPath();
	}

	public IResource getUnderlyingResource() {
		return getUnderlyingFolder();
	}

	public IResource[] getUnderlyingResources() {
		return map(component, runtimePath, false).toArray(new IResource[0]);
	}

	/**
	 * The first existing mapped folder, else the first mapped one.
	 */
	public IContainer getUnderlyingFolder() {
		List<IResource> folders = map(component, runtimePath, false);
		for (IResource r : folders) {
			if (r.exists()) {
				return (IContainer) r;
			}
		}
		return folders.isEmpty() ? null : (IContainer) folders.get(0);
	}

	public IVirtualComponent getComponent() {
		return component;
	}

	public IVirtualFolder getFolder(String path) {
		return new VirtualFolder(component, runtimePath.append(path));
	}

	public IVirtualFile getFile(String path) {
		return new VirtualFile(component, runtimePath.append(path));
	}

	public IVirtualResource findMember(String path) {
		IPath p = runtimePath.append(path);
		for (IResource r : map(component, p, true)) {
			if (r.exists()) {
				return new VirtualFile(component, p);
			}
		}
		for (IResource r : map(component, p, false)) {
			if (r.exists()) {
				return new VirtualFolder(component, p);
			}
		}
		return null;
	}

	public IVirtualResource[] members() throws CoreException {
		Map<String, IVirtualResource> result = new LinkedHashMap<String, IVirtualResource>();
		for (IResource r : map(component, runtimePath, false)) {
			if (!(r instanceof IContainer) || !r.exists()) {
				continue;
			}
			for (IResource m : ((IContainer) r).members()) {
				if (!result.containsKey(m.getName())) {
					IPath p = runtimePath.append(m.getName());
					result.put(m.getName(), m instanceof IFolder ? new VirtualFolder(component, p) : new VirtualFile(component, p));
				}
			}
		}
		return result.values().toArray(new IVirtualResource[result.size()]);
	}

	public boolean equals(Object o) {
		return o instanceof VirtualFolder && ((VirtualFolder) o).component.equals(component)
				&& ((VirtualFolder) o).runtimePath.equals(runtimePath);
	}

	public int hashCode() {
		return runtimePath.hashCode();
	}

	static final class VirtualFile implements IVirtualFile {
		private final IVirtualComponent component;
		private final IPath runtimePath;

		VirtualFile(IVirtualComponent component, IPath runtimePath) {
			this.component = component;
			this.runtimePath = runtimePath;
		}

		public int getType() {
			return FILE;
		}

		public String getName() {
			return runtimePath.lastSegment();
		}

		public IPath getRuntimePath() {
			return runtimePath;
		}

		public IPath getWorkspaceRelativePath() {
			IFile f = getUnderlyingFile();
			return f == null ? null : f.getFullPath();
		}

		public IResource getUnderlyingResource() {
			return getUnderlyingFile();
		}

		public IResource[] getUnderlyingResources() {
			return map(component, runtimePath, true).toArray(new IResource[0]);
		}

		public IFile getUnderlyingFile() {
			List<IResource> files = map(component, runtimePath, true);
			for (IResource r : files) {
				if (r.exists()) {
					return (IFile) r;
				}
			}
			return files.isEmpty() || !(files.get(0) instanceof IFile) ? null : (IFile) files.get(0);
		}

		public IVirtualComponent getComponent() {
			return component;
		}
	}
}
