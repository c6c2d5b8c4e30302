// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a
// search scope of workspace paths: it encloses the resources under them.
package org.eclipse.wst.jsdt.internal.core.search;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.jsdt.core.search.IJavaScriptSearchScope;

public class JavaSearchScope implements IJavaScriptSearchScope {

	private final IPath[] paths;

	public JavaSearchScope(IPath... paths) {
		this.paths = paths;
	}

	public boolean encloses(String resourcePath) {
		IPath path = new Path(resourcePath);
		for (IPath enclosing : paths) {
			if (enclosing.isPrefixOf(path)) {
				return true;
			}
		}
		return false;
	}

	public IPath[] enclosingProjectsAndJars() {
		return paths.clone();
	}
}
