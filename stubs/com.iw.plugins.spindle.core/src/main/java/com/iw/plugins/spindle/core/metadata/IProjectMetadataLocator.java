// Stand-in for Spindle's (Tapestry tools) project metadata locator: the hook a web tool plug-in gives to name a project's web context root.
package com.iw.plugins.spindle.core.metadata;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IProjectMetadataLocator {

    /** The folder that is the web context root of the project (of the given nature), or null. */
    IFolder getWebContextRootFolder(String natureId, IProject project) throws CoreException;
}
