/*
 * Launches a project's npm dev-server script as a shell terminal task and blocks until the
 * matching project server reports it has started. launch builds the command line from the
 * configuration, npmServe turns it into a task and process, and the host and port are taken either
 * from the configured URL or from a ServerPortDetector that scans terminal output. The waiting
 * loop then ends on a STARTED or STOPPED state event, on cancellation, on a set terminated flag,
 * or after too long without terminal output. Cleanups queued on a DisposalGuard remove the launch
 * or terminate the process when startup does not complete.
 */
package com.privavik.eclipse.code.npm.server;

import com.privavik.eclipse.code.TaskRunner;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.terminal.ITerminalTaskListener;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;
import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class NpmServeProjectServerLaunchConfigDelegate extends LaunchConfigurationDelegate {
    
    /**
     * Read once from the npm.server.start.timeout system property, in milliseconds; the wait loop
     * measures it from the last terminal output, not from launch start.
     */
    private static final int SERVER_STARTUP_TIMEOUT = Integer.getInteger("npm.server.start.timeout", 60
            * 1000); // one minute

    public static final String LAUNCH_TYPE_ID = "com.privavik.eclipse.code.npm.based.server.launch";

    /**
     * Resolved once, when the class is loaded, from the debug launch manager.
     */
    public static final ILaunchConfigurationType LAUNCH_TYPE = DebugPlugin.getDefault().getLaunchManager()
            .getLaunchConfigurationType(LAUNCH_TYPE_ID);

    public static final String ATTR_SERVE_COMMAND = "serve-command";
    public static final String ATTR_CUSTOM_ARGS = "custom-args";
    public static final String ATTR_URL = "url";
    public static final String ATTR_AUTO_DETECT_URL = "auto-detect-url";

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor mon)
            throws CoreException {

        // Each launch has its own server and flag, since the delegate is shared by all launches;
        // the port detector and the server listener both set the flag during a run.
        TaskRunner.runTask(() -> {
             final AtomicBoolean terminated = new AtomicBoolean();
        	 CodeUIUtil.startCodeMixEngineIfNecessary();
    		SubMonitor monitor = SubMonitor.convert(mon, 100);
    		DisposalGuard guard = new DisposalGuard();
    		try {
    		    launch.setAttribute("lc-name", configuration.getName());
    
                Disposable removeLaunch = new Disposable() {
    				@Override
                    public void dispose() {
    					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
    				}
    			};
    			guard.add(removeLaunch);
    
                boolean debugMode = mode.equals(ILaunchManager.DEBUG_MODE);
                if (!debugMode) {
                    assert mode.equals(ILaunchManager.RUN_MODE);
                }
                final INodejsProjectServer server = NodejsProjectServersManager.findServer(configuration);
    
                // A one-element array serves both as the lock and as a mutable flag that the
                // anonymous listener can write.
                final boolean serverLaunchFinished[] = new boolean[1];
    
                NodejsProjectServerListenerAdapter serverLaunchFinishedListener = new NodejsProjectServerListenerAdapter() {
    
                    @Override
                    public void serverStateChanged(INodejsProjectServer projectServer) {
                        ServerState state = server.getServerState();
                        // Only a final state of this launch's server counts: STOPPED also sets
                        // terminated so the wait loop fails instead of succeeding, and the
                        // listener removes itself so it fires at most once.
                        if (server == projectServer && (state == ServerState.STARTED || state == ServerState.STOPPED)) {
    
                            if(state == ServerState.STOPPED) {
                            	terminated.set(true);
                            }
                            
                            synchronized (serverLaunchFinished) {
                                serverLaunchFinished[0] = true;
                                serverLaunchFinished.notifyAll();
                            }
                            NodejsProjectServersManager.removeServerListener(this);
                        }
                    }
                };
    
                final NpmServeProjectServerDelegate serverDelegate = server
    					.getAdapter(NpmServeProjectServerDelegate.class);
    
    			// mark the server as stopped if the launch is aborted
                guard.add(new Disposable() {
    				@Override
                    public void dispose() {
    					try {
    						serverDelegate.stateChange(NpmServeProjectServerDelegate.StateTransition.STOP_DETECTED);
    					} catch (CoreException e) {
    						// suppressed here
    					}

                    }
    			});
    			
                monitor.subTask("launching serve process...");
    
    			// An empty serve command is kept as is; custom arguments are appended after one
    			// space, e.g. "npm run serve" plus "--port 4000" gives "npm run serve --port
    			// 4000".
    			String command = configuration.getAttribute(ATTR_SERVE_COMMAND, "");
    			// the custom arguments that the Main tab stores follow the 'npm run' command
    			String customArgs = configuration.getAttribute(ATTR_CUSTOM_ARGS, "");
    			if (!customArgs.isEmpty()) {
    				command += " " + customArgs;
    			}
    			// A null process means npmServe has already logged a CoreException.
    			final NpmServeTaskProcess process = npmServe(configuration, launch, command, serverDelegate, terminated);
    			if (process == null) {
    				throw new PrivavikCoreException("Server failed to start", LocalWebServerCorePlugin.getDefault());
    			}
    			monitor.worked(60);
    
    			launch.addProcess(process);
    			serverDelegate.processStarted(process, mode);

                NodejsProjectServersManager.addServerListener(serverLaunchFinishedListener);
    
    			// Once the process belongs to the launch, the queued cleanup that removed the
    			// launch is swapped for one that terminates the process.
    			guard.remove(removeLaunch);
                guard.add(new Disposable() {
    				@Override
                    public void dispose() {
    					try {
    						process.terminate();
    					} catch (DebugException e) {
    						LocalWebServerCorePlugin.getDefault().log(e);
                        }
                    }
    			});
    
    			monitor.worked(5);
    			monitor.subTask("waiting for the server to start...");
    
                // Progress budget for the wait: each second reports 5% of what is left, e.g. 1.35,
                // then 1.2825, so the sum stays below 27 however long the wait lasts.
                double chunk = 27.0;
                synchronized (serverLaunchFinished) {
                    while (!serverLaunchFinished[0]) {
                        try {
                            // The one-second timeout makes cancellation, timeout and the
                            // terminated flag get checked even when the listener never calls
                            // notifyAll.
                            serverLaunchFinished.wait(1000);
                        } catch (InterruptedException e) {
                            throw new OperationCanceledException();
                        }
                        if (monitor.isCanceled()) {
                            throw new OperationCanceledException();
                        }
    					double size = 0.05 * chunk;
    					chunk -= size;
    					monitor.internalWorked(size);
    
                        long now = System.currentTimeMillis();
                        // A server that keeps printing output never times out here; terminated is
                        // set by the STOPPED listener, by a stopped task, or by the port detector
                        // after repeated engine failures.
                        if (now - process.getTask().getTerminalDataLastReceivedAt() > SERVER_STARTUP_TIMEOUT || terminated.get()) {
    						guard.discharge();
    						serverStartTimedOut(serverDelegate.getServer(), configuration);
                            serverDelegate.stop();
                            throw new PrivavikCoreException(
                                    "Timed out waiting for server to start. Please ensure you have run 'npm install' command.",
                                    LocalWebServerCorePlugin.getDefault());
                        }
                    }
                }
    			monitor.worked(20);
    
                // The loop also ends on STOPPED, so the state has to be checked again before the
                // launch counts as successful.
                if (server.getServerState() != ServerState.STARTED) {
                    throw new PrivavikCoreException("Server failed to start", LocalWebServerCorePlugin.getDefault());
                }
                guard.discharge();
            } catch (CoreException e) {
                LocalWebServerCorePlugin.getDefault().log(e);
            } finally {
    			guard.doFinally();
                monitor.done();
            }
        });
    }

    /**
     * The failure monitor is loaded by class name from the localwebserver UI bundle; if that
     * bundle is not installed, nothing is reported.
     */
    private void serverStartTimedOut(INodejsProjectServer server, ILaunchConfiguration configuration) {
        Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.localwebserver.ui");
        if (bundle != null) {
            try {
                IServerPortDetectionFailureListener listener = (IServerPortDetectionFailureListener) bundle
                        .loadClass(
                                "com.privavik.eclipse.code.localwebserver.ui.server.NPMServerPortDetectionFailureMonitor")
                        .newInstance();
                listener.serverStartupTimedOut(server, configuration);
            } catch (Exception e) {
                CodeCore.getDefault().log(e);
            }
        }
    }

    protected NpmServeTaskProcess npmServe(ILaunchConfiguration configuration, ILaunch launch, String serveCommand,
            NpmServeProjectServerDelegate serverDelegate, AtomicBoolean terminated) {


		try {
			// Requires at least one mapped resource; the first one's project supplies the task
			// name, label and working folder.
			IProject project = configuration.getMappedResources()[0].getProject();
			// The task id is the current time in milliseconds, as a string.
			ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(new Date().getTime()));
			task.setTaskName(project.getName());
			task.setLabel(project.getName());
			task.setWorkspaceFolder(project.getLocation().toOSString());
			task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);

			ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(true, true,
					ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
					ViperTaskPresentationOptions.ViperPanelKind.NEW);
			task.setPresentation(presentation);
			task.setCommand(serveCommand);
			task.setWorkspaceFolder(project.getLocation().toOSString());

			boolean detectPort = true;

			if (!configuration.getAttribute(ATTR_AUTO_DETECT_URL, true)) {
				try {
					URL url = new URL(configuration.getAttribute(ATTR_URL, ""));

					serverDelegate.hostDetected(url.getHost());
					serverDelegate.portDetected(String.valueOf(url.getPort() > 0 ? url.getPort() : url.getDefaultPort()));

					task.addTerminalTaskListener(new ITerminalTaskListener() {
						@Override
						public void taskStopped() {
							// NOP
						}
						
						@Override
						public void taskStarted() {
							// The startup detector is triggered as soon as the task starts, and
							// the listener then unregisters itself on the display thread so it
							// runs once.
							serverDelegate.triggerStartupDetector();
							Display.getDefault().asyncExec(()->{
								task.removeTerminalTaskListener(this);
							});
						}
					});
					detectPort = false;
				} catch (Exception E) {
					CodeCore.getDefault().log(E);
				}
			}
			if (detectPort) {
				// The constructor registers the detector on the task, so no reference has to be
				// kept here.
				new ServerPortDetector(task,serverDelegate,terminated);
			}

			NpmServeTaskProcess npmServeTaskProcess = new NpmServeTaskProcess(task, launch, serverDelegate.getServer(), serveCommand);
			return npmServeTaskProcess;


		} catch (CoreException e) {
            LocalWebServerCorePlugin.getDefault().log(e);
        }
        return null;
    }

    /**
     * Listens to the task: a start schedules a LineMatcherJob after 500 ms, and a stop sets the
     * shared terminated flag that ends the launch's wait.
     */
    private final class ServerPortDetector implements ITerminalTaskListener {

    	private final Pattern portPattern = Pattern.compile("(localhost|127.0.0.1|0.0.0.0):([0-9]+)");
    	private final NpmServeProjectServerDelegate serverDelegate;
    	private ViperTaskDefinition task;
    	private final AtomicBoolean terminated;
    	
    	public ServerPortDetector(ViperTaskDefinition task, NpmServeProjectServerDelegate serverDelegate, AtomicBoolean terminated) {
    		this.serverDelegate = serverDelegate;
    		this.task = task;
    		this.terminated = terminated;
    		task.addTerminalTaskListener(this);

    	}

		private class LineMatcherJob extends Job {

			/**
			 * Counts engine exceptions; up to three retries at 1.5 s while the engine stays
			 * CONNECTED, after which terminated is set.
			 */
			private int failed = 0;
			
			private ViperTaskDefinition task;

			public LineMatcherJob(ViperTaskDefinition task) {
				super("Engine Line Matcher Job");
				this.task = task;
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Once terminated is set, polling stops without rescheduling.
				if(terminated.get()) {
					return Status.OK_STATUS;
				}
				try {
					// get all matches from the engine
					List<String> matches = EngineService.getEngine().getMatchesInTerminalOutput(task.getRuntimeTerminalID(), "(localhost|127.0.0.1|0.0.0.0):([0-9]+)");
					if (matches != null && matches.size() > 0) {
						Optional<String> result = matches.stream().reduce((x,y)-> x + " " + y);
						Matcher matcher = portPattern.matcher(result.get());
						if (matcher.find()) {

							String host = matcher.group(1);
							serverDelegate.hostDetected(host);
							String port = matcher.group(2);
							serverDelegate.portDetected(port);
							// Unregistering after detection means a later task stop no longer sets
							// terminated through this detector.
							task.removeTerminalTaskListener(ServerPortDetector.this);
							serverDelegate.triggerStartupDetector();
						}
					} else {
						// With no output matched yet, the same job polls again one second later.
						schedule(1000);
					}
				} catch (Exception exc){
					if(failed < 3 && EngineService.getEngine().getCurrentState() == EngineState.CONNECTED) {
						schedule(1500);
						failed++;
					} else {
						terminated.set(true); // force terminate
					}
				}
				
				return Status.OK_STATUS;
			}

		}

		@Override
		public void taskStopped() {
			terminated.set(true);
		}
		
		@Override
		public void taskStarted() {
			new LineMatcherJob(task).schedule(500);
		}

	}

}
