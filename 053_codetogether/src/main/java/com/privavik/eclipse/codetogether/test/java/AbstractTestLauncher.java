/*
 * Launches remotely requested tests as Eclipse launches in a background job. launch first checks
 * that at least one requested ID passes canHandle; the job then resolves each ID to a Java
 * element, passes the test and execution IDs to TestsManager.launchedForRemote, and launches it.
 * performLaunch reuses a stored configuration that the handler matches to the same test ID, and
 * otherwise has the subclass create one. Subclasses supply ID matching, element lookup and
 * configuration creation.
 */
package com.privavik.eclipse.codetogether.test.java;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Test;
import com.privavik.eclipse.codetogether.apis.structs.TestRunRequest;
import com.privavik.eclipse.codetogether.test.AbstractTestHandler;
import com.privavik.eclipse.codetogether.test.TestsManager;
import com.privavik.eclipse.codetogether.utils.LaunchesListenerAdapter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaElement;

public abstract class AbstractTestLauncher extends LaunchesListenerAdapter {

	public void launch(final AbstractTestHandler handler, final TestRunRequest runRequest) {
		// One matching ID is enough to schedule the job, and the job then tries every ID in the
		// request; IDs whose element lookup returns null are skipped, and if none match, nothing
		// is scheduled.
		boolean canHandle = false;
		for (String testId : runRequest.testIDs) {
			if (canHandle(testId)) {
				canHandle = true;
				break;
			}
		}
		if (!canHandle) {
			return;
		}

		Job executor = new Job("Running Tests...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final String groupId = runRequest.executionId;
				for (final String testId : runRequest.testIDs) {
					IJavaElement javaElement = findJavaElement(testId);
					if (javaElement != null) {
						try {
							TestsManager.getInstance().launchedForRemote(testId, groupId);
							performLaunch(handler, testId, javaElement, ILaunchManager.RUN_MODE);
						} catch (Exception ex) {
							CodeTogetherCore.log(ex);
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		executor.setSystem(true);
		executor.setUser(false);
		executor.schedule();
	}

	public void cancel(String executionId) {
		TestsManager.getInstance().stop(executionId);
	}

	protected abstract IJavaElement findJavaElement(String testId);
	
	protected abstract IJavaElement findJavaElement(ILaunchConfiguration launchConfig);

	protected abstract String getLaunchConfigurationTypeId();
	
	protected abstract ILaunchConfigurationWorkingCopy createLaunchConfiguration(IJavaElement javaElement) throws CoreException;
	
	protected abstract boolean canHandle(String testId);

	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}
	
	/**
	 * Takes the first configuration in the launch manager's list that handler.isTest accepts and
	 * whose Test has an equal ID, then launches it with build false and register true; the
	 * javaElement is used only when none matches.
	 */
	private ILaunch performLaunch(AbstractTestHandler handler, String testId, IJavaElement javaElement, String mode) throws InterruptedException, CoreException {
		// getting launch configs
		ILaunchConfiguration[] launchCfgs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations();

		// found a config relevant to this test?
		for (ILaunchConfiguration cfg : launchCfgs) {

			// is this a valid test launch?
			if (! handler.isTest(cfg)) {
				continue;
			}

			// is this the same test run?
			Test test = handler.findTestFor(null, cfg);
			if (test == null || ! test.id.equals(testId)) {
				continue;
			}

			// found a config, just launch it
			return cfg.launch(mode, new NullProgressMonitor(), false, true);
		}

		// didn't find a config, creating a new one
		ILaunchConfigurationWorkingCopy configWc = createLaunchConfiguration(javaElement);
		// doSave turns the working copy into a stored configuration, and that saved configuration
		// is what gets launched.
		ILaunchConfiguration cfg = configWc.doSave();
		return cfg.launch(mode, new NullProgressMonitor(), false, true);
	}

	public void cleanup() {
	}

}
