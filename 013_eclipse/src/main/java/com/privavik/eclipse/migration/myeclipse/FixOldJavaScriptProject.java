/*
 * Migration step that gives a project JavaScript capabilities; its nested enablement delegate
 * offers the step only for projects that are not yet JavaScript projects, and perform then adds
 * those capabilities.
 */
package com.privavik.eclipse.migration.myeclipse;

import com.privavik.eclipse.j2eedt.core.JavaScriptProjectUtil;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationDelegate;
import com.privavik.eclipse.migration.core.project.AbstractProjectMigrationOperationEnablementDelegate;
import com.privavik.eclipse.migration.core.project.IMigratingProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.SubMonitor;

public class FixOldJavaScriptProject extends AbstractProjectMigrationDelegate {
    
    public static class EnablementDelegate extends AbstractProjectMigrationOperationEnablementDelegate {

        @Override
        public boolean isApplicable( IMigratingProject project,
                                     String params ) {
            // The params argument is ignored; applicability depends only on the project's current
            // JavaScript state.
            return !JavaScriptProjectUtil.isJavaScriptProject( project.getProject() );
        }

    }

    @Override
    public void perform( SubMonitor monitor ) throws CoreException {
        // The monitor is not used, so no progress is reported.
        JavaScriptProjectUtil.addJavaScriptCaps( project.getProject() );        
    }

}
