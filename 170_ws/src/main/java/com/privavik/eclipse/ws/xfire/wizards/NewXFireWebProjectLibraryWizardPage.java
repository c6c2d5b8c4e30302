/*
 * Lists the libraries offered when configuring an XFire web project. If the XFire framework bundle
 * is absent, the list stays empty and nothing is preselected. Otherwise, XFire modules and user
 * libraries not already on the project's classpath are offered, and XFire_Core is preselected.
 * updateProject does nothing.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.ui.wizard.NewLibraryWizardPage;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.classpath.XFireModuleUtil;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

public class NewXFireWebProjectLibraryWizardPage extends NewLibraryWizardPage {

    private static final String PAGE_NAME = "NewXFireWebProjectLibraryWizardPage"; //$NON-NLS-1$

    private static final String PAGE_TITLE = Messages.NewXFireWebProjectLibraryWizardPage_title_library_configuration;

    private static final String PAGE_DESC = Messages.NewXFireWebProjectLibraryWizardPage_description_add_xfire_libraries;

    /**
     * @param theJavaProject the project whose libraries are configured
     */
    public NewXFireWebProjectLibraryWizardPage(IJavaProject theJavaProject) {
        super(theJavaProject, PAGE_NAME, PAGE_TITLE, PAGE_DESC);
    }

    protected void initLibraryList() {
        // The bundle lookup decides whether any libraries are offered at all.
        Bundle xfireBundle = Platform.getBundle( "com.privavik.eclipse.ws.xfire.framework" ); //$NON-NLS-1$
        if ( xfireBundle == null ) {
            validLibList = new ArrayList();
            return;
        }
        Module[] mods = ModuleManager.getModules( XFireCore.getDefault() );
        validLibList = new ArrayList( mods.length );
        for ( int i = 0; i < mods.length; i++ ) {
            Module module = mods[i];
            String meLibId = module.getMeLibraryId();
            // Without a Java project every XFire module qualifies; with one, a module already on
            // the classpath is left out.
            if ( !hasJavaProject()
                    || !JavaMetaUtils.isContainerOnClasspath( getJavaProject(),
                            meLibId ) ) {
                // Only modules XFireModuleUtil accepts are offered, so other modules from the
                // plugin are skipped.
                if ( XFireModuleUtil.isXFireModule( module ) ) {
                    validLibList.add( module );
                }
            }
        }
        // User libraries skip the XFire filter and are excluded only when their container path is
        // already on the classpath.
        String[] userLibNames = JavaCore.getUserLibraryNames();
        for ( int i = 0; i < userLibNames.length; i++ ) {
            String userLibName = userLibNames[i];
            IPath path = JavaMetaUtils.getUserLibraryPath(userLibName);
            if ( !hasJavaProject()
                    || !JavaMetaUtils.isContainerOnClasspath(getJavaProject(),
                            path.toString()) )
                validLibList.add(userLibName);
        }
        // XFire_Core is preselected only on this path, after the lists are filled.
        preselectedSet.add( "XFire_Core" ); //$NON-NLS-1$
    }

    protected String getLibraryPrefPageID() {
        return "com.privavik.eclipse.ws.xfire.preferencepage"; //$NON-NLS-1$
    }

    protected void updateProject(IWebProject iWebProject,
            IJavaProject javaProject, IProgressMonitor monitor) {
        // nothing to do

    }
}
