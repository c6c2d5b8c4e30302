/*
 * At workbench startup, runs a one-time project migration gated by the "migrated" preference. It
 * then schedules a background job that initializes the TypeScript projects while holding the
 * workspace root as its scheduling rule.
 */
package com.privavik.eclipse.typescript;

import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Migrates TypeScript projects once and schedules their initialization on
 * workbench startup.
 */
public class TypeScriptSupportStartup implements IStartup {

	public void earlyStartup() {
	    if (!TypeScriptPlugin.getDefault().getPreferenceStore().getBoolean("migrated")) {
	        try {
                MigartionUtil.migrateProjects();
                // The flag is set only after migration succeeds, so a failed migration is logged
                // and tried again on the next startup.
                TypeScriptPlugin.getDefault().getPreferenceStore().setValue("migrated", true);
            } catch (CoreException e) {
                TypeScriptPlugin.getDefault().log(e);
            }
	    }

	    // initialize projects in a job locked on the workspace root
	    Job job = new Job("Configuring TypeScript projects...") {
	        @Override
	        protected IStatus run(IProgressMonitor monitor) {
	            TypeScriptProjectManager.getManager().initializeProjects();
	            
	            return Status.OK_STATUS;
	        }
	    };
	    
	    // The root rule stops initialization from running at the same time as other jobs that hold
	    // rules on workspace resources.
	    job.setRule(ResourcesPlugin.getWorkspace().getRoot());
	    job.schedule();
	}
}
