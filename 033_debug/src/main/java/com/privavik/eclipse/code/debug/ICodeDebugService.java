package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.DebugHandle;
import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.core.engine.model.ScopeHandle;
import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;
import com.privavik.eclipse.code.debug.model.ICodeDebugSessionLifecycleListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * This interface is implemented by providers of Code functionality related to
 * debugging.
 */
public interface ICodeDebugService {

	/**
	 * Asynchronously fetches the possible launch targets from Code.
	 * 
	 * @return a CompletableFuture with the launch targets
	 */
	CompletableFuture<List<LaunchHandle>> getLaunchHandles();

	/**
	 * Asynchronously fetches the debug scopes pertinent to the stack frame location
	 * 
	 * @param stackHandle the context in which to list the scopes
	 * @return a CompletableFuture with the possible scopes
	 */
	CompletableFuture<List<ScopeHandle>> getScopeHandles(StackFrameHandle stackHandle);

	/**
	 * Asynchronously fetches the debug expressions pertinent to the frame handle
	 * 
	 * @param frameHandle the context in which to list the expressions
	 * @return a CompletableFuture with the possible expressions
	 */
	CompletableFuture<List<ExpressionHandle>> getExpressionHandles(DebugHandle frameHandle);

	/**
	 * Start debugging the given launch configuration.
	 * 
	 * @param launchHandle the process launch configuration
	 * @param stopOnEntry hint whether to stop debugger when starting
	 * @return a CompletableFuture with the started process handle
	 */
	CompletableFuture<ProcessHandle> startDebugging(LaunchHandle launchHandle, boolean stopOnEntry);

	/**
	 * Launch and debug the given configuration
	 * 
	 * @param launchJsonPath the path to a launch.json file
	 * @param launchName the name of the configuration in the launch.json file
	 * @param stopOnEntry hint whether to stop debugger when starting
	 * @return a CompletableFuture that completes when launching is successful
	 */
	CompletableFuture<Void> tryDebug(String launchJsonPath, String launchName, boolean stopOnEntry);

	/**
	 * Trigger the given add configuration flow
	 * 
	 * @param launchJsonPath the path to a launch.json file
	 * 
	 * @return a CompletableFuture that completes when configuration is added.
	 */
	CompletableFuture<Void> triggerAddConfiguration(String launchJsonPath);

	/**
	 * Stop (abort/kill) the debugging process
	 * 
	 * @param process the process launch handle
	 * @return a CompletableFuture that completes when stop request is sent
	 */
	CompletableFuture<Void> stopProcess(ProcessHandle process);

	/**
	 * Perform a debug action using the thread handle
	 * 
	 * @param thread the thread associated to a stopped process
	 * @param kind the debug action we wish to perform
	 * @return a CompletableFuture that completes when the action is sent
	 */
	CompletableFuture<Void> performDebugAction(ThreadHandle thread, int kind);

	/**
	 * Set a new value for the given expression
	 * 
	 * @param expression the expression to change
	 * @param value       the new value
	 * @return a CompletableFuture that completes when the value is set
	 */
	CompletableFuture<String> setExpressionValue(ExpressionHandle expression, String value);

	/**
	 * Evaluate the given expression
	 * 
	 * @param expression the expression to be evaluated
	 * @param handle     the handle to the frame within which expression will be
	 *                   evaluated
	 * 
	 * @return a CompletableFuture with the evaluated expression
	 */
	CompletableFuture<ExpressionHandle> evaluateWatchExpression(String expression, DebugHandle handle);
	
	/**
	 * Add breakpoint
	 * @param absoluteFilePath the file to add the breakpoint to
	 * @param lineNumber the line of the breakpoint
	 * @param enabled whether the breakpoint is enabled
	 */
	CompletableFuture<BreakpointHandle> addBreakpoint(String absoluteFilePath, int lineNumber, boolean enabled);
	
	/**
	 * Remove breakpoint
	 * @param breakpointHandleId the id of the breakpoint to remove
	 */
	CompletableFuture<Void> removeBreakpoint(String breakpointHandleId);

	/**
	 * Enable and disable breakpoint
	 * @param breakpointHandleId the id of the breakpoint
	 * @param enabled whether the breakpoint is enabled
	 */
	CompletableFuture<Void> enableOrDisableBreakpoint(String breakpointHandleId, boolean enabled);
	
	/**
	 * Skip or No skip all breakpoints
	 * @param skipAll whether all breakpoints are skipped
	 */
	CompletableFuture<Void> skipAllBreakpoints(boolean skipAll);

	/**
	 * Add an {@link ICodeDebugSessionLifecycleListener} as a listener of the Code Debug Server
	 * Session Lifecycle in @param listener.
	 */
	void addDebugSessionLifecycleListener(ICodeDebugSessionLifecycleListener listener);

	/**
	 * Remove an {@link ICodeDebugSessionLifecycleListener} as a listener of the Code Debug Server
	 * Session Lifecycle in @param listener.
	 */
	void removeDebugSessionLifecycleListener(ICodeDebugSessionLifecycleListener listener);
}
