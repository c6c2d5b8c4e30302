/*
 * Builds the library install delegate for a facet install, passing the project's configured JPA
 * platform to it through two custom variables.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.runtime.libprov.ILibraryInstallDelegateFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jpt.jpa.core.JpaPlatform;
import org.eclipse.jpt.jpa.core.JpaPreferences;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryInstallDelegate;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectBase;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

@SuppressWarnings({"restriction"})
public class JpaMavenLibProvInstallFactory implements ILibraryInstallDelegateFactory {

    public LibraryInstallDelegate createLibraryInstallDelegate(IFacetedProjectBase project, IProjectFacetVersion facetVersion) {
        JpaPlatform.Config platform = JPACore.getJpaPlatformManager()
    			.getJpaPlatformConfig(JpaPreferences.getJpaPlatformID(project.getProject()));
	
        Map<String, Object> customVars = new HashMap<String, Object>();
    		
	    // When the project's platform ID has no registered config, "jpaPlatform" becomes the empty
	    // string and "jpaPlatformDescription" holds null.
	    customVars.put("jpaPlatform", platform != null ? platform.getId() : ""); 
	    customVars.put("jpaPlatformDescription", platform);
	    
	    return new LibraryInstallDelegate(project, facetVersion, customVars);
	}
}
