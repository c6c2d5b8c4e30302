/*
 * At early startup, schedules a background job that calls CodeCore's hookProxyTracker, so that
 * work runs asynchronously rather than inside the startup hook.
 */
package com.privavik.eclipse.code.core;

import com.privavik.eclipse.code.patches.IEarlyStartupHook;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class HookProxyTracker implements IEarlyStartupHook {

    @Override
    public void startup() {
        Job job = new Job("Track Proxy") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                CodeCore.getDefault().hookProxyTracker();
                return Status.OK_STATUS;
            }
        };
        // Marking it as a system job keeps it out of the progress UI.
        job.setSystem(true);
        job.schedule();
    }

}
