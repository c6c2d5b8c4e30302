package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.j2eedt.core.IWebProject;

import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.eclipse.core.resources.IFile;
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

    /** The project's JSF config files (the default one and those web.xml names) that exist. */
    public JSFConfig[] getConfigs() {
        return (JSFConfig[]) JSFConfigUtil.getConfigs(this).toArray(new JSFConfig[0]);
    }

    /** The project's config held in the file, or null when the file is none of them. */
    public JSFConfig getConfig(IFile file) {
        JSFConfig[] configs = getConfigs();
        for (int i = 0; i < configs.length; i++)
            if (file.equals(configs[i].getFile()))
                return configs[i];
        return null;
    }
}
