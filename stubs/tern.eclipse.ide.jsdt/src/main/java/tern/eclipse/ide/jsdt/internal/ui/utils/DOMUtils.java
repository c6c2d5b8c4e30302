// Stand-in for the Tern JSDT integration plug-in (tern.eclipse.ide.jsdt), which no registry serves: helpers on structured models.
package tern.eclipse.ide.jsdt.internal.ui.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public class DOMUtils {

	/** The workspace file of the model (its base location is a workspace path), or null. */
	public static IFile getFile(IStructuredModel model) {
		String location = model.getBaseLocation();
		if (location == null || location.isEmpty()) {
			return null;
		}
		Path path = new Path(location);
		return path.segmentCount() > 1 ? ResourcesPlugin.getWorkspace().getRoot().getFile(path) : null;
	}
}
