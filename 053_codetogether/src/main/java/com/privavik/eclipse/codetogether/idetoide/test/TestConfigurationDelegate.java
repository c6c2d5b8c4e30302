package com.privavik.eclipse.codetogether.idetoide.test;

import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class TestConfigurationDelegate implements ILaunchConfigurationDelegate {

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		String testId = configuration.getAttribute(ITestConfigurationConstants.ATTR_TEST_ID, "");
		// Handed on after the launch returns, so a launch the manager started for a host run is
		// already tied to that run and is not run on the host again.
		RpcWorkerPool.getInstance().add(() -> ClTestManager.getInstance().runLaunch(testId, launch));
	}

}
