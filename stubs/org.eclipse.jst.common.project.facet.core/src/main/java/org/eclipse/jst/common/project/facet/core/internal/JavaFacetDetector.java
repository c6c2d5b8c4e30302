// Stand-in for WTP's JavaFacetDetector (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.project.facet.core.internal;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.common.project.facet.core.JavaFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class JavaFacetDetector {
	private JavaFacetDetector() {
	}

	/**
	 * The Java facet version that matches the project's compiler compliance ("1.5" to "5.0",
	 * "1.6" to "6.0", "1.8" to "1.8", "17" to "17"); null for a project without the Java nature;
	 * the given default when the compliance has no facet version.
	 */
	public static IProjectFacetVersion detectJavaFacetVersion(IProject project, IProjectFacetVersion defaultVersion) {
		try {
			if (project == null || !project.isAccessible() || !project.hasNature(JavaCore.NATURE_ID)) {
				return null;
			}
		} catch (CoreException e) {
			return null;
		}
		IJavaProject javaProject = JavaCore.create(project);
		String compliance = javaProject.getOption(JavaCore.COMPILER_COMPLIANCE, true);
		if ("1.5".equals(compliance) || "1.6".equals(compliance)) {
			compliance = compliance.substring(2) + ".0";
		}
		return compliance != null && JavaFacet.FACET.hasVersion(compliance) ? JavaFacet.FACET.getVersion(compliance) : defaultVersion;
	}
}
