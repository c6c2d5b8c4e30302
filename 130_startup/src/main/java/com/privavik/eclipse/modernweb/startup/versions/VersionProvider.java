/*
 * Caches a list of version strings and hands it to IVersionCallback callers, fetching through a
 * subclass-made VersionsObtainJob when the cache is empty. Each fetch also schedules a system job
 * that, 30 minutes later, moves the current versions into oldVersions and clears the cache. The
 * next call then refetches, while first replaying the old list. cachedUsed picks which callback
 * method receives the list and makes isSupported accept anything.
 */
package com.privavik.eclipse.modernweb.startup.versions;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class VersionProvider {

  /**
   * 30 * 60 * 1000 = 1,800,000 milliseconds, the unit Job.schedule expects for its delay, i.e. 30
   * minutes.
   */
  private static final int INVALIDATE_TIMEOUT = 30 * 60 * 1000;
  protected String[] versions;
  protected String[] oldVersions;
  protected boolean cachedUsed = false;

  public void getVersions(IVersionCallback callback) {
    synchronized(this) {
      if (versions!=null && versions.length>0) {
        if (cachedUsed) {
          callback.cachedVersionsObtained(versions);
        } else {
          callback.versionsObtained(versions);
        }
        return;
      }
      if (versions==null) {
        // An empty array does not stop later calls from scheduling another fetch; it only makes
        // isSupported accept any version meanwhile.
        versions = new String[0];
      }
      //if we have older versions, call back with them before obtaining new versions
      if (oldVersions!=null) {
        if (cachedUsed) {
          callback.cachedVersionsObtained(oldVersions);
        } else {
          callback.versionsObtained(oldVersions);
        }
      }        
    }
    VersionsObtainJob job = createObtainingJob(callback);
    doSchedule(job);
    
    Job resetJob = new Job("Reset versions") {
      
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        synchronized (VersionProvider.this) {
          if (versions!=null && versions.length>0) {
            //hold on to old versions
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

  /**
   * A suspended job manager does not start scheduled jobs, so in that case the job runs through
   * simpleRun on JobExecutor's thread pool instead.
   */
  protected void doSchedule(VersionsObtainJob job) {
    if (!Job.getJobManager().isSuspended()) {
      job.schedule();
    } else {
      // jobs are suspended. Run the job on a separate executor
      JobExecutor.getInstance().schedule(job);
    }
  }

  protected abstract VersionsObtainJob createObtainingJob(final IVersionCallback callback);

  public boolean isSupported(String version) {
    if (versions==null || versions.length==0 || cachedUsed) {
      return true;
    }
    for(int i=0;i<versions.length;i++) {
      if (versions[i].equals(version)) {
        return true;
      }
    }
    return false;
  }
}
