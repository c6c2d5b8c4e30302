/*
 * Runs a browser-hosted JavaScript debug launch in two delegate stages. The application-type
 * delegate named in the configuration launches the application and returns the initial URL. The
 * browser delegate then gets that URL and returns the VM for the debug target. The attached
 * process is a VirtualConsoleProcess created here rather than by a delegate. Cleanup follows the
 * standalone launcher's pattern: the launch is removed until the process is added, and after that
 * the process and VM are terminated.
 */
package com.privavik.eclipse.javascript.debug.core.launching.internal;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.core.util.LaunchingUtils;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.model.PrivavikJavaScriptDebugTarget;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppBrowserLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppTypeLaunchingDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

public class JSWebAppLaunchConfigurationDelegate extends
		AbstractJSAppLaunchConfigurationDelegate {

	/**
	 * Both keys are read by JSAppsLaunchingUtils; each names a delegate registered in
	 * JSAppsLaunchingManager.
	 */
	public static final String ATTR_JS_APP_TYPE_LAUNCHING_DELEGATE_ID = "jsAppTypeLaunchingDelegateId";

	public static final String ATTR_JS_APP_BROWSER_LAUNCHING_DELEGATE_ID = "jsAppBrowserLaunchingDelegateId";

	@Override
	public void launch(final ILaunchConfiguration configuration, final String mode,
			final ILaunch launch, IProgressMonitor mon) throws CoreException {
		final SubMonitor monitor = SubMonitor.convert(mon, 100);
		DisposalGuard guard = new DisposalGuard();
		try {
			launch.setAttribute("lc-name", 
					configuration.getName());
			final Disposable removeLaunch =  new Disposable() {
				public void dispose() {
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				}
			};
			guard.add(removeLaunch);

			// Only debug mode is expected; there is no run branch, so with assertions off a
			// run-mode launch still takes the debug path.
			assert mode.equals(ILaunchManager.DEBUG_MODE); 

			IJSWebAppTypeLaunchingDelegate appTypeDelegate = JSAppsLaunchingUtils.getWebAppTypeLaunchingDelegate(configuration);
			monitor.subTask("");

			// Gets 40 of the 100 ticks; adding the process gets 5 and the browser stage gets 50.
			String initialURL = appTypeDelegate.launch(configuration, launch, monitor.newChild(40));
			// A null or empty URL aborts the launch with the configured type delegate id; no
			// process exists yet, so the registered cleanup removes the launch.
			if (initialURL == null || initialURL.isEmpty()) {
				throw new PrivavikCoreException(
						"JavaScript Application Type launching delegate with id {0} has not computed an initial URL",
						JSDebugCore.getDefault(), new String[] { configuration
								.getAttribute(
										ATTR_JS_APP_TYPE_LAUNCHING_DELEGATE_ID,
										(String) null) });
			}
			monitor.subTask("");

			// Resolved only after the type delegate has already run, so a missing browser delegate
			// fails after the application was launched.
			IJSWebAppBrowserLaunchingDelegate browserDelegate = JSAppsLaunchingUtils.getWebAppBrowserLaunchingDelegate(configuration);
			final VirtualConsoleProcess process = new VirtualConsoleProcess(launch, LaunchingUtils.computeProcessName(
					browserDelegate.getProcessName()));
			// The process type is set before the process is added to the launch.
			process.setAttribute(IProcess.ATTR_PROCESS_TYPE, "javascript");
			launch.addProcess(process);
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

			monitor.subTask("connecting to the browser...");
			// The browser delegate receives the console process and the initial URL; the VM it
			// returns is wrapped by the debug target below.
			final IVirtualMachine vm = browserDelegate.launch(configuration, launch, process, initialURL, monitor.newChild(50));
			monitor.subTask("");
			guard.add(new Disposable() {
				public void dispose() {
					vm.terminate();
				}
			});

			PrivavikJavaScriptDebugTarget target = new PrivavikJavaScriptDebugTarget(vm, process, launch);
			launch.addDebugTarget(target); 
			
			guard.discharge();
		} finally {
			guard.doFinally();
			monitor.done();
		}
	}

}
