// Stand-in for WTP's EJB project utilities (outside code that no registry serves): only the members the parts call.
// An EJB project is a project with the jst.ejb facet; its client JAR is the project whose JAR the module's deployment
// descriptor names in <ejb-client-jar> (a client project "shopClient" gives "shopClient.jar").
package org.eclipse.jst.j2ee.project;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.w3c.dom.NodeList;

public final class EJBUtilities {
	private EJBUtilities() {
	}

	public static boolean isEJBProject(IProject project) {
		try {
			IFacetedProject faceted = ProjectFacetsManager.create(project);
			return faceted != null && faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.ejb"));
		} catch (CoreException e) {
			return false;
		}
	}

	/** The component of the EJB module's client JAR project, or null when the module names none (or it is not open). */
	public static IVirtualComponent getEJBClientJar(IProject project) {
		IVirtualComponent ejb = ComponentCore.createComponent(project);
		if (ejb == null) {
			return null;
		}
		IVirtualFile descriptor = ejb.getRootFolder().getFile("META-INF/ejb-jar.xml");
		IFile file = descriptor == null ? null : descriptor.getUnderlyingFile();
		if (file == null || !file.exists()) {
			return null;
		}
		String jar;
		try (InputStream in = file.getContents(true)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList names = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "ejb-client-jar");
			jar = names.getLength() == 0 ? null : names.item(0).getTextContent().trim();
		} catch (Exception e) {
			return null;
		}
		if (jar == null || jar.isEmpty()) {
			return null;
		}
		String name = jar.endsWith(".jar") ? jar.substring(0, jar.length() - ".jar".length()) : jar;
		IProject client = project.getWorkspace().getRoot().getProject(name);
		return client.isAccessible() ? ComponentCore.createComponent(client) : null;
	}
}
