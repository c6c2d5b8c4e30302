// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.resources;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/** A binary component: an archive (jar) that a project's component references; adapts to its File. */
public class VirtualArchiveComponent implements IVirtualComponent {
	private final IProject referencingProject;
	private final File archive;

	public VirtualArchiveComponent(IProject referencingProject, File archive) {
		this.referencingProject = referencingProject;
		this.archive = archive;
	}

	public String getName() {
		return archive.getName();
	}

	/** The project whose component references the archive. */
	public IProject getProject() {
		return referencingProject;
	}

	public boolean isBinary() {
		return true;
	}

	public IVirtualFolder getRootFolder() {
		return null;
	}

	public IVirtualReference[] getReferences() {
		return new IVirtualReference[0];
	}

	public IVirtualReference[] getReferences(Map<String, Object> options) {
		return getReferences();
	}

	public IVirtualComponent[] getReferencingComponents() {
		return new IVirtualComponent[0];
	}

	public Properties getMetaProperties() {
		return new Properties();
	}

	public void setMetaProperty(String name, String value) {
		// an archive keeps no properties
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == File.class ? (T) archive : null;
	}
}
