/*
 * Background job that enables live preview for one server: it does a clean publish, then clears
 * the shared open-editor cache, and always reports OK.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.listeners.LPEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.IServer;

public class EnableLivePreviewJob extends Job {

    private final IServer server;

    public EnableLivePreviewJob(IServer server) {
        // The job title reads the server's name, so the server must be non-null when the job is
        // constructed.
        super("Enabling CodeLive " + server.getName() + " server");

        this.server = server;
    }

    @Override
	protected IStatus run(IProgressMonitor monitor) {
        server.publish(IServer.PUBLISH_CLEAN, monitor);
        LPEditorManager.getInstance().clearOpenEditorCache();   
        return Status.OK_STATUS;
    }
}
