package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.IDebugEventHandler;
import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.DebugHandle;
import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.core.engine.model.ScopeHandle;
import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;
import com.privavik.eclipse.code.debug.model.ICodeDebugSessionLifecycleListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The debug service: requests go to the engine ({@link EngineService}), and the engine's debug
 * events ({@link IDebugEventHandler}) go on to the session lifecycle listeners.
 */
public class CodeDebugService implements ICodeDebugService, IDebugEventHandler {

	private static CodeDebugService service;

	private final List<ICodeDebugSessionLifecycleListener> listeners = new CopyOnWriteArrayList<>();

	public static synchronized ICodeDebugService getService() {
		if (service == null) {
			service = new CodeDebugService();
		}
		return service;
	}

	private EngineService engine() {
		return EngineService.getEngine();
	}

	@Override
	public CompletableFuture<List<LaunchHandle>> getLaunchHandles() {
		return engine().getLaunchHandles();
	}

	@Override
	public CompletableFuture<List<ScopeHandle>> getScopeHandles(StackFrameHandle stackHandle) {
		return engine().getScopeHandles(stackHandle);
	}

	@Override
	public CompletableFuture<List<ExpressionHandle>> getExpressionHandles(DebugHandle frameHandle) {
		return engine().getExpressionHandles(frameHandle);
	}

	@Override
	public CompletableFuture<ProcessHandle> startDebugging(LaunchHandle launchHandle, boolean stopOnEntry) {
		return engine().startDebugging(launchHandle, stopOnEntry);
	}

	@Override
	public CompletableFuture<Void> tryDebug(String launchJsonPath, String launchName, boolean stopOnEntry) {
		return engine().tryDebug(launchJsonPath, launchName, stopOnEntry);
	}

	@Override
	public CompletableFuture<Void> triggerAddConfiguration(String launchJsonPath) {
		return engine().triggerAddConfiguration(launchJsonPath);
	}

	@Override
	public CompletableFuture<Void> stopProcess(ProcessHandle process) {
		return engine().stopProcess(process);
	}

	@Override
	public CompletableFuture<Void> performDebugAction(ThreadHandle thread, int kind) {
		return engine().performDebugAction(thread, kind);
	}

	@Override
	public CompletableFuture<String> setExpressionValue(ExpressionHandle expression, String value) {
		return engine().setExpressionValue(expression, value);
	}

	@Override
	public CompletableFuture<ExpressionHandle> evaluateWatchExpression(String expression, DebugHandle handle) {
		return engine().evaluateWatchExpression(expression, handle);
	}

	@Override
	public CompletableFuture<BreakpointHandle> addBreakpoint(String absoluteFilePath, int lineNumber, boolean enabled) {
		return engine().addBreakpoint(absoluteFilePath, lineNumber, enabled);
	}

	@Override
	public CompletableFuture<Void> removeBreakpoint(String breakpointHandleId) {
		return engine().removeBreakpoint(breakpointHandleId);
	}

	@Override
	public CompletableFuture<Void> enableOrDisableBreakpoint(String breakpointHandleId, boolean enabled) {
		return engine().enableOrDisableBreakpoint(breakpointHandleId, enabled);
	}

	@Override
	public CompletableFuture<Void> skipAllBreakpoints(boolean skipAll) {
		return engine().skipAllBreakpoints(skipAll);
	}

	@Override
	public void addDebugSessionLifecycleListener(ICodeDebugSessionLifecycleListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeDebugSessionLifecycleListener(ICodeDebugSessionLifecycleListener listener) {
		listeners.remove(listener);
	}

	// The engine's debug events

	@Override
	public void onDebugServiceInitialized() {
		// nothing is cached before the first launch
	}

	@Override
	public void onProcessStarting(ProcessHandle process) {
		for (ICodeDebugSessionLifecycleListener listener : listeners) {
			listener.sessionStarting(process);
		}
	}

	@Override
	public void onProcessStarted(ProcessHandle process) {
		for (ICodeDebugSessionLifecycleListener listener : listeners) {
			listener.sessionStarted(process);
		}
	}

	@Override
	public void onProcessStopped(ProcessHandle process) {
		for (ICodeDebugSessionLifecycleListener listener : listeners) {
			listener.sessionStopped(process);
		}
	}

	@Override
	public void onLaunchConfigChanged() {
		CodeLaunchManager.INSTANCE.updateLaunchConfigurations();
	}

	@Override
	public void onCallStackChanged(List<DebugTargetHandle> targets) {
		for (ICodeDebugSessionLifecycleListener listener : listeners) {
			listener.sessionCallStackChanged(targets);
		}
	}

	@Override
	public void onSessionBreakpointsChanged(List<BreakpointHandle> breakpoints) {
		// the workspace breakpoints stay the source of truth
	}
}
