package com.privavik.struts.easystruts.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A project with Struts support, as the EasyStruts core sees it. Its Struts version is a code:
 * 0 = 1.0, 1 = 1.1, 2 = 1.2, 3 = 1.3 and 4 = 2.x; -1 when the project shows no Struts at all.
 */
public class StrutsProject {

	/** The version code of Struts 2. */
	public static final int STRUTS_2 = 4;

	/** A type that only the Struts 2 core holds. */
	private static final String STRUTS2_TYPE = "org.apache.struts2.StrutsConstants"; //$NON-NLS-1$

	/** Struts 1 configs: struts-config_1_2.dtd or "DTD Struts Configuration 1.2"; Struts 2: struts-2.0.dtd, "... 2.0". */
	private static final Pattern DTD_VERSION = Pattern.compile(
			"struts-config_(\\d)_(\\d)\\.dtd|struts-(\\d)\\.(\\d)\\.dtd|DTD Struts Configuration (\\d)\\.(\\d)"); //$NON-NLS-1$

	private final IProject project;

	public StrutsProject(IProject project) {
		this.project = project;
	}

	/**
	 * Struts 2 when the project's class path holds the Struts 2 core; else the highest version that the
	 * DOCTYPE of a Struts configuration file in the project (struts-config.xml, struts.xml) names.
	 */
	public int getStrutsVersion() {
		if (project == null || !project.isAccessible())
			return -1;
		try {
			IJavaProject javaProject = JavaCore.create(project);
			if (javaProject.exists() && javaProject.findType(STRUTS2_TYPE) != null)
				return STRUTS_2;
		} catch (JavaModelException e) {
			// no usable class path: the configuration files decide
		}
		final int[] version = { -1 };
		try {
			project.accept(resource -> {
				if (resource.getType() == IResource.FILE && !resource.isDerived()
						&& ("struts-config.xml".equals(resource.getName()) || "struts.xml".equals(resource.getName()))) { //$NON-NLS-1$ //$NON-NLS-2$
					try (InputStream in = ((IFile) resource).getContents(true)) {
						version[0] = Math.max(version[0], getConfigVersion(in));
					} catch (IOException e) {
						// unreadable: it names no version
					}
				}
				return true;
			});
		} catch (CoreException e) {
			// what was read so far stands
		}
		return version[0];
	}

	/**
	 * The version code that a Struts configuration file's DOCTYPE names (read up to its root element),
	 * or -1 when it names none.
	 */
	static int getConfigVersion(InputStream config) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(config, StandardCharsets.UTF_8));
		StringBuilder prolog = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			prolog.append(line).append(' ');
			Matcher matcher = DTD_VERSION.matcher(prolog);
			if (matcher.find()) {
				int group = matcher.group(1) != null ? 1 : matcher.group(3) != null ? 3 : 5;
				int major = Integer.parseInt(matcher.group(group));
				int minor = Integer.parseInt(matcher.group(group + 1));
				if (major == 1)
					return Math.min(minor, 3);
				return major >= 2 ? STRUTS_2 : -1;
			}
			if (prolog.indexOf("<struts") >= 0) //$NON-NLS-1$
				break;
		}
		return -1;
	}
}
