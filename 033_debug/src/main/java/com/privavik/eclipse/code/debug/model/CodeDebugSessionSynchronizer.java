/*
 * Reacts to debug session lifecycle callbacks by building and updating the Eclipse debug model for
 * the launch that belongs to a process handle. A starting session adds a CodeProcess to its
 * launch, and a started session adds a CodeDebugTarget built on that launch's first process, so
 * sessionStarting must come before sessionStarted. The stop and call-stack callbacks scan every
 * process known to the launch manager and match CodeProcess instances by process handle id.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeLaunchManager;

import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;

public class CodeDebugSessionSynchronizer implements ICodeDebugSessionLifecycleListener {

    @Override
    public void sessionStarting(ProcessHandle processHandle) {
	Launch codeLaunch = CodeLaunchManager.INSTANCE.findLaunch(processHandle);
	if (codeLaunch == null) {
	    return;
	}
	IProcess process = new CodeProcess(processHandle, codeLaunch);
	codeLaunch.addProcess(process);
    }

    @Override
    public void sessionStarted(ProcessHandle processHandle) {
	Launch codeLaunch = CodeLaunchManager.INSTANCE.findLaunch(processHandle);
	if (codeLaunch == null) {
	    return;
	}
	// Takes element 0 of the launch's processes, so it relies on sessionStarting having added a
	// process to this launch first.
	CodeDebugTarget codeDebugTarget = new CodeDebugTarget(codeLaunch.getProcesses()[0]);
	codeLaunch.addDebugTarget(codeDebugTarget);
    }

    @Override
    public void sessionStopped(ProcessHandle processHandle) {
	for (IProcess process : DebugPlugin.getDefault().getLaunchManager().getProcesses()) {
	    if (process instanceof CodeProcess) {
		CodeProcess codeProcess = (CodeProcess) process;
		// Only processes that still report canTerminate and whose handle id equals the stopped one
		// are terminated; a termination failure is logged and the loop goes on.
		if (codeProcess.canTerminate() && codeProcess.getProcessHandle().getId().equals(processHandle.getId())) {
		    try {
			codeProcess.terminate();
		    } catch (DebugException exception) {
			CodeDebug.getDefault().log(exception);
		    }
		}
	    }
	}
    }

    @Override
    public void sessionCallStackChanged(List<DebugTargetHandle> debugTargetHandles) {
	for (IProcess process : DebugPlugin.getDefault().getLaunchManager().getProcesses()) {
	    if (process instanceof CodeProcess) {
		CodeProcess codeProcess = (CodeProcess) process;
		CodeDebugTarget codeDebugTarget = (CodeDebugTarget) codeProcess.getLaunch().getDebugTarget();
		if (codeDebugTarget == null) {
		    continue;
		}
		for (DebugTargetHandle debugTargetHandle : debugTargetHandles) {
		    // A handle goes to each process whose id it names; if several handles name the same
		    // process, each one calls setHandle and the last one wins.
		    if (debugTargetHandle.getProcessId().equals(codeProcess.getProcessHandle().getId())) {
			codeDebugTarget.setHandle(debugTargetHandle);
		    }
		}
	    }
	}
    }

}
