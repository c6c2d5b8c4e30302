/*
 * Answers the Spindle metadata query for a project's web context root by reading the web root path
 * from the project's web settings and resolving it as a folder inside the project. The natureId
 * argument is not consulted, and null comes back when no folder can be determined.
 */
package com.privavik.eclipse.tapestry;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.iw.plugins.spindle.core.metadata.IProjectMetadataLocator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Locates the Web Root dir for a Tapestry application
 */
public class WebProjectMetaDataLocator implements IProjectMetadataLocator
{

    public IFolder getWebContextRootFolder(String natureId, IProject project) throws CoreException {
        // Projects without the web nature are turned away before any WebProject is built.
        if(!J2EEProjectUtil.hasWebNature(project))
           return null;
        WebProject web = new WebProject(project);
        IPath webRootPath = web.getWebRootPath();
        if(webRootPath == null)
            return null;
        // The path is resolved relative to the project, so a web root of WebContent yields the
        // folder WebContent inside the project.
        IFolder folder = project.getFolder(webRootPath);
        return folder;
    }    
}
