/*
 * Base for server-type-specific delegates that do the actual starting, stopping and URL reporting
 * for a server. Delegates queue work through runTask. A single background job takes tasks one at a
 * time from a shared list, runs each one, and reschedules itself until the list is empty. Because
 * one Eclipse Job instance never runs alongside itself, tasks run in order and never concurrently.
 * The server reference, the state setters and listener notification come from the internal
 * superclass, which receives the server before initialize is called.
 */
package com.privavik.eclipse.modernweb.common.core.server;

import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.internal.InternalNodejsProjectServerDelegate;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public abstract class NodejsProjectServerDelegate extends
        InternalNodejsProjectServerDelegate {

    protected interface IServerTask {
        void run(IProgressMonitor monitor) throws CoreException;

        String getName();
    }

    /**
     * FIFO queue shared between runTask callers and the job thread; every access is synchronized
     * on this list.
     */
    private List<IServerTask> tasks = new LinkedList<IServerTask>();
    private ServerTasksJob tasksJob = new ServerTasksJob();

    @Override
    protected abstract ILaunchConfigurationWorkingCopy createNewLaunchConfig(
            INodejsProject project) throws CoreException;

    @Override
    protected void initialize() {
    }

    private class ServerTasksJob extends Job {
        public ServerTasksJob() {
            super("Server task job");
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            IServerTask task;
            // Only the removal is locked, so runTask can add tasks while a task is running.
            synchronized (tasks) {
                if (tasks.isEmpty()) {
                    return Status.OK_STATUS;
                }
                task = tasks.remove(0);
            }
            // The job takes the current task's name, so it reports what is running.
            setName(task.getName());
            try {
                task.run(monitor);
            } catch (CoreException e) {
                ModernWebCorePlugin.getDefault().log(e);
                return e.getStatus();
            } finally {
                // Rescheduling even after a failure lets the remaining tasks run; the next run
                // returns at once when the queue is empty.
                schedule();
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * With clearOthers, pending tasks are dropped before adding: a queue [A, B] plus C becomes
     * [C]. A task already running is not interrupted.
     */
    protected void runTask(IServerTask task, boolean clearOthers) {
        synchronized (tasks) {
            if (clearOthers) {
                tasks.clear();
            }
            tasks.add(task);
            tasksJob.schedule();
        }
    }

    @Override
    public INodejsProjectServer getServer() {
        return super.getServer();
    }

    @Override
    protected void setServerState(ServerState state) {
        super.setServerState(state);
    }

    @Override
    protected void setBuildState(BuildState state) {
        super.setBuildState(state);
    }

    @Override
    protected void notifyListeners() {
        super.notifyListeners();
    }

    /**
     * The default keeps the full name; subclasses may override it to shorten the name.
     */
    @Override
    protected String shortenName(String name) {
        return name;
    }

    public boolean isJavaEEDeployment() {
        return getServer().isJavaEEDeployment();
    }

    public IProject getProject() throws CoreException {
        return getServer().getProject();
    }

    public abstract void stop();

    public abstract void start(String mode);

    public abstract void restart(String mode);

    public abstract boolean canStart(String mode);

    public abstract boolean canStop();

    public abstract boolean canRestart(String mode);

	public abstract URL getServerURL();
}
