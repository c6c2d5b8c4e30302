package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Logs an info message, then forces the engine to restart in a background job.
 */
public class ForceRestartEngine extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CodeCore.getDefault().log("CodeMix Engine will be forced to restart", IStatus.INFO);
		// The restart runs in a scheduled Job, so execute returns at once; the job reports OK
		// whatever forceRestart does, as long as it does not throw.
		Job job = new Job("Restarting Engine") {
            @Override
            protected IStatus run(final IProgressMonitor monitor) {
				EngineService.getEngine().forceRestart();
                return Status.OK_STATUS;
           }
        };
        job.schedule();
		return null;
	}
}
