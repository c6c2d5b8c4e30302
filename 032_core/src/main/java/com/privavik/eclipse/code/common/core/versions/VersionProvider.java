/*
 * Caches a version list and refreshes it through VersionsObtainJob instances made by the subclass.
 * getVersions answers from the cache when it can. Otherwise it hands any previous list to the
 * callback at once, schedules a fetch, and schedules a reset that clears the list after 30 minutes
 * so the next call fetches again.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.privavik.eclipse.code.common.core.jobs.JobExecutor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class VersionProvider {

    private static final int INVALIDATE_TIMEOUT = 30 * 60 * 1000;
    
    protected String[] oldVersions;
    protected String[] versions; 
    protected boolean cachedUsed = false;
    
    
    public void getVersions(IVersionCallback callback) {
        // Callbacks here run while this provider's lock is held, so they must not wait on a thread
        // that needs the same lock.
        synchronized(this) {
            if (versions != null && versions.length > 0) {
                if (cachedUsed) {
                    callback.cachedVersionsObtained(versions);
                } else {
                    callback.versionsObtained(versions);
                }
                return;
            }
            
            if (versions == null) {
                versions = new String[0];
            }
            
            if (oldVersions != null) {
                if (cachedUsed) {
                    callback.cachedVersionsObtained(oldVersions);
                } else {
                    callback.versionsObtained(oldVersions);
                }
            }
            
        }
        
        // Each call that misses the cache schedules its own fetch and reset, so a callback may
        // hear first from oldVersions and later from the job.
        VersionsObtainJob job = createObtainingJob(callback);
        doSchedule(job);
        
        Job resetJob = new Job("Reset versions") {
            @Override
            protected IStatus run( IProgressMonitor monitor ) {
                synchronized(VersionProvider.this) {
                    // An empty list is not moved, so oldVersions keeps the last non-empty one.
                    if (versions != null && versions.length > 0) {
                        oldVersions = versions;
                    }                    
                    versions = null;
                }
                return Status.OK_STATUS;
            }
        };
        resetJob.setUser(false);
        resetJob.setSystem(true);
        resetJob.schedule(INVALIDATE_TIMEOUT);
        
    }
    
    protected void doSchedule(VersionsObtainJob job) {
        // While the job manager is suspended, the job goes to JobExecutor instead.
        if (!Job.getJobManager().isSuspended()) {
            job.schedule();
        } else {
            JobExecutor.getInstance().schedule(job);
        }
    }

    protected abstract VersionsObtainJob createObtainingJob(IVersionCallback callback);

    /**
     * With no list, or only a cached one, every version counts as supported; otherwise an exact
     * match is needed, so "10.8" fails against {"10.8.0"}.
     */
    public boolean isSupported( String version ) {
        if (versions == null || versions.length == 0 || cachedUsed) {
            return true;
        }
        
        for (int i = 0; i < versions.length; ++i) {
            if (versions[i].equals(version))
                return true;
        }
        
        return false;
    }
    
}
