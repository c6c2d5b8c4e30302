// Stand-in for WTP's Java component frameworks (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.jdt.internal.javalite;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/** Creates IJavaProjectLite views of projects, over JDT's own reading of .classpath. */
public final class JavaCoreLite {

	private JavaCoreLite() {
	}

	public static IJavaProjectLite create(final IProject project) {
		final IJavaProject javaProject = JavaCore.create(project);
		return new IJavaProjectLite() {
			public boolean exists() {
				return project.isAccessible() && hasJavaNature();
			}

			private boolean hasJavaNature() {
				try {
					return project.hasNature(JavaCore.NATURE_ID);
				} catch (Exception e) {
					return false;
				}
			}

			public IProject getProject() {
				return project;
			}

			public IClasspathEntry[] readRawClasspath() {
				return javaProject.readRawClasspath();
			}

			public IPath readOutputLocation() {
				return javaProject.readOutputLocation();
			}
		};
	}
}
