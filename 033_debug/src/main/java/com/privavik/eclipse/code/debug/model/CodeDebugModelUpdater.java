/*
 * Mirrors engine process handles into the Eclipse debug model. startDebugTarget registers a launch
 * holding a CodeProcess and a CodeDebugTarget. stopDebugTarget and updateDebugTargets scan the
 * launch manager's processes, consider only CodeProcess instances, and match them to handles by
 * comparing process IDs.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeLaunchManager;

import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;

public class CodeDebugModelUpdater {
	public void startDebugTarget(ProcessHandle handle) {
		ILaunchConfiguration config = CodeLaunchManager.INSTANCE
				.findLaunchConfiguration(handle.getLaunchHandle());
		// No launch is registered when the handle's launch handle has no matching configuration.
		if (config == null) {
			return;
		}
		// A no-debug handle yields run mode; any other handle yields debug mode.
		Launch launch = new CodeLaunch(config, handle.isNoDebug() ? ILaunchManager.RUN_MODE
				: ILaunchManager.DEBUG_MODE);
		DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);

		IProcess process = new CodeProcess(handle, launch);
		CodeDebugTarget target = new CodeDebugTarget(process);
		launch.addDebugTarget(target);
		launch.addProcess(process);
	}

	public void stopDebugTarget(ProcessHandle handle) {
		for (IProcess process : DebugPlugin.getDefault().getLaunchManager().getProcesses()) {
			if (!(process instanceof CodeProcess)) {
				continue;
			}
			CodeProcess codeProcess = (CodeProcess) process;
			if (!codeProcess.canTerminate()) {
				continue;
			}
			// Every terminable process with an equal ID is terminated, not just the first. A
			// failure is logged and the scan continues.
			if (codeProcess.getProcessHandle().getId().equals(handle.getId())) {
				try {
					codeProcess.terminate();
				} catch (DebugException e) {
					CodeDebug.getDefault().log(e);
				}
			}
		}
	}

	public void updateDebugTargets(List<DebugTargetHandle> handles) {
		for (IProcess process : DebugPlugin.getDefault().getLaunchManager().getProcesses()) {
			if (!(process instanceof CodeProcess)) {
				continue;
			}

			CodeProcess codeProcess = (CodeProcess) process;
			// The cast expects the launch's debug target to be the CodeDebugTarget that
			// startDebugTarget added.
			CodeDebugTarget codeDebugTarget = (CodeDebugTarget) codeProcess.getLaunch()
					.getDebugTarget();

			// When several handles share this process ID, the last one in the list is the one left
			// set.
			for (DebugTargetHandle handle : handles) {
				if (handle.getProcessId().equals(codeProcess.getProcessHandle().getId())) {
					codeDebugTarget.setHandle(handle);
				}
			}
		}
	}

}
