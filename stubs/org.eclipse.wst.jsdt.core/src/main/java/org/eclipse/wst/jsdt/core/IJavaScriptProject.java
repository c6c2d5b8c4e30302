// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry
// serves: a script project, with only the member the parts call.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.resources.IProject;

public interface IJavaScriptProject extends IJavaScriptElement {

	IProject getProject();

	/** The source folder or library at the resource, or null. */
	IPackageFragmentRoot getPackageFragmentRoot(org.eclipse.core.resources.IResource resource);

	/** The include path as .settings/.jsdtscope holds it. */
	IIncludePathEntry[] getRawIncludepath() throws JavaScriptModelException;

	org.eclipse.core.runtime.jobs.ISchedulingRule getSchedulingRule();

	/** The project's options; this stand-in keeps none of a project's own, so the workspace's (JavaScriptCore.getOptions). */
	default java.util.Map getOptions(boolean inheritJavaCoreOptions) {
		return JavaScriptCore.getOptions();
	}
}
