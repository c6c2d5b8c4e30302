// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: gives minimatch the
// '/'-separated form of a workspace path.
package tern.eclipse.ide.internal.core.scriptpath;

import org.eclipse.core.runtime.IPath;

import minimatch.PathAdapter;

public class EclipsePathAdapter implements PathAdapter<IPath> {

	public static final EclipsePathAdapter INSTANCE = new EclipsePathAdapter();

	public String toPath(IPath path) {
		return path.toString();
	}
}
