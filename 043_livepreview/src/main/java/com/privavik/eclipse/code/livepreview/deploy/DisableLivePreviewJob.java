/*
 * Eclipse background job that turns live preview off for one server: it optionally republishes the
 * server clean, drops the mapping service's deployment records for that server, then prunes editor
 * listeners and the open-editor cache, reporting OK whatever happens.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.common.LPMappingService;
import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;
import com.privavik.eclipse.code.livepreview.listeners.LPEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.server.core.IServer;

public class DisableLivePreviewJob extends Job {

    private IServer server;
    private boolean shouldPublish = true; 
    
    public DisableLivePreviewJob(IServer server, boolean shouldPublish) {
        super("Disabling Live Preview...");
        
        this.server = server;
        this.shouldPublish = shouldPublish;
    }

    @Override
	protected IStatus run(IProgressMonitor monitor) {
    	if(shouldPublish())
    	{
    		// Runs while the server's deployment records still exist, since their removal comes
    		// after it.
    		server.publish(IServer.PUBLISH_CLEAN, monitor);
    	}
    	try {
			// A failure here is only logged, so the listener and cache cleanup below still run.
			LPMappingService.getInstance().removeDeploymentsForServer(server, null);
		} catch (LivePreviewCoreException e) {
			Activator.getDefault().log(e);
		}
        LPEditorManager.getInstance().cleanupUnneededListeners();
        LPEditorManager.getInstance().clearOpenEditorCache();	
        
        return Status.OK_STATUS;
    }

	public boolean shouldPublish() {
		return this.shouldPublish;
	}
}
