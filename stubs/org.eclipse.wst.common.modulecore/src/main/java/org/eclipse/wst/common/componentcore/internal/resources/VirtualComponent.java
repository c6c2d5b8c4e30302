// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.ComponentFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Element;

/**
 * The component of a flexible project, read from its component file on each call.
 */
public class VirtualComponent extends PlatformObject implements IVirtualComponent {
	private final IProject project;

	public VirtualComponent(IProject project) {
		this.project = project;
	}

	public String getName() {
		ComponentFile file = ComponentFile.read(project);
		Element module = file == null ? null : file.getModule();
		return module != null && module.hasAttribute("deploy-name") ? module.getAttribute("deploy-name") : project.getName();
	}

	public IProject getProject() {
		return project;
	}

	public boolean isBinary() {
		return false;
	}

	public IVirtualFolder getRootFolder() {
		return new VirtualFolder(this, org.eclipse.core.runtime.Path.ROOT);
	}

	public IVirtualReference[] getReferences() {
		List<IVirtualReference> result = new ArrayList<IVirtualReference>();
		ComponentFile file = ComponentFile.read(project);
		if (file != null) {
			for (Element e : file.children("dependent-module")) {
				result.add(new VirtualReference(this, e.getAttribute("handle"), e.getAttribute("archiveName"),
						e.getAttribute("deploy-path"), dependencyType(e)));
			}
		}
		return result.toArray(new IVirtualReference[result.size()]);
	}

	private static String dependencyType(Element e) {
		org.w3c.dom.NodeList types = e.getElementsByTagName("dependency-type");
		return types.getLength() > 0 ? types.item(0).getTextContent().trim() : "uses";
	}

	/**
	 * All references here are hard ones (dependent-module entries of the component file).
	 */
	public IVirtualReference[] getReferences(Map<String, Object> options) {
		return getReferences();
	}

	public IVirtualComponent[] getReferencingComponents() {
		List<IVirtualComponent> result = new ArrayList<IVirtualComponent>();
		for (IProject other : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (other.equals(project)) {
				continue;
			}
			IVirtualComponent component = ComponentCore.createComponent(other);
			if (component == null) {
				continue;
			}
			for (IVirtualReference ref : component.getReferences()) {
				IVirtualComponent target = ref.getReferencedComponent();
				if (target != null && !target.isBinary() && project.equals(target.getProject())) {
					result.add(component);
					break;
				}
			}
		}
		return result.toArray(new IVirtualComponent[result.size()]);
	}

	public Properties getMetaProperties() {
		Properties props = new Properties();
		ComponentFile file = ComponentFile.read(project);
		if (file != null) {
			for (Element e : file.children("property")) {
				props.setProperty(e.getAttribute("name"), e.getAttribute("value"));
			}
		}
		return props;
	}

	public void setMetaProperty(String name, String value) {
		ComponentFile file = ComponentFile.read(project);
		if (file == null || file.getModule() == null) {
			return;
		}
		Element found = null;
		for (Element e : file.children("property")) {
			if (name.equals(e.getAttribute("name"))) {
				found = e;
			}
		}
		if (found == null) {
			found = file.addChild("property");
			found.setAttribute("name", name);
		}
		found.setAttribute("value", value);
		save(file);
	}

	public void setMetaProperties(Properties properties) {
		for (String name : properties.stringPropertyNames()) {
			setMetaProperty(name, properties.getProperty(name));
		}
	}

	public void clearMetaProperties() {
		ComponentFile file = ComponentFile.read(project);
		if (file == null || file.getModule() == null) {
			return;
		}
		for (Element e : file.children("property")) {
			e.getParentNode().removeChild(e);
		}
		save(file);
	}

	private static void save(ComponentFile file) {
		try {
			file.save(null);
		} catch (CoreException e) {
			throw new IllegalStateException(e.getStatus().getMessage(), e);
		}
	}

	public boolean equals(Object o) {
		return o instanceof VirtualComponent && ((VirtualComponent) o).project.equals(project)
				&& o.getClass() == getClass();
	}

	public int hashCode() {
		return project.hashCode();
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + project.getName() + "]";
	}
}
