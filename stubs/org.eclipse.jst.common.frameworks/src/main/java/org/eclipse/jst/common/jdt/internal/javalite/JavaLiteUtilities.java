// Stand-in for WTP's Java component frameworks (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.common.jdt.internal.javalite;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;

/** Java project helpers over IJavaProjectLite. */
public final class JavaLiteUtilities {

	private JavaLiteUtilities() {
	}

	/**
	 * The folder a source entry compiles into: its own output location, else the project's
	 * default one (the project itself when that is the project path). Null when neither is known.
	 */
	public static IContainer getJavaOutputContainer(IJavaProjectLite project, IClasspathEntry entry) {
		IPath output = entry.getOutputLocation();
		if (output == null) {
			output = project.readOutputLocation();
		}
		if (output == null) {
			return null;
		}
		if (output.segmentCount() == 1) {
			return project.getProject();
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFolder(output);
	}
}
