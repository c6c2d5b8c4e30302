package com.privavik.eclipse.j2eedt.core.builder;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EELibrary;
import com.privavik.eclipse.j2eedt.core.WebProject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;

/**
 * Makes a Java project a web project: the web nature; the web root (project relative) with
 * WEB-INF/lib and WEB-INF/classes, and the context root, kept in the project's module metadata;
 * a deployment descriptor (web.xml 2.4) if asked for and none is there; the J2EE library's container
 * on the build path if asked for.
 */
public class WebProjectConverter {

	private final IJavaProject javaProject;
	private final IPath webRootPath;
	private final String contextRoot;
	private final boolean createDeploymentDescriptor;
	private final J2EELibrary library;
	private final boolean addLibrary;

	public WebProjectConverter(IJavaProject javaProject, IPath webRootPath, String contextRoot,
			boolean createDeploymentDescriptor, J2EELibrary library, boolean addLibrary) {
		this.javaProject = javaProject;
		this.webRootPath = webRootPath;
		this.contextRoot = contextRoot;
		this.createDeploymentDescriptor = createDeploymentDescriptor;
		this.library = library;
		this.addLibrary = addLibrary;
	}

	/** OK for an open Java project that is not a web project yet; an error saying why not otherwise. */
	public static IStatus validateProjectForConversion(IJavaProject javaProject) {
		IProject project = javaProject == null ? null : javaProject.getProject();
		if (project == null || !project.isOpen())
			return new Status(IStatus.ERROR, J2EECore.PLUGIN_ID, IStatus.ERROR, "The project is not an open Java project.", null); //$NON-NLS-1$
		try {
			if (project.hasNature(J2EECore.WEB_NATURE_ID))
				return new Status(IStatus.ERROR, J2EECore.PLUGIN_ID, IStatus.ERROR,
						"The project " + project.getName() + " is a web project already.", null); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	public void convert(IProgressMonitor monitor) throws CoreException {
		IProject project = javaProject.getProject();
		IContainer webRoot = webRootPath.segmentCount() == 0 ? (IContainer) project : project.getFolder(webRootPath);
		createFolder(webRoot, monitor);
		createFolder(webRoot.getFolder(new Path("WEB-INF/lib")), monitor); //$NON-NLS-1$
		createFolder(webRoot.getFolder(new Path("WEB-INF/classes")), monitor); //$NON-NLS-1$
		if (createDeploymentDescriptor) {
			IFile webXml = webRoot.getFile(new Path("WEB-INF/web.xml")); //$NON-NLS-1$
			if (!webXml.exists())
				webXml.create(new ByteArrayInputStream(webXml().getBytes(StandardCharsets.UTF_8)), true, monitor);
		}
		if (addLibrary && library != null)
			addToClasspath(library.getClasspathEntry(), monitor);

		IProjectDescription description = project.getDescription();
		List natures = new ArrayList(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(J2EECore.WEB_NATURE_ID)) {
			natures.add(J2EECore.WEB_NATURE_ID);
			description.setNatureIds((String[]) natures.toArray(new String[natures.size()]));
			project.setDescription(description, monitor);
		}
		WebProject webProject = new WebProject(javaProject);
		webProject.setWebRootPath(webRootPath.toString());
		webProject.setContextRoot(contextRoot.startsWith("/") ? contextRoot : "/" + contextRoot); //$NON-NLS-1$ //$NON-NLS-2$
		webProject.saveMetaData(monitor);
		J2EECore.getDefault().discardCachedProjects();
	}

	private void addToClasspath(IClasspathEntry entry, IProgressMonitor monitor) throws CoreException {
		IClasspathEntry[] entries = javaProject.getRawClasspath();
		for (int i = 0; i < entries.length; i++)
			if (entries[i].getPath().equals(entry.getPath()))
				return;
		IClasspathEntry[] more = new IClasspathEntry[entries.length + 1];
		System.arraycopy(entries, 0, more, 0, entries.length);
		more[entries.length] = entry;
		javaProject.setRawClasspath(more, monitor);
	}

	private static void createFolder(IContainer container, IProgressMonitor monitor) throws CoreException {
		if (container.exists() || !(container instanceof IFolder))
			return;
		createFolder(container.getParent(), monitor);
		((IFolder) container).create(true, true, monitor);
	}

	private static String webXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" //$NON-NLS-1$
				+ "<web-app version=\"2.4\" xmlns=\"http://java.sun.com/xml/ns/j2ee\"\n" //$NON-NLS-1$
				+ "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" //$NON-NLS-1$
				+ "\txsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\">\n" //$NON-NLS-1$
				+ "</web-app>\n"; //$NON-NLS-1$
	}
}
