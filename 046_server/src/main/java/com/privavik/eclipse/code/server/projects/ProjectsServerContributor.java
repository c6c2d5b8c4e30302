/*
 * Registers two servlet contexts with the local server: "/p/" served by ProjectsResourceServlet
 * for workspace project resources and "/fs/" served by FileSystemResourceServlet, each with this
 * class's loader.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.server.localserver.ILocalServerContext;
import com.privavik.eclipse.code.server.localserver.ILocalServerContributor;
import com.privavik.eclipse.code.server.localserver.ILocalServerSetup;

public class ProjectsServerContributor implements ILocalServerContributor {
    @Override
    public void contribute(ILocalServerSetup setup) {
        // add custom servlet for projects' resources
        ILocalServerContext projectsContext = setup.newContext("/p/");
        // The context loads servlet classes through the loader of this class, which can see both
        // servlets.
        projectsContext.setClassLoader(getClass().getClassLoader());
        projectsContext.addServlet("/*", ProjectsResourceServlet.class);
        
        // add local server for file system resources
        ILocalServerContext fsContext = setup.newContext("/fs/");
        fsContext.setClassLoader(getClass().getClassLoader());
        fsContext.addServlet("/*", FileSystemResourceServlet.class);        
        

    }

}
