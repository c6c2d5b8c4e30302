package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.j2eedt.core.IWebProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * A web project with the JSF nature, as the JSF wizards and the config validator see it: its
 * workspace project and the web root where the faces-config files live.
 */
public class JSFProject {

    private final IWebProject webProject;

    public JSFProject(IWebProject theWebProject) {
        webProject = theWebProject;
    }

    public IWebProject getWebProject() {
        return webProject;
    }

    public IProject getProject() {
        return webProject.getProject();
    }

    public String getName() {
        return webProject.getName();
    }

    /**
     * The web root, relative to the workspace (for example /shop/WebRoot).
     */
    public IPath getWebRootPath() {
        return webProject.getWebRootPath();
    }
}
