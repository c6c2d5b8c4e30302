package com.privavik.eclipse.codetogether.idetoide.run;

import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class RunConfigurationDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
		// Handed on after the launch returns, so ClRunManager.executionStarted has tied its own
		// launches to their executions by then and they are not started on the backend again.
		RpcWorkerPool.getInstance().add(() -> ClRunManager.getInstance().launch(configuration, launch));
	}

}
