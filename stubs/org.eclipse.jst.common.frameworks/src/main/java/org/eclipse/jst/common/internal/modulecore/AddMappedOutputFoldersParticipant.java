// Stand-in for WTP's Java component frameworks (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.internal.modulecore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jst.common.jdt.internal.javalite.IJavaProjectLite;
import org.eclipse.jst.common.jdt.internal.javalite.JavaCoreLite;
import org.eclipse.jst.common.jdt.internal.javalite.JavaLiteUtilities;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a project's component resource mappings (the wb-resource elements of
 * .settings/org.eclipse.wst.common.component: a source path deployed at a runtime path) and the
 * Java output folders that follow from them.
 */
public class AddMappedOutputFoldersParticipant {

	/** One resource mapping: the project-relative source deployed at the runtime path. */
	public static class ComponentResourceProxy {
		public IPath source;
		public IPath runtimePath;

		public ComponentResourceProxy(IPath source, IPath runtimePath) {
			this.source = source;
			this.runtimePath = runtimePath;
		}
	}

	/** The project's resource mappings, in file order (none when it has no component file). */
	public static ComponentResourceProxy[] findAllMappingProxies(IProject project) {
		List<ComponentResourceProxy> result = new ArrayList<ComponentResourceProxy>();
		if (project.getLocation() != null) {
			File file = project.getLocation().append(".settings/org.eclipse.wst.common.component").toFile(); //$NON-NLS-1$
			if (file.isFile()) {
				try {
					NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
							.getElementsByTagName("wb-resource"); //$NON-NLS-1$
					for (int i = 0; i < resources.getLength(); i++) {
						Element resource = (Element) resources.item(i);
						result.add(new ComponentResourceProxy(new Path(resource.getAttribute("source-path")), //$NON-NLS-1$
								new Path(resource.getAttribute("deploy-path")))); //$NON-NLS-1$
					}
				} catch (Exception e) {
					// an unreadable component file maps nothing
				}
			}
		}
		return result.toArray(new ComponentResourceProxy[result.size()]);
	}

	/** The output folder of each mapped source folder, with the runtime path it is deployed at. */
	public static HashMap<IContainer, IPath> getMappedJavaOutputContainers(IProject project) {
		HashMap<IContainer, IPath> result = new HashMap<IContainer, IPath>();
		IJavaProjectLite javaProject = JavaCoreLite.create(project);
		if (!javaProject.exists()) {
			return result;
		}
		ComponentResourceProxy[] proxies = findAllMappingProxies(project);
		for (IClasspathEntry entry : javaProject.readRawClasspath()) {
			if (entry.getEntryKind() != IClasspathEntry.CPE_SOURCE) {
				continue;
			}
			for (ComponentResourceProxy proxy : proxies) {
				if (entry.getPath().equals(new Path(project.getName()).append(proxy.source).makeAbsolute())) {
					IContainer output = JavaLiteUtilities.getJavaOutputContainer(javaProject, entry);
					if (output != null && !result.containsKey(output)) {
						result.put(output, proxy.runtimePath);
					}
				}
			}
		}
		return result;
	}
}
