// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry serves: the owner of the working copy of a script file outside the workspace, with its path.
package org.eclipse.wst.jsdt.internal.ui.javaeditor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;

public class ExtFileWorkingCopyOwner extends WorkingCopyOwner {
	private final IPath path;

	public ExtFileWorkingCopyOwner(IPath path) {
		this.path = path;
	}

	public IPath getPath() {
		return path;
	}
}
