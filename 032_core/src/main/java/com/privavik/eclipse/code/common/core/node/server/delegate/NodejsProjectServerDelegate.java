package com.privavik.eclipse.code.common.core.node.server.delegate;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.internal.InternalNodejsProjectServerDelegate;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Base class for type-specific server behaviour. The owning server is attached after construction
 * through internalInitialize, so getServer() returns null in a constructor. Do setup work in
 * initialize(), which runs after the server is attached.
 */
public abstract class NodejsProjectServerDelegate extends InternalNodejsProjectServerDelegate {

    /**
     * Pending tasks in FIFO order, run one at a time by tasksJob. All access is synchronized on
     * this list.
     */
    private List<IServerTask> tasks = new LinkedList<>();
    private ServerTasksJob tasksJob = new ServerTasksJob();

    protected void initialize() {
        // subclasses may override
    }

    protected interface IServerTask {
        public void run(IProgressMonitor monitor) throws CoreException;

        public String getName();
    }

    /**
     * dropOtherTasks discards only queued tasks that have not started; a task already running is
     * not interrupted. Scheduling while the job runs is allowed: Job.schedule() on a running job
     * runs it again once it finishes.
     */
    protected void runTask(IServerTask task, boolean dropOtherTasks) {
        synchronized (tasks) {
            if (dropOtherTasks)
                tasks.clear();
            tasks.add(task);
            tasksJob.schedule();
        }
    }

    /**
     * Drains the queue one task per run. Each run takes the head task and then reschedules itself;
     * a run that finds the queue empty returns without rescheduling, which ends the chain.
     */
    private class ServerTasksJob extends Job {

        public ServerTasksJob() {
            super("Server task job");
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            IServerTask task;
            synchronized (tasks) {
                if (tasks.isEmpty())
                    return Status.OK_STATUS;

                task = tasks.remove(0);
            }

            // The job takes the current task's name, so progress views show which task is running.
            setName(task.getName());

            try {
                task.run(monitor);
            } catch (CoreException e) {
                CodeCommonCore.getDefault().log(e);
                // A failing task is logged and ends this run with its status. The finally block
                // still reschedules the job so later tasks run.
                return e.getStatus();
            } finally {
                // Reschedule even after a failure; the next run stops early if nothing is queued.
                schedule();
            }

            return Status.OK_STATUS;
        }

    }

    @Override
    public INodejsProjectServer getServer() {
        return super.getServer();
    }

    @Override
    public void setServerState(ServerState state) {
        super.setServerState(state);
    }

    @Override
    protected void setBuildState(BuildState state) {
        super.setBuildState(state);
    }

    /**
     * Fires STATE_CHANGED for the owning server. setServerState and setBuildState already fire it,
     * so calling this after them sends a second event.
     */
    @Override
    protected void notifyListeners() {
        super.notifyListeners();
    }

    /**
     * Returns the short name for a server. This name is usually used for UI
     * display and doesn't include parts of the server's full name like the type
     * name.
     * 
     * @return The short name of the server.
     */
    protected String shortenName(String name) {
        // The default keeps the launch configuration name unchanged; subclasses may strip
        // type-specific parts.
        return name;
    }

    /**
     * Returns if the server instance associated with this delegate has a
     * JavaEE deployment facade.
     * 
     * @return true if the server deploys a JavaEE project.
     */
    public boolean isJavaEEDeployment() {
        // Reads the attribute from the owning server's launch configuration, so the delegate must
        // already be attached to a server.
        return getServer().isJavaEEDeployment();
    }

    /**
     * Returns the project instance associated with this server. Intended to be
     * used for further configuration of the server instance.
     * 
     * @return Returns the project that this server server the content from. For
     *         the Java EE servers, this is the WTP supporting project.
     * @throws CoreException
     *             Whenever a server project cannot be mapped.
     */
    public IProject getProject() throws CoreException {
        return getServer().getProject();
    }

    /**
     * Stops the server.
     */
    public abstract void stop();

    /**
     * Starts the server.
     * 
     * @param mode
     *            the launch mode
     */
    public abstract void start(String mode);

    /**
     * Restarts the server. If the server is not started, this is equivalent to
     * {@link #start(String)}
     */
    public abstract void restart(String mode);

    /**
     * Returns if this server can be started. This does little as simply
     * executing this profile may throw exceptions.
     * 
     * @param mode
     *            the launch mode
     * @return true if the server can be started.
     */
    public abstract boolean canStart(String mode);

    /**
     * Returns if this server can be stopped. This does little as simply
     * executing this profile may throw exceptions.
     * 
     * @return true if the server is running
     */
    public abstract boolean canStop();

    /**
     * Returns if this server can be restarted. This does little as simply
     * executing this profile may throw exceptions.
     * 
     * @param mode
     *            the launch mode
     * @return true if the server can be re-started.
     */
    public abstract boolean canRestart(String mode);

    /**
     * Returns the server's base URL.
     * 
     * @return a URL pointing to the base URL of the server.
     */
    public abstract String getServerURL();

    /**
     * Returns the URL for a resource that is handled by this server instance.
     * 
     * @param resource
     *            the resource for which the URL is obtained
     * @return a URL pointing to the specified resource.
     */
    public abstract String getUrlFor(IFile resource);

    /**
     * Calculates the port number for this server instance.
     * 
     * @return
     */
    public abstract String getPort();

    /**
     * Creates a new launch configuration instance for the given project.
     * 
     * @param project
     *            the Nodejs project
     * @return a new launch configuration instance
     * @throws CoreException
     */
    protected abstract ILaunchConfigurationWorkingCopy createNewLaunchConfig(INodejsProject project) throws CoreException;
    
    /**
     * Returns if this server instance is recommended for usage for any projects
     * in any circumstances.
     * 
     * @return
     */
    public abstract boolean isRecommendedForPreview();
}
