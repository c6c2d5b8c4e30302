// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.internal.project;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.ModuleCoreNature;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class J2EEProjectUtilities {
	/**
	 * An operation that makes a Java project a flexible utility module: the module core nature, a
	 * component file mapping its source folders to the module root, and the java and jst.utility
	 * facets. Null when the project is not an open Java project.
	 */
	public static IDataModelOperation createFlexJavaProjectForProjectOperation(final IProject project) {
		try {
			if (project == null || !project.isAccessible() || !project.hasNature(JavaCore.NATURE_ID)) {
				return null;
			}
		} catch (CoreException e) {
			return null;
		}
		return new IDataModelOperation() {
			public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				try {
					IJavaProject javaProject = JavaCore.create(project);
					StringBuilder component = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
							.append("<project-modules id=\"moduleCoreId\" project-version=\"1.5.0\">\n")
							.append("    <wb-module deploy-name=\"").append(project.getName()).append("\">\n");
					for (IClasspathEntry entry : javaProject.getRawClasspath()) {
						if (entry.getEntryKind() == IClasspathEntry.CPE_SOURCE) {
							component.append("        <wb-resource deploy-path=\"/\" source-path=\"/")
									.append(entry.getPath().removeFirstSegments(1).toString()).append("\"/>\n");
						}
					}
					component.append("    </wb-module>\n</project-modules>\n");
					String facets = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<faceted-project>\n"
							+ "  <installed facet=\"java\" version=\"" + javaVersion(javaProject) + "\"/>\n"
							+ "  <installed facet=\"jst.utility\" version=\"1.0\"/>\n</faceted-project>\n";
					IFolder settings = project.getFolder(".settings");
					if (!settings.exists()) {
						settings.create(true, true, monitor);
					}
					write(project.getFile(".settings/org.eclipse.wst.common.component"), component.toString(), monitor);
					write(project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"), facets, monitor);
					IProjectDescription description = project.getDescription();
					String[] natures = description.getNatureIds();
					String[] added = new String[natures.length + 1];
					System.arraycopy(natures, 0, added, 0, natures.length);
					added[natures.length] = ModuleCoreNature.MODULE_NATURE_ID;
					description.setNatureIds(added);
					project.setDescription(description, monitor);
					return Status.OK_STATUS;
				} catch (CoreException e) {
					throw new ExecutionException(e.getStatus().getMessage(), e);
				}
			}
		};
	}

	private static String javaVersion(IJavaProject javaProject) {
		String level = javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
		if ("1.5".equals(level)) {
			return "5.0";
		}
		if ("1.6".equals(level)) {
			return "6.0";
		}
		return level == null ? "17" : level;
	}

	private static void write(IFile file, String text, IProgressMonitor monitor) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, monitor);
		} else {
			file.create(in, true, monitor);
		}
	}
}
