/*
 * Launches configurations of this launch type by finding a launch handle for the configuration,
 * registering the project that holds its launch.json with the engine, and asking CodeDebugService
 * to start a debug or run session. launch blocks its worker thread until the session reports
 * started or stopped, or until the monitor is canceled. A DebugSessionLifecycleListener,
 * registered by each delegate, maps service events back to their CodeLaunch and updates a shared
 * DebugSessionState. That state's latch wakes the waiting thread. The same state map lets a second
 * debug launch of an already running configuration be refused, and compound configurations fan out
 * into separate launches of their members.
 */
package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.debug.model.CodeLaunch;
import com.privavik.eclipse.code.debug.model.ICodeDebugSessionLifecycleListener;
import com.privavik.eclipse.code.debug.validator.LaunchHandleValiationService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.internal.core.LaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.console.ConsoleManager;
import org.eclipse.ui.progress.UIJob;

public class CodeLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	/**
	 * Session phases stored in DebugSessionState. Only STARTED and STOPPED release its latch, and
	 * STOPPED is the only phase isDebugSessionRunning treats as finished.
	 */
	private static final int ABOUT_TO_BE_STARTED = 0;
	private static final int STARTING = 1;
	private static final int STARTED = 2;
	private static final int STOPPED = 3;

	private final class DebugSessionLifecycleListener implements ICodeDebugSessionLifecycleListener {

		@Override
		public void sessionStarted(ProcessHandle processHandle) {
			setLaunchState(processHandle, STARTED);
		}

		@Override
		public void sessionStopped(ProcessHandle processHandle) {
			setLaunchState(processHandle, STOPPED);
		}

		@Override
		public void sessionStarting(ProcessHandle processHandle) {
			setLaunchState(processHandle, STARTING);
		}

		@Override
		public void sessionCallStackChanged(List<DebugTargetHandle> debugTargetHandles) {
		}

		/**
		 * Events for a process with no known launch, or for a launch held in another delegate
		 * instance's map, find no state and are dropped.
		 */
		private void setLaunchState(ProcessHandle processHandle, int state) {
			CodeLaunch codeLaunch = CodeLaunchManager.INSTANCE.findLaunch(processHandle);
			DebugSessionState debugSessionState = debugSessionStates.get(codeLaunch);
			if (debugSessionState != null) {
				debugSessionState.setState(state);
			}
		}

	}

	/**
	 * Holds the phase of one launch and the latch that launch waits on. Setting STOPPED after
	 * STARTED counts down again, which does no harm because a CountDownLatch stays at zero.
	 */
	private final class DebugSessionState {
		private final CountDownLatch latch;
		private int state;

		public DebugSessionState(CountDownLatch latch) {
			this.latch = latch;
		}

		public void setState(int state) {
			this.state = state;
			if (state == STARTED || state == STOPPED) {
				latch.countDown();
			}
		}

		public int getState() {
			return state;
		}

	}

	/**
	 * Keyed by launch. Entries are added from the launching thread and read from listener
	 * callbacks, so the map is wrapped to be synchronized.
	 */
	private final Map<CodeLaunch, DebugSessionState> debugSessionStates = Collections.synchronizedMap(new HashMap<>());

	public CodeLaunchConfigurationDelegate() {
		// Each delegate instance adds its own listener, so service events reach every instance's
		// map.
		CodeDebugService.getService().addDebugSessionLifecycleListener(new DebugSessionLifecycleListener());
	}

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		vU.AS__11116alk23n42cana(() -> {
			// Refuses a second debug launch while a launch with the same configuration name is not
			// STOPPED. The new launch is removed from the launch manager, and the error dialog
			// opens asynchronously on the UI thread. Run mode skips this check.
			if (ILaunchManager.DEBUG_MODE.equals(mode) && isDebugSessionRunning((CodeLaunch) launch)) {
				Display.getDefault()
						.asyncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),
								"Launch Debug Configuration",
								"There is already a debug configuration \"" + ((LaunchConfiguration) launch.getLaunchConfiguration()).getName()
										+ "\" running."));
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				return;
			}
			CodeUIUtil.startCodeMixEngineIfNecessary();
			LaunchHandle launchHandleMatch = null;
			// Nothing else counts this latch down. When no handle is found, await acts as a plain
			// five-second pause before the next lookup, and a valid handle ends the loop.
			CountDownLatch acquireLaunchHandleLatch = new CountDownLatch(1);
			int attempt = 0;
			int MAX_ATTEMPTS = 12;
			// attempt starts at 0 and is incremented before each lookup, so the loop makes at most
			// 13 lookups.
			while (!monitor.isCanceled() && acquireLaunchHandleLatch.getCount() > 0 && attempt <= MAX_ATTEMPTS) {
				attempt++;
				launchHandleMatch = CodeLaunchManager.INSTANCE.findLaunchHandle(configuration);
				if (launchHandleMatch == null) {
					CodeDebugService service = (CodeDebugService) CodeDebugService.getService();
					// Asks the service to reread launch configurations so that a later lookup can
					// find the handle.
					service.onLaunchConfigChanged();
					try {
						acquireLaunchHandleLatch.await(5000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						CodeDebug.getDefault().log(e);
						break;
					}
				} else if (LaunchHandleValiationService.getInstance().isValid(launchHandleMatch)) {
					acquireLaunchHandleLatch.countDown();
				} else {
					// An invalid handle cancels quietly: the check below then returns without
					// showing a dialog.
					monitor.setCanceled(true);
					break;
				}
			}
			if (monitor.isCanceled()) {
				return;
			}
			// Reached when the lookups run out, or when the wait is interrupted before a handle is
			// found.
			if (launchHandleMatch == null) {
				CodeDebug.getDefault().log(
						"Could not find launch handle for debug configuration: " + launch.getLaunchConfiguration().getName(),
						IStatus.ERROR);
				monitor.setCanceled(true);
				Display.getDefault().asyncExec(() -> MessageDialog.openError(Display.getDefault().getActiveShell(),
						"Launch Debug Configuration", "Cannot start a debug configuration \"" + ((LaunchConfiguration) launch.getLaunchConfiguration()).getName()
								+ "\"" + "\n\nReason: timeout after 60 seconds."));
				return;
			}
			LaunchHandle launchHandle = launchHandleMatch;
			try {
				// A compound configuration is not launched itself. The monitor is canceled and
				// each member is launched separately. If reading the attribute fails, the error is
				// logged and the configuration launches as a normal one.
				if (configuration.hasAttribute("compoundLaunchConfigurationNames")) { //$NON-NLS-1$
					monitor.setCanceled(true);
					launchCompound(configuration, mode);
					return;
				}
			} catch (CoreException e) {
				CodeDebug.getDefault().log(e);
			}
			CodeLaunch codeLaunch = (CodeLaunch) launch;
			CountDownLatch latch = new CountDownLatch(1);
			DebugSessionState debugSessionState = new DebugSessionState(latch);
			// The state goes into the map before the session starts, so that listener events for
			// this launch can find it.
			debugSessionState.setState(ABOUT_TO_BE_STARTED);
			debugSessionStates.put(codeLaunch, debugSessionState);
			switch (mode) {
			case ILaunchManager.DEBUG_MODE:
				// Brings the console view forward and selects the console named Debug Console, if
				// there is one. Failures here are logged and do not stop the launch.
				Display.getDefault().asyncExec(() -> {
					try {
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IConsoleConstants.ID_CONSOLE_VIEW, null, IWorkbenchPage.VIEW_ACTIVATE);
						ConsoleManager consoleManager = (ConsoleManager)ConsolePlugin.getDefault().getConsoleManager();
						for (IConsole next : consoleManager.getConsoles()) {
							if("Debug Console".equals(next.getName())) {
								consoleManager.showConsoleView(next);
								break;
							}
						}
					} catch(Exception e) {
						CodeDebug.getDefault().log(e);
					}
				});

				// The project is registered with the engine before debugging starts. A failure in
				// either stage marks the session STOPPED, which releases the wait below.
				EngineService.getEngine().registerProject(getLaunchJsonProject(configuration))
					.thenAccept(ignored -> {
						CodeDebugService.getService().startDebugging(launchHandle, false)
							.thenAccept(finished -> {
								CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.DEBUG$GENERIC$DEBUG);
							}).exceptionally(ex -> {
								reportLaunchFailure(debugSessionState, ex);
								return null;
							});
					}).exceptionally(ex -> {
						reportLaunchFailure(debugSessionState, ex);
						return null;
					});
				break;
			case ILaunchManager.RUN_MODE:
				// Same chain as debug mode, except that startDebugging gets true and the run
				// metric is recorded.
				EngineService.getEngine().registerProject(getLaunchJsonProject(configuration))
					.thenAccept(ignored -> {
						CodeDebugService.getService().startDebugging(launchHandle, true)
							.thenAccept(finished -> {
								CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.DEBUG$GENERIC$RUN);
							}).exceptionally(ex -> {
								reportLaunchFailure(debugSessionState, ex);
								return null;
							});
					}).exceptionally(ex -> {
						reportLaunchFailure(debugSessionState, ex);
						return null;
					});
				break;
			}
			try {
				// Polls every 500 ms until the session starts or stops. Cancellation terminates
				// the launch and marks it STOPPED, while a stop event, a launch failure or a
				// terminated launch cancels the monitor. For example, a failed registerProject
				// sets STOPPED, the latch opens, and this loop cancels the monitor and exits.
				while(true) {
					if (monitor.isCanceled()) {
						try {
							launch.terminate();
						} catch (DebugException e) {
							CodeDebug.getDefault().log(e);
						}
						debugSessionState.setState(STOPPED);
						return;
					}
					latch.await(500, TimeUnit.MILLISECONDS);
					if (debugSessionState.getState() == STARTED) {
						break;
					}
					if (debugSessionState.getState() == STOPPED || launch.isTerminated()) {
						debugSessionState.setState(STOPPED);
						monitor.setCanceled(true);
						break;
					}
				}
			} catch (InterruptedException e) {
				CodeDebug.getDefault().log(e);
			}
		});
	}

	/**
	 * Iterating over a synchronized map's key set needs the map's own lock; without it, a
	 * concurrent put could break the iteration. Launches whose configuration is null are skipped.
	 */
	private boolean isDebugSessionRunning(CodeLaunch launch) {
		String name = ((LaunchConfiguration) launch.getLaunchConfiguration()).getName();
		synchronized (debugSessionStates) {
			for (CodeLaunch next : debugSessionStates.keySet()) {
				if (next.getLaunchConfiguration() != null && name.equals(((LaunchConfiguration) next.getLaunchConfiguration()).getName())
						&& STOPPED != debugSessionStates.get(next).getState()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Setting STOPPED here is what lets the wait loop in launch finish after an asynchronous
	 * failure.
	 */
	private void reportLaunchFailure(DebugSessionState debugSessionState, Throwable ex) {
		CodeDebug.getDefault().log("Could not start launch: " + ex, IStatus.ERROR);
		debugSessionState.setState(STOPPED);
	}

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		return new CodeLaunch(configuration, mode);
	}

	@Override
	protected IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Builds only the project that contains launch.json. Any error, or no such project, falls
		// back to the default build order.
		try {
			IProject project = getLaunchJsonProject(configuration);
			if (project != null) {
				return new IProject[] { project };
			}
		}
		catch (Throwable ex) {
		}
		return super.getBuildOrder(configuration, mode);
	}

	/**
	 * Maps the configuration's launchJsonPath to the workspace project holding that file. A
	 * location outside the workspace gives null, and errors are logged and also give null.
	 */
	private IProject getLaunchJsonProject(ILaunchConfiguration configuration) {
		try {
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			IPath launchJsonPath = new Path(getLaunchJsonFile(configuration).getAbsolutePath());
			IFile file = workspaceRoot.getFileForLocation(launchJsonPath);
			if (file == null) {
				return null;
			}
			return file.getProject();
		} catch (Exception e) {
			CodeDebug.getDefault().log(e);
		}
		return null;
	}

	private File getLaunchJsonFile(ILaunchConfiguration configuration) throws CoreException {
		String launchJsonLocation = configuration.getAttribute("launchJsonPath", "");
		return Paths.get(launchJsonLocation).toFile();
	}

	@SuppressWarnings("unchecked")
	private void launchCompound(ILaunchConfiguration compound, String mode) {
		try {
			List<String> launchNames = compound.getAttribute("compoundLaunchConfigurationNames", new ArrayList<>());
			String launchJsonPath = compound.getAttribute("launchJsonPath", "");

			List<ILaunchConfiguration> configurations = new ArrayList<>();
			for (String launchName : launchNames) {
				// Names not found for this launch.json are skipped without notice.
				ILaunchConfiguration configuration = CodeLaunchManager.INSTANCE.findLaunchConfiguration(launchName, launchJsonPath);
				if (configuration != null) {
					configurations.add(configuration);
				}
			}

			for (ILaunchConfiguration conf : configurations) {
				// Each member launches in its own system UI job, so DebugUITools.launch runs on
				// the UI thread and the job stays out of the progress view.
				UIJob launchJob = new UIJob("") {
					public IStatus runInUIThread(IProgressMonitor monitor) {
						DebugUITools.launch(conf, mode);
						return Status.OK_STATUS;
					}
				};
				launchJob.setSystem(true);
				launchJob.setUser(false);
				launchJob.schedule();
			}
		} catch (CoreException e) {
			CodeDebug.getDefault().log(e);
		}
	}
}
