// Stand-in for the EasyStruts library (no registry serves it): the Struts settings of a web project, read from its files.
package org.easystruts.eclipse.project;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public final class Properties {

	/** The web root that a project without one gets. */
	private static final String DEFAULT_WEB_APP_PATH = "/WebRoot"; //$NON-NLS-1$

	/** The DTD that a Struts 1.x struts-config.xml names: struts-config_1_x.dtd or "DTD Struts Configuration 1.x". */
	private static final Pattern CONFIG_DTD = Pattern.compile("struts-config_1_(\\d)\\.dtd|DTD Struts Configuration 1\\.(\\d)"); //$NON-NLS-1$

	private Properties() {
	}

	/** The Struts version of the selected project (see getStrutsVersion(IProject)). */
	public static int getStrutsVersion() {
		return getStrutsVersion(ProjectEclipseUtils.getSelectedProject());
	}

	/**
	 * The Struts 1 version that the project's WEB-INF/struts-config.xml declares: 0 = 1.0, 1 = 1.1, 2 = 1.2;
	 * -1 when the project has no such file or it names no version.
	 */
	public static int getStrutsVersion(IProject project) {
		IContainer webRoot = getWebRoot(project);
		if (webRoot == null)
			return -1;
		IFile config = webRoot.getFile(new Path("WEB-INF/struts-config.xml")); //$NON-NLS-1$
		if (!config.exists())
			return -1;
		try (InputStream in = config.getContents(true)) {
			Matcher matcher = CONFIG_DTD.matcher(new String(in.readNBytes(4096), StandardCharsets.UTF_8));
			if (!matcher.find())
				return -1;
			return Integer.parseInt(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		} catch (IOException | CoreException e) {
			return -1;
		}
	}

	/** The project-relative web root of the selected project ("/WebRoot" when it has none yet). */
	public static String getWebAppPath() {
		IContainer webRoot = getWebRoot(ProjectEclipseUtils.getSelectedProject());
		return webRoot == null ? DEFAULT_WEB_APP_PATH : webRoot.getProjectRelativePath().makeAbsolute().toString();
	}

	/** The project itself or its top folder that holds WEB-INF/web.xml; null when none does. */
	private static IContainer getWebRoot(IProject project) {
		if (project == null || !project.isOpen())
			return null;
		if (project.getFile("WEB-INF/web.xml").exists()) //$NON-NLS-1$
			return project;
		try {
			for (IResource member : project.members()) {
				if (member instanceof IContainer && ((IContainer) member).getFile(new Path("WEB-INF/web.xml")).exists()) //$NON-NLS-1$
					return (IContainer) member;
			}
		} catch (CoreException e) {
			// a project whose members cannot be read has no web root
		}
		return null;
	}
}
