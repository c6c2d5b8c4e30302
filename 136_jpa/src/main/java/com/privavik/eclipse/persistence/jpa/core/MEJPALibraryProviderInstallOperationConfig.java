/*
 * Library provider configuration for the JPA facet that keeps the chosen JPA platform and the
 * selected library set tied together. Library set IDs are the platform ID with a "jpa." prefix.
 * Setting a platform selects the matching set, and reset recovers the platform from an existing
 * project's set when none has been chosen yet.
 */
package com.privavik.eclipse.persistence.jpa.core;

import com.privavik.eclipse.runtime.libprov.ILibrarySetConfig;
import com.privavik.eclipse.runtime.libprov.LibraryProvidersManager;
import com.privavik.eclipse.runtime.libprov.MELibraryProviderInstallOperationConfig;
import com.privavik.eclipse.runtime.libprov.internal.LibraryProvidersManagerImpl;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jpt.jpa.core.JpaPlatform;
import org.eclipse.jpt.jpa.core.JpaWorkspace;
import org.eclipse.jpt.jpa.core.libprov.JpaLibraryProviderInstallOperationConfig;
import org.eclipse.jpt.jpa.core.platform.JpaPlatformManager;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

@SuppressWarnings("restriction")
public class MEJPALibraryProviderInstallOperationConfig extends
        MELibraryProviderInstallOperationConfig implements
        JpaLibraryProviderInstallOperationConfig {

    private JpaPlatform.Config jpaPlatformConfig;

    /**
     * Looked up once from the workspace's JPA adapter; reset uses it to turn a platform ID into
     * its config.
     */
    private final JpaPlatformManager jpaPlatformManager;

    public MEJPALibraryProviderInstallOperationConfig() {
       IWorkspace workspace = ResourcesPlugin.getWorkspace();
        JpaWorkspace jpaWorkspace = (JpaWorkspace) workspace
                .getAdapter(JpaWorkspace.class);
        jpaPlatformManager = jpaWorkspace.getJpaPlatformManager(); 
    }
    
    @Override
    public void reset() {
        try {
            if (jpaPlatformConfig == null) {
                if (getFacetedProject() != null
                        && getFacetedProject().getProject() != null
                        && getFacetedProject().getProject().isAccessible()) {
                    IFacetedProject fp = ProjectFacetsManager
                            .create(getFacetedProject().getProject());
                    ILibrarySetConfig lsc = LibraryProvidersManager
                            .getLibrarySetConfiguration(fp,
                                    getProjectFacet());
                    if (lsc != null && lsc.getLibrarySet() != null && lsc.getLibrarySet().getId().startsWith("jpa.")) { //$NON-NLS-1$
                    	// Strips the four-character "jpa." prefix, so set ID "jpa.generic" looks
                    	// up platform "generic"; an unknown ID leaves the platform unset.
                    	JpaPlatform.Config descr = jpaPlatformManager.getJpaPlatformConfig(lsc.getLibrarySet().getId().substring(4));
                        if (descr != null) {
                            setJpaPlatformConfig(descr);
                        }
                    }
                }
            }
        } catch (CoreException e) {
        }
        super.reset();
    }

    protected void updateLibSet() {
        // Reverses the prefix stripping done in reset; with no platform, the library set is
        // cleared.
        if (getJpaPlatformConfig() != null) {
            getLibrarySetConfig().setLibrarySet(
                    LibraryProvidersManagerImpl.getLibrarySet("jpa."
                            + getJpaPlatformConfig().getId()));
        } else {
            getLibrarySetConfig().setLibrarySet(null);
        }
    }

    public JpaPlatform.Config getJpaPlatformConfig() {
        return jpaPlatformConfig;
    }

    /**
     * Listeners are notified under "JPA_PLATFORM" with the old and new values, and only then is
     * the library set brought into line with the new platform.
     */
    public void setJpaPlatformConfig(JpaPlatform.Config jpaPlatformConfig) {
        JpaPlatform.Config old = this.jpaPlatformConfig;
        this.jpaPlatformConfig = jpaPlatformConfig;
        notifyListeners("JPA_PLATFORM", old, jpaPlatformConfig); //$NON-NLS-1$
        updateLibSet();
    }

}
