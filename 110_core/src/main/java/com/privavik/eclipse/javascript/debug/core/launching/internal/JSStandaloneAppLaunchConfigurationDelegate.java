/*
 * Runs a standalone JavaScript launch. It finds the delegate named in the configuration and has it
 * start the process. In debug mode only, the delegate then connects a session, and the resulting
 * VM backs a new debug target. Each step that succeeds registers its cleanup on a DisposalGuard.
 * discharge is reached only when no step threw, and doFinally runs in the finally block either
 * way.
 */
package com.privavik.eclipse.javascript.debug.core.launching.internal;

import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.model.PrivavikJavaScriptDebugTarget;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.launching.IJSStandaloneAppLaunchingDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

public class JSStandaloneAppLaunchConfigurationDelegate extends
		AbstractJSAppLaunchConfigurationDelegate {

	public static final String ATTR_JS_APP_LAUNCHING_DELEGATE_ID = "jsAppLaunchingDelegateId";
	
	@Override
	public void launch(final ILaunchConfiguration configuration, final String mode,
			final ILaunch launch, IProgressMonitor mon) throws CoreException {
		// Ticks are split as 50 for starting the process, 5 once it is attached, and 50 for
		// connecting in debug mode; run mode uses 55.
		final SubMonitor monitor = SubMonitor.convert(mon, 100);
		DisposalGuard guard = new DisposalGuard();
		try {
			launch.setAttribute("lc-name", 
					configuration.getName());
			// While no process exists, the cleanup for a failure is removing the launch from the
			// launch manager.
			final Disposable removeLaunch =  new Disposable() {
				public void dispose() {
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				}
			};
			guard.add(removeLaunch);

			boolean debugMode = mode.equals(ILaunchManager.DEBUG_MODE);
			// Only debug and run modes are expected; with assertions disabled, any other mode
			// takes the run path, since debugMode is false.
			assert debugMode || mode.equals(ILaunchManager.RUN_MODE); 
			
			IJSStandaloneAppLaunchingDelegate appDelegate = JSAppsLaunchingUtils.getStandaloneAppLaunchingDelegate(configuration);
			monitor.subTask("launching javascript process...");
			final IProcess process = appDelegate.launch(configuration, launch, monitor.newChild(50));
			launch.addProcess(process);
			// Once the process is attached, the cleanup changes from removing the launch to
			// terminating the process; a DebugException from terminate is only logged.
			guard.remove(removeLaunch);
			guard.add(new Disposable() {
				public void dispose() {
					try {
						process.terminate();
					} catch (DebugException e) {
						JSDebugCore.getDefault().log(e);
					}
				}
			});
			monitor.worked(5);

			if (debugMode) {
				monitor.subTask("connecting debug session...");
				final IVirtualMachine vm = appDelegate.connectDebugSession(configuration, launch, process, monitor.newChild(50));
				monitor.subTask("");
				// The VM is also terminated if creating or adding the debug target throws
				// afterwards.
				guard.add(new Disposable() {
					public void dispose() {
						vm.terminate();
					}
				});

				PrivavikJavaScriptDebugTarget target = new PrivavikJavaScriptDebugTarget(vm, process, launch);
				launch.addDebugTarget(target);
			}

			guard.discharge();

		} finally {
			guard.doFinally();
			monitor.done();
		}
	}

}
