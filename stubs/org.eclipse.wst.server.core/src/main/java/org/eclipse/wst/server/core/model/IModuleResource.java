// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/** A file or folder of a module, by its path in the module; adapts to its File or InputStream. */
public interface IModuleResource extends IAdaptable {
	String getName();

	/** The path of the folder holding the resource, relative to the module root. */
	IPath getModuleRelativePath();
}
