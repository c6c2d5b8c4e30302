/*
 * Acts as the process-wide gateway between Eclipse code and an external engine process that
 * connects back over a websocket session. start launches the local EngineServer and asks
 * EngineManager to bring the engine up on the server's port. initializeConnection then builds a
 * SessionHandler and reuses or creates the ProjectRegistry, and disposeConnection tears them down
 * and, unless a restart is already under way, schedules backoff restart attempts. Most public
 * methods forward to the current sessionHandler and return a completed, empty or null result when
 * there is none. State changes reach listeners through stateChanged, while the separate ready
 * flag, set by notifyReady, releases work queued with runWhenReady; background jobs watch liveness
 * and the arrival of the first Ready event.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.ICodeLensConsumer;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.engine.api.INewSessionHandler;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputApi;
import com.privavik.eclipse.code.core.engine.api.IViperQuickInputEvents;
import com.privavik.eclipse.code.core.engine.api.IWorkspaceChangeHandler;
import com.privavik.eclipse.code.core.engine.app.EngineManager;
import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.core.engine.model.CodePreview;
import com.privavik.eclipse.code.core.engine.model.Command;
import com.privavik.eclipse.code.core.engine.model.DebugHandle;
import com.privavik.eclipse.code.core.engine.model.DefinitionLocation;
import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.code.core.engine.model.EditingResult;
import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.ExecuteCommandResult;
import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.core.engine.model.FileOpeningResult;
import com.privavik.eclipse.code.core.engine.model.HoverData;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.engine.model.LineToken;
import com.privavik.eclipse.code.core.engine.model.Location;
import com.privavik.eclipse.code.core.engine.model.OcticonsDefinitions;
import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.core.engine.model.ResourceEdit;
import com.privavik.eclipse.code.core.engine.model.ScopeHandle;
import com.privavik.eclipse.code.core.engine.model.Selection;
import com.privavik.eclipse.code.core.engine.model.SettingConfigurations;
import com.privavik.eclipse.code.core.engine.model.SettingDefaultValue;
import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.engine.model.StackFrameHandle;
import com.privavik.eclipse.code.core.engine.model.Suggestion;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.engine.model.TerminalInitialized;
import com.privavik.eclipse.code.core.engine.model.TerminalSize;
import com.privavik.eclipse.code.core.engine.model.ThreadHandle;
import com.privavik.eclipse.code.core.engine.model.ValidationResult;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskOutputType;
import com.privavik.eclipse.code.core.engine.model.WordAtPosition;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstallResult;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.extensions.UninstallResult;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.core.preferences.ISettingsChangeListener;
import com.privavik.eclipse.code.core.quickopen.QuickOpenDelegateFactory;
import com.privavik.eclipse.code.core.quickopen.internal.IQuickOpenFilterEventBus;
import com.privavik.eclipse.code.core.util.Proxy;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.privavik.eclipse.notifications.NotificationManager;
import com.google.common.base.Strings;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.websocket.DeploymentException;
import javax.websocket.Session;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Obtained only through getEngine, since the constructor is private; every field below belongs to
 * that single shared instance.
 */
public class EngineService {

	/**
	 * Set by the ready-check job when it falls back to extension retrieval, so that a later
	 * genuine Ready event logs one info message and then clears the flag.
	 */
	protected boolean logWhenReady;
	/**
	 * Second half of a two-step filter kept by acceptFileActivateOrIgnoreDueToClose: holds the
	 * path of the activation that was just suppressed, so that a repeat activation for that same
	 * path is suppressed as well.
	 */
	private String ignoreSubsequentFileActivateDueToCloseForFile;
	/**
	 * Arms the filter; the next activation consumes it and records its path in the field above.
	 */
	private boolean ignoreSubsequentFileActivateDueToCloseOnce;
	/**
	 * Read once from a boolean system property and false unless that property is "true"; gates
	 * creation of the keepalive checker job in start.
	 */
	private boolean USE_KEEPALIVE = Boolean.getBoolean("enable.codemix.engine.keepalive");
	/**
	 * Milliseconds between keepalive checks, also used as the delay before the first check after a
	 * successful start.
	 */
	private static final int ENGINE_CHECK_FREQUENCY = 30000;
	/**
	 * Created lazily by getEngine; the method is synchronized so two threads racing on first use
	 * still share one instance.
	 */
	private static EngineService service;

	public static synchronized EngineService getEngine() {
		if (service == null) {
			service = new EngineService();
		}
		return service;
	}

	/**
	 * Created on the first start and then reused; forceRestart and RestartEngineJob stop and start
	 * this same object in place.
	 */
	private EngineServer server;
	/**
	 * Null whenever no websocket session is attached; set in initializeConnection and cleared in
	 * disposeConnection, which is why nearly every method tests it first.
	 */
	private SessionHandler sessionHandler;
	/**
	 * Receives ready, disconnect and launch-failure callbacks; notifyReadyInternal,
	 * disposeConnection and reportEngineFailure call it without a null check, so start or
	 * initWorkspaceHandler must have set it first.
	 */
	private IWorkspaceChangeHandler workspaceHandler;
	/**
	 * Plain HashSet iterated in initializeConnection; each entry is told about every new session.
	 */
	private Set<INewSessionHandler> newSessionHandlers = new HashSet<>();
	/**
	 * Synchronized set so handlers can be added or removed from other threads; notifications run
	 * over a snapshot from getEngineStateHandlers.
	 */
	private Set<IEngineStateHandler> engineStateHandlers = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Maps a launched custom task definition to the id it had at launch, for matching the engine's
	 * start, end and terminal notifications; weak keys let a definition dropped elsewhere be
	 * collected, and iteration must hold the map's lock, as the code below does.
	 */
	private Map<ViperTaskDefinition, String> tasksNeedingIDs = Collections
			.synchronizedMap(new WeakHashMap<ViperTaskDefinition, String>());
	/**
	 * Updated by stateChanged and, for CONNECTED, directly by initializeConnection.
	 */
	private EngineState currentState = EngineState.ABOUT_TO_BE_STARTED;
	/**
	 * Distinct from the CONNECTED state: only notifyReadyInternal sets it, and any state other
	 * than CONNECTED as well as disposeConnection clear it.
	 */
	private boolean ready = false;
	private ICodeLensConsumer codeLensConsumer;
	/**
	 * Created on the first connection and afterwards kept across reconnects with only its session
	 * swapped, so it outlives individual sessions; its sync future gates the settings calls.
	 */
	private ProjectRegistry projectRegistry;
	/**
	 * The current keepalive job; the job reschedules itself only while it is still this field's
	 * value, so clearing or replacing the field ends the old loop.
	 */
	private Job engineCheckerJob;
	/**
	 * True only while forceRestart runs, so that a failure reported by the engine being torn down
	 * is ignored by reportEngineFailure.
	 */
	private boolean forcedRestart;
	/**
	 * Kept so the same proxy settings can be sent again to every new session from
	 * initializeConnection.
	 */
	private Collection<IProxyData> proxyData;
	/**
	 * One proxy object for the whole service: its proxied view is handed to each new
	 * SessionHandler, and setQuickInputAPI replaces the stub behind it.
	 */
	private final Proxy<IViperQuickInputApi> quickInputAPI = new Proxy<>(IViperQuickInputApi.class);
	/**
	 * Latches true on the first STARTING state and is not reset anywhere in this class.
	 */
	private boolean engineHasBegunInitialization;

	/**
	 * When the engine-status logging system property is true, registers a state handler that logs
	 * each new state at info level.
	 */
	private EngineService() {
		if (Boolean.getBoolean("codemix.log.engine.status")) {
			engineStateHandlers.add(new IEngineStateHandler() {
				@Override
				public void onEngineStateChange(EngineState state) {
					CodeCore.getDefault().log("CodeMix Engine status is now: " + state, IStatus.INFO);
				}
			});
		}
	}

	/**
	 * Returns true when EngineManager reports the engine initialized on the server's port; a
	 * DeploymentException from the server is logged and yields false without any state change,
	 * while an initialization failure moves the state to DISCONNECTED.
	 */
	public boolean start(IWorkspaceChangeHandler workspaceHandler, IProgressMonitor monitor) {
		if (server == null) {
			this.server = new EngineServer();
		}
		this.workspaceHandler = workspaceHandler;
		boolean result;
		try {
			// The port chosen by the local server is what the engine is told to connect back to.
			int port = this.server.start();
			result = EngineManager.getManager().initialize(port, monitor);
		} catch (DeploymentException e) {
			CodeCore.getDefault().log(e);
			// Well, no engine
			return false;
		}

		// A successful start with keepalive enabled replaces any previous checker, so at most one
		// checker loop stays current.
		if (result && USE_KEEPALIVE) {
			if (engineCheckerJob != null) {
				engineCheckerJob.cancel();
			}
			// Each run asks the session whether the engine is alive and waits up to 30 seconds; a
			// timeout starts a RestartEngineJob, and any other failure, including interruption or
			// a failed future, is ignored.
			engineCheckerJob = new Job("Check Engine") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						if(sessionHandler != null) {
							sessionHandler.areYouAlive().get(30, TimeUnit.SECONDS);
						}
					} catch (TimeoutException e) {
						CodeCore.getDefault().log("Engine appears to be unresponsive, automatically restarting CodeMix Engine");
						RestartEngineJob restartJob = new RestartEngineJob();
						restartJob.restart();
					} catch (Exception e) {
						//ignored
					}

					// Reschedules itself every 30000 ms, even after starting a restart, while it is
					// still the current checker.
					if (engineCheckerJob == this) {
						schedule(ENGINE_CHECK_FREQUENCY);
					}
					return Status.OK_STATUS;
				}
			};
			// System jobs are not shown to the user in the progress views.
			engineCheckerJob.setSystem(true);
			engineCheckerJob.schedule(ENGINE_CHECK_FREQUENCY);
		} else if (!result) {
			// Without keepalive a successful start does nothing more here; the connection
			// callbacks drive the later state changes.
			stateChanged(EngineState.DISCONNECTED);
		}

		return result;
	}

	/**
	 * Cancels the keepalive loop first so it cannot start a restart while shutting down; the
	 * graceful shutdown request with its 5 second wait is sent only when there is no server but a
	 * session remains.
	 */
	public void stop() {
		if (engineCheckerJob != null) {
			engineCheckerJob.cancel();
			engineCheckerJob = null;
		}
		if (server != null) {
			server.stop();
			EngineManager.getManager().stop();
		} else if (sessionHandler != null) {
			try {
				CompletableFuture<Void> result = sessionHandler.shutdownNow();
				result.get(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				//ignored
			}
		}
	}

	/**
	 * Ignored while a restart is in progress; otherwise the state becomes RESTARTING before the
	 * engine is asked to reload, and the just-installed extension list is cleared once the reload
	 * completes. A session must be attached, since it is used without a check.
	 */
	public void reload() {
		if (EngineState.RESTARTING.equals(currentState)) {
			return;
		}
		// reload processes
		stateChanged(EngineState.RESTARTING);
		NotificationManager.getInstance().hideAllEngineNotifications();
		CompletableFuture<Void> future = sessionHandler.reload();
		future.thenAccept(res -> {
			ExtensionsService.getInstance().clearJustInstalled();
		});
	}

	/**
	 * Runs a full teardown and start cycle while forcedRestart suppresses failure reports from the
	 * engine being stopped; the finally block clears that flag even if a step throws.
	 */
	public void forceRestart() {
		try {
			forcedRestart = true;
			stateChanged(EngineState.RESTARTING);
			if (engineCheckerJob != null) {
				engineCheckerJob.cancel();
				engineCheckerJob = null;
			}

			this.server.stop();
			EngineManager.getManager().stop();

			// Asserting RESTARTING again, whatever the stop calls left behind, makes
			// disposeConnection return before its own DISCONNECTED change and automatic
			// RestartEngineJob, so only this method restarts the engine.
			stateChanged(EngineState.RESTARTING);
			disposeConnection();
			NotificationManager.getInstance().hideAllEngineNotifications();

			// start already moves to DISCONNECTED when initialization fails, so the state check
			// only acts when start returned false from a DeploymentException and the state is
			// still RESTARTING.
			if (!start(workspaceHandler, new NullProgressMonitor()) && EngineState.RESTARTING == currentState) {
				stateChanged(EngineState.DISCONNECTED);
			}
		} finally {
			forcedRestart = false;
		}
	}

	/**
	 * Any state other than CONNECTED clears readiness, so runWhenReady queues work again until the
	 * next Ready event; each handler's exception is logged and the remaining handlers are still
	 * notified.
	 */
	public void stateChanged(EngineState state) {
		CodeCore.debug("Engine State Changed: " + state);
		if (state != EngineState.CONNECTED) {
			this.ready = false;
		}
		if (state == EngineState.STARTING) {
			engineHasBegunInitialization = true;
		}
		currentState = state;
		for (IEngineStateHandler h : getEngineStateHandlers()) {
			try {
				h.onEngineStateChange(state);
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
			}
		}
	}

	/**
	 * Reports the latch kept by stateChanged, true once any STARTING state has been seen.
	 */
	public boolean hasEngineHasBegunInitialization() {
		return engineHasBegunInitialization;
	}

	/**
	 * Holding the set's lock keeps size() and toArray() consistent: toArray's return value is
	 * ignored, so a size change between the two calls would leave null slots in the array.
	 */
	private IEngineStateHandler[] getEngineStateHandlers() {
		IEngineStateHandler[] handlers;
		synchronized (engineStateHandlers) {
			handlers = new IEngineStateHandler[engineStateHandlers.size()];
			engineStateHandlers.toArray(handlers);
		}
		return handlers;
	}

	/**
	 * Blocks the caller for up to 20 seconds; returns null when there is no session or the request
	 * fails, times out or is interrupted, logging the error in the latter cases.
	 */
	public String getExtensionsPath() {
		if (sessionHandler == null) {
			return null;
		}
		try {
			return sessionHandler.getExtensionsPath().get(20, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			CodeCore.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Requires an attached session, which is used without a check.
	 */
	public CompletableFuture<String> runTask(String taskID) {
		return sessionHandler.runTask(taskID);
	}

	/**
	 * Requires an attached session, which is used without a check.
	 */
	public CompletableFuture<Void> refreshTasks() {
		return sessionHandler.refreshTasks();
	}

	/**
	 * Returns an already completed future when there is no session, so callers can chain on it
	 * either way.
	 */
	public CompletableFuture<Void> terminateTask(String taskId) {
		if (sessionHandler != null)
			return sessionHandler.terminateTask(taskId);
		else
			return CompletableFuture.completedFuture(null);
	}

	//TODO: Handle files marked as pending but where no effective file was opened (multiple same-file checks per editor!)
	private Set<URI> filesBeingOpened = Sets.newTreeSet(new Ordering<URI>() { 
		@Override
		public int compare(URI firstFile, URI secondFile) {
			// Ordering by the URI text makes two URI objects that print the same count as one
			// pending entry, so repeated adds collapse into one.
			String first = firstFile.toString();
			String second = secondFile.toString();					
			return first.compareTo(second);
		}
	});

	/**
	 * With pending {a}, canActivate(a) is true and canActivate(b) is false; once a is removed the
	 * set is empty and every URI, null included, is accepted. The null test also keeps a null from
	 * reaching the comparator, which calls toString.
	 */
	public boolean canActivate(URI uri) {
		if (uri != null && filesBeingOpened.contains(uri)) {
			return true;
		}
		
		if (filesBeingOpened.size() == 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * Removing a URI that is not pending leaves the set unchanged.
	 */
	public void markAsOpened(URI uri) {
		filesBeingOpened.remove(uri);
	}

	/**
	 * Passing the absolute path through Eclipse's Path yields the operating system's separator
	 * form.
	 */
	public static String getPath(File file) {
		return new Path(file.getAbsolutePath()).toOSString();
	}

	/**
	 * Expects a resource with a local file-system location.
	 */
	public static String getPath(IResource resource) {
		return resource.getLocation().toOSString();
	}

	/**
	 * The file's URI is marked pending before the request is sent; this variant does not remove
	 * it, so the entry stays until markAsOpened is called. The engine's result is reduced to null.
	 */
	public CompletableFuture<Void> openFile(File file, Range selection, String encoding) {
		if (sessionHandler != null) {
			URI fileURI = file.getAbsoluteFile().toURI();
			filesBeingOpened.add(fileURI);
			return sessionHandler.openFile(file, selection, encoding).thenApply(res -> null);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Returns the engine's FileOpeningResult; with no session nothing is marked pending and the
	 * future completes with null.
	 */
	public CompletableFuture<FileOpeningResult> openFile(URI uri, Range selection, String encoding) {
		if (sessionHandler != null) {
			filesBeingOpened.add(uri);
			// The entry is removed once the engine's answer completes, normally or exceptionally.
			return sessionHandler.openURI(uri, selection, encoding).thenApply(res -> {				
				filesBeingOpened.remove(uri);			
				return res;
			}).whenComplete((res, err) -> filesBeingOpened.remove(uri));
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Forwards to the session's save and completes with null when there is none.
	 */
	public CompletableFuture<Void> saveFile(File file) {
		if (sessionHandler != null) {
			return sessionHandler.saveFile(file);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Sends the same save request as saveFile.
	 */
	public CompletableFuture<Void> doSaveFile(File file) {
		if (sessionHandler != null) {
			return sessionHandler.saveFile(file);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Forwards the close to the engine and completes with null when there is no session.
	 */
	public CompletableFuture<Void> closeFile(File file) {
		if (sessionHandler != null) {
			return sessionHandler.closeFile(file);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * URI variant that returns nothing and is ignored without a session.
	 */
	public void closeFile(URI uri) {
		if (sessionHandler != null) {
			sessionHandler.closeFile(uri);
		}
	}

	/**
	 * Ignored without a session.
	 */
	public void touchEditor(File file) {
		if (sessionHandler != null) {
			sessionHandler.touchEditor(file);
		}
	}

	/**
	 * An EditorNotReady from the session is swallowed and treated like having no session: the
	 * caller gets a future already completed with null.
	 */
	public CompletableFuture<Void> revertFile(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.revertFile(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * The collector list and timeout are passed through unchanged; with no session the result is
	 * null rather than an empty ValidationResult.
	 */
	public CompletableFuture<ValidationResult> validateFile(File file, List<String> collectors, int timeout) {
		if (sessionHandler != null) {
			return sessionHandler.validateFile(file, collectors, timeout);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * With no session the future completes with null.
	 */
	public CompletableFuture<ValidationResult> findAllProblemCollectors(File file, int timeout) {
		if (sessionHandler != null) {
			return sessionHandler.findAllProblemCollectors(file, timeout);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Number of Ready events to drop, read from an integer system property that defaults to 0;
	 * with a value of 1 the first notifyReady only decrements it to 0 and the second one takes
	 * effect.
	 */
	private int ignoreReadyEvents = Integer.getInteger("codemix.ignore.ready.events",0);

	/**
	 * Entry point for the engine's Ready event; the counter check comes first so a dropped event
	 * changes nothing else.
	 */
	public void notifyReady() {
		if (ignoreReadyEvents > 0){
			ignoreReadyEvents--;
			return;
		}

		if (logWhenReady) {
			logWhenReady = false;
			CodeCore.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.code.core", "The CodeMix Engine has finally sent the Ready event to Eclipse and full services will now be available."));
		}
		
		notifyReadyInternal();
	}

	/**
	 * Also called from the ready-check job's fallback paths, which skip the drop counter. Re-arms
	 * restartEngineIfReadyNotReceived so a later connection may force one restart again, and runs
	 * queued work in a background job so the caller is not blocked by it.
	 */
	protected void notifyReadyInternal() {
		ready = true;

		if (readyCheckJob != null) {
			readyCheckJob.cancel();
			readyCheckJob = null;
		}
		restartEngineIfReadyNotReceived = true;
		workspaceHandler.notifyReady();

		if (Boolean.getBoolean("codemix.log.engine.status")) {
			CodeCore.getDefault().log("CodeMix Engine status is now: READY", IStatus.INFO);
		}

		Job j = new Job("Notify ready") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The list is copied and cleared under its lock and the runnables run outside it,
				// so a runWhenReady call made meanwhile is not held up.
				List<Runnable> toRun;
				synchronized (runWhenReady) {
					toRun = new ArrayList<>(runWhenReady);
					runWhenReady.clear();
				}
				for (Runnable next : toRun) {
					next.run();
				}
				return Status.OK_STATUS;
			}
		};
		j.setSystem(true);
		j.schedule();
	}

	/**
	 * Guarded by its own monitor in both runWhenReady and the drain job.
	 */
	private List<Runnable> runWhenReady = new ArrayList<>();

	/**
	 * The first check avoids the lock in the common ready case; the recheck under the lock means a
	 * runnable is either queued before the drain job copies the list or run at once on the
	 * caller's thread.
	 */
	public void runWhenReady(Runnable doWhenReady) {
		if (!getEngine().isReady()) {
			synchronized (runWhenReady) {
				if (!getEngine().isReady()) {
					runWhenReady.add(doWhenReady);
					return;
				}
			}
		}
		doWhenReady.run();
	}

	/**
	 * Both the Ready flag and an attached session are required, so a stale flag without a session
	 * reads as not ready.
	 */
	public boolean isReady() {
		if (this.ready && this.sessionHandler != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null, not a completed future, when there is no session, so callers must test the
	 * result.
	 */
	public CompletableFuture<List<SupportedLanguage>> getSupportedLanguages() {

		if (sessionHandler != null) {
			return sessionHandler.getSupportedLanguages();
		} else {
			return null;
		}
	}

	/**
	 * Returns null when there is no session.
	 */
	public CompletableFuture<List<SettingsDefinition>> getSettingsDefinitions() {

		if (sessionHandler != null) {
			return sessionHandler.getSettingsDefinitions();
		} else {
			return null;
		}
	}

	/**
	 * The read is chained after the project registry's sync future, so it is sent only once that
	 * future completes; returns null without a session.
	 */
	public CompletableFuture<Map<String, Object>> getSettings(SettingsScope scope) {

		if (sessionHandler != null) {
			return projectRegistry.getSyncFuture().thenCompose(Void -> {
				return sessionHandler.getSettings(scope);
			});
		} else {
			return null;
		}
	}

	/**
	 * Same ordering as getSettings for a single key; returns null without a session.
	 */
	public CompletableFuture<String> getSettingValue(String key, SettingsScope scope) {

		if (sessionHandler != null) {
			return projectRegistry.getSyncFuture().thenCompose(Void -> {
				return sessionHandler.getSettingValue(key, scope);
			});
		} else {
			return null;
		}
	}

	/**
	 * Sent directly, without waiting on the registry; returns null without a session.
	 */
	public CompletableFuture<WorkspaceSettingEntry> getSettingsTree() {
		if (sessionHandler != null) {
			return sessionHandler.getSettingsTree();
		} else {
			return null;
		}
	}

	/**
	 * A metric is recorded only when something is set or unset, and same-as keys are expanded
	 * before the write is chained after the registry's sync future; returns null without a
	 * session.
	 */
	public CompletableFuture<Void> setSettings(SettingsScope scope, SettingsToChange settings) {

		if (sessionHandler != null) {
			if (!settings.getSet().isEmpty() || !settings.getUnset().isEmpty()) {
				record(scope);
			}
			copySameAsSettings(settings);
			return projectRegistry.getSyncFuture().thenCompose(Void -> {
				return sessionHandler.setSettingsValues(scope, settings);
			});
		} else {
			return null;
		}
	}

	/**
	 * Only the user, workspace and folder scopes are counted; any other scope is skipped.
	 */
	private void record(SettingsScope scope) {
		switch (scope.getScope()) {
		case user:
			CodeMetricsProvider.record(CodeMetricAction.SETTINGS$USER$APPLY);
			break;
		case workspace:
			CodeMetricsProvider.record(CodeMetricAction.SETTINGS$WORKSPACE$APPLY);
			break;
		case folder:
			CodeMetricsProvider.record(CodeMetricAction.SETTINGS$PROJECT$APPLY);
			break;
		default:
			break;
		}
	}

	/**
	 * Copies each set value under the keys its definition lists as same-as: setting a=1, where a
	 * lists b and c, sends a=1, b=1 and c=1. The copy starts from the explicit values, so a
	 * same-as copy replaces an explicit value for that key; unset keys and keys without a
	 * definition pass through untouched.
	 */
	private void copySameAsSettings(SettingsToChange settings) {
		Map<String, Object> allSettings = new HashMap<>(settings.getSet());
		for (Entry<String, Object> nextSetting : settings.getSet().entrySet()) {
			Setting settingDef = SettingsValidationService.getInstance().getSetting(nextSetting.getKey());
			if (settingDef == null) {
				continue;
			}

			Set<String> sameAsSettings = settingDef.getSameAsSettings();
			if (sameAsSettings == null || sameAsSettings.isEmpty()) {
				continue;
			}
			for (String key : sameAsSettings) {
				allSettings.put(key, nextSetting.getValue());
			}
		}
		settings.setSet(allSettings);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<OcticonsDefinitions> getOcticonsDefinitions() {
		if (sessionHandler != null) {
			return sessionHandler.getOcticonsDefinitions();
		} else
			return CompletableFuture.completedFuture(null);
	}

	/**
	 * Projects with no local location are skipped, as are all projects when there is no session;
	 * the result is then an already completed future.
	 */
	public CompletableFuture<Void> registerProject(IProject project) {
		if (project != null && project.getLocation() != null && sessionHandler != null)
			return projectRegistry.register(project);
		else
			return CompletableFuture.completedFuture(null);
	}

	/**
	 * Only a null array is rejected here; the elements go to the registry as given.
	 */
	public CompletableFuture<Void> registerProjects(IProject... projects) {
		if (projects != null && sessionHandler != null)
			return projectRegistry.register(projects);
		else
			return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> performKeystroke(String key) {
		if (sessionHandler != null) {
			return sessionHandler.performKeystroke(key);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Follows the revertFile pattern: no session or EditorNotReady both yield a future completed
	 * with null.
	 */
	public CompletableFuture<Void> edit(File file, String text) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.edit(file, text);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> deleteLeft(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.deleteLeft(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> deleteRight(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.deleteRight(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> deleteWordLeft(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.deleteWordLeft(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> deleteWordRight(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.deleteWordRight(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> tab(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.tab(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> outdent(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.outdent(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same no-session and EditorNotReady handling as edit.
	 */
	public CompletableFuture<Void> indent(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.indent(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Unlike the editing commands above, returns null rather than a completed future when there is
	 * no session or the editor is not ready.
	 */
	public CompletableFuture<Void> setCursorPosition(File file, Selection sel, List<Selection> secondarySel) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.setCursorAndSelection(file, sel, secondarySel);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return null;
	}

	/**
	 * Same null handling as setCursorPosition, using the session call that also reports the
	 * change.
	 */
	public CompletableFuture<Void> setCursorPositionAndReport(File file, Selection sel, List<Selection> secondarySel) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.setCursorAndSelectionAndReport(file, sel, secondarySel);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return null;
	}

	/**
	 * URI variant; it has no EditorNotReady handling and returns null without a session.
	 */
	public CompletableFuture<Void> setCursorPosition(URI uri, Selection sel, List<Selection> secondarySel) {
		if (sessionHandler != null) {
			return sessionHandler.setCursorAndSelection(uri, sel, secondarySel);
		}
		return null;
	}

	/**
	 * EditorNotReady propagates to the caller; without a session the result is null.
	 */
	public CompletableFuture<List<Change>> applyChange(File file, Change codeChange) throws EditorNotReady {
		if (sessionHandler != null) {
			return sessionHandler.applyChange(file, codeChange);
		}
		return null;
	}

	/**
	 * List variant with the same propagation and null result.
	 */
	public CompletableFuture<List<Change>> applyChange(File file, List<Change> codeChange) throws EditorNotReady {
		if (sessionHandler != null) {
			return sessionHandler.applyChange(file, codeChange);
		}
		return null;
	}

	/**
	 * The metric is recorded only when a session exists and before the format request is sent; no
	 * session or EditorNotReady both return null.
	 */
	public CompletableFuture<EditingResult> formatDocument(File file) {
		try {
			if (sessionHandler == null) {
				return null;
			}
			CodeMetricsProvider.record(CodeMetricAction.FORMAT$ALL);
			return sessionHandler.executeEditAction(file, EngineAction.FORMAT_DOCUMENT.getId());
		} catch (EditorNotReady notReady) {
			return null;
		}
	}

	/**
	 * Throws EditorNotReady itself when there is no session, so callers handle a single exception
	 * path for both cases.
	 */
	public CompletableFuture<List<ResourceEdit>> getRenameEdits(File file, int line, int position, String newName)
			throws EditorNotReady {
		if (sessionHandler != null) {
			return sessionHandler.getRenameEdits(file, line, position, newName);
		} else {
			throw new EditorNotReady(file);
		}
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<WordAtPosition> getWordAtPosition(File file, int line, int column) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.getWordAtPosition(file, line, column);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Same handling as formatDocument, with the selection range sent along.
	 */
	public CompletableFuture<EditingResult> formatSelection(File file, Range selection) {
		try {
			if (sessionHandler == null) {
				return null;
			}
			CodeMetricsProvider.record(CodeMetricAction.FORMAT$SELECTION);
			return sessionHandler.executeEditAction(file, EngineAction.FORMAT_SELECTION.getId(), selection);
		} catch (EditorNotReady notReady) {
			return null;
		}
	}

	/**
	 * The command is sent without waiting and its future is not returned; without a session
	 * neither the metric nor the command happens.
	 */
	public void goToDefinition(File file) {
		if (sessionHandler != null) {
			CodeMetricsProvider.record(CodeMetricAction.DEFINITION$INVOKE);
			sessionHandler.executeCommand(EngineAction.GO_TO_DEFINITION.getId());
		}
	}

	/**
	 * Counted under the same definition metric as goToDefinition.
	 */
	public void goToTypeDefinition(File file) {
		if (sessionHandler != null) {
			CodeMetricsProvider.record(CodeMetricAction.DEFINITION$INVOKE);
			sessionHandler.executeCommand(EngineAction.GO_TO_TYPE_DEFINITION.getId());
		}
	}

	/**
	 * Returns null, not a future, when there is no session or the editor is not ready.
	 */
	public CompletableFuture<List<HoverData>> getHoverData(File file, int cursorLine, int cursorColumn)
			throws InterruptedException, ExecutionException, TimeoutException {
		try {
			if (sessionHandler == null) {
				return null;
			} else {
				return sessionHandler.getHover(file, cursorLine, cursorColumn);
			}
		} catch (EditorNotReady ex) {
			return null;
		}
	}

	/**
	 * Returns the definition list directly; null when there is no session or the editor is not
	 * ready.
	 */
	public List<DefinitionLocation> getDefinitionSync(File file, int cursorLine, int cursorColumn)
			throws InterruptedException, ExecutionException, TimeoutException {
		try {
			if (sessionHandler == null) {
				return null;
			} else {
				return sessionHandler.getDefinitionSync(file, cursorLine, cursorColumn);
			}
		} catch (EditorNotReady ex) {
			return null;
		}
	}

	/**
	 * Returns null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<CodePreview> getDefinitionPreview(File file, int cursorLine, int cursorColumn)
			throws InterruptedException, ExecutionException, TimeoutException {
		try {
			if (sessionHandler == null) {
				return null;
			} else {
				return sessionHandler.getDefinitionPreview(file, cursorLine, cursorColumn);
			}
		} catch (EditorNotReady ex) {
			return null;
		}
	}

	/**
	 * The session delivers the result to action; with no session, or when the editor is not ready,
	 * action is not called at all.
	 */
	public void getDefinition(File file, int cursorLine, int cursorColumn,
			Consumer<? super List<DefinitionLocation>> action) {
		try {
			if (sessionHandler != null) {
				sessionHandler.getDefinition(file, cursorLine, cursorColumn, action);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
	}

	/**
	 * Same delivery rules as getDefinition.
	 */
	public void getTypeDefinition(File file, int cursorLine, int cursorColumn,
			Consumer<? super List<DefinitionLocation>> action) {
		try {
			if (sessionHandler != null) {
				sessionHandler.getTypeDefinition(file, cursorLine, cursorColumn, action);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
	}

	/**
	 * Ignored without a session or when the editor is not ready.
	 */
	public void showSuggestion(File file, int cursorLine, int cursorColumn) {
		try {
			if (sessionHandler != null) {
				sessionHandler.showSuggestion(file, cursorLine, cursorColumn);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Void> applySuggestion(File file, int index, int suggId) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.applySuggestion(file, index, suggId);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Returns null when there is no session.
	 */
	public CompletableFuture<List<String>> findInWorkspace(String toFind) {
		if (sessionHandler != null) {
			return sessionHandler.findInWorkspace(toFind);
		}
		return null;
	}

	/**
	 * Returns null, not a completed future, when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Void> paste(File file, String text) {
		try {
			if (sessionHandler == null) {
				return null;
			} else {
				return sessionHandler.paste(file, text);
			}
		} catch (EditorNotReady ex) {
			return null;
		}
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Void> undo(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.undo(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Void> redo(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.redo(file);
			}
		} catch (EditorNotReady ex) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Without a session the result is an empty list rather than null, so filtering code can
	 * iterate it directly.
	 */
	public CompletableFuture<List<QuickOpenResult>> filterQuickOpen(File file, String text, String handlerId) {
		if (sessionHandler != null) {
			return sessionHandler.filterQuickOpen(file, text, handlerId);
		}
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> executeQuickOpenCommand(File file, String id, int cursorLine, int cursorColumn,
			Range selectionRange) {
		if (sessionHandler != null) {
			return sessionHandler.executeQuickOpenCommand(file, id, cursorLine, cursorColumn, selectionRange);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Failures come back as an exceptionally completed future instead of null: EditorNotReady is
	 * passed through, and a missing session becomes a RuntimeException with a no-connection
	 * message, so callers handle both through the future.
	 */
	public CompletableFuture<List<LineToken>> requestLineTokens(File file, int startLine, int endLine) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.requestLineTokens(file, startLine, endLine);
			}
		} catch (EditorNotReady e) {
			CompletableFuture<List<LineToken>> errorFuture = new CompletableFuture<List<LineToken>>();
			errorFuture.completeExceptionally(e);
			return errorFuture;
		}
		CompletableFuture<List<LineToken>> errorFuture = new CompletableFuture<List<LineToken>>();
		errorFuture.completeExceptionally(new RuntimeException("No connection"));
		return errorFuture;
	}

	/**
	 * Raw incoming engine messages go to the current session; they are dropped while none is
	 * attached.
	 */
	void handleMessage(String message) {
		if (sessionHandler != null) {
			sessionHandler.handleRequest(message);
		}
	}

	/**
	 * Errors are dropped while no session is attached.
	 */
	public void handleError(Throwable error) {
		if (sessionHandler != null) {
			sessionHandler.handleError(error);
		}
	}

	/**
	 * Returns the state last recorded by stateChanged or initializeConnection.
	 */
	public EngineState getCurrentState() {
		return this.currentState;
	}

	/**
	 * CONNECTED is set directly rather than through stateChanged, so ready is left as it is and
	 * handlers are notified further down. Handlers run in a fixed order: local new-session
	 * handlers, registered ones, then state handlers, and an exception in any of them is not
	 * caught here. Proxy settings are sent, then the ready-check job is scheduled.
	 */
	void initializeConnection(Session session) {
		currentState = EngineState.CONNECTED;
		engineConnectedAt = System.currentTimeMillis();
		engineConnectCount++;
		sessionHandler = new SessionHandler(session, workspaceHandler, quickInputAPI.getProxied());
		// Reusing the registry keeps its registered projects across reconnects; only its session
		// is replaced.
		if (projectRegistry != null) {
			projectRegistry.setSession(sessionHandler);
		} else {
			projectRegistry = new ProjectRegistry(sessionHandler);
		}

		for (INewSessionHandler h : newSessionHandlers) {
			h.onNewSession();
		}
		for (INewSessionHandler h : SessionHandlersRegistry.getHandlers()) {
			h.onNewSession();
		}
		for (IEngineStateHandler h : getEngineStateHandlers()) {
			h.onEngineStateChange(EngineState.CONNECTED);
		}

		reportProxyDataToEngine();

		// If Ready has not arrived by the timeout, the first run asks for the installed extensions
		// as a sign of life and schedules a second run in 15 seconds. Extensions arriving cancel
		// that rerun and mark the engine ready; a null result, or the second run firing while
		// still waiting, leads to triggerReloadOfEngine.
		readyCheckJob = new Job("Monitor for ready") {

			private boolean waitingForExtensionRetrieval = false;

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Clearing the field means notifyReadyInternal and disposeConnection no longer
				// treat this job as pending once it has started.
				readyCheckJob = null;

				if (EngineService.getEngine().isReady()) {
					return Status.OK_STATUS;
				}

				if (waitingForExtensionRetrieval) {
					triggerReloadOfEngine();
					return Status.OK_STATUS;
				}

				CodeCore.getDefault().log(
						"The CodeMix Engine did not trigger a Ready event in a reasonable amount of time; attempting extensions retrieval.",
						IStatus.WARNING);

				CompletableFuture<List<InstalledExtension>> installedExtensions = EngineService.getEngine()
						.getInstalledExtensions();

				// The callback runs asynchronously; cancel() drops the scheduled 15 second rerun
				// once the extension query has answered.
				installedExtensions.thenAcceptAsync((extensions) -> {
					cancel();
					if (extensions != null) {
						waitingForExtensionRetrieval = false;
						CodeCore.getDefault().log(
								"The CodeMix Engine was able to receive extensions, continuing with initialization.",
								IStatus.INFO);
						notifyReadyInternal();
					} else {
						triggerReloadOfEngine();
					}
				});
				// Marks the second run as the last chance and makes a later Ready event log that
				// full services are now available.
				waitingForExtensionRetrieval = true;
				logWhenReady = true;
				schedule(15 * 1000);
				return Status.OK_STATUS;
			}

			// Forces at most one restart per Ready cycle: the flag is cleared before forceRestart
			// and only notifyReadyInternal re-arms it. A second failure marks the engine ready
			// anyway so callers waiting on runWhenReady are not held forever.
			protected void triggerReloadOfEngine() {
				if (restartEngineIfReadyNotReceived) {
					CodeCore.getDefault().log(
							"The CodeMix Engine did not trigger a Ready event in a reasonable amount of time and we could not retrieve extensions; triggering a restart of Engine.");
					restartEngineIfReadyNotReceived = false;
					EngineService.this.forceRestart();
				} else {
					CodeCore.getDefault().log(
							"The CodeMix Engine did not trigger a Ready event in a reasonable amount of time and we could not retrieve extensions; will allow initialization to continue as restart already attempted. Engine usage may be nondeterministic.");
					notifyReadyInternal();
				}
			}
		};
		readyCheckJob.setSystem(true);
		readyCheckJob.schedule(READY_CHECK_TIMEOUT);
	}

	/**
	 * The pending ready-check job, cancelled by notifyReadyInternal and disposeConnection.
	 */
	private Job readyCheckJob;
	/**
	 * Delay in milliseconds before the first ready check, read from a system property that
	 * defaults to 30000; a non-numeric value makes Integer.parseInt throw while the class
	 * initializes.
	 */
	private static final int READY_CHECK_TIMEOUT = Integer.parseInt(System.getProperty("codemix.ready.check.timeout", "30000"));
	private boolean restartEngineIfReadyNotReceived = true;

	/**
	 * Start time of the current connection, or -1 when none is open.
	 */
	private long engineConnectedAt = -1;
	/**
	 * Incremented once for each session accepted by initializeConnection.
	 */
	private int engineConnectCount = 0;
	/**
	 * Milliseconds of all finished connections; a connection opened at 1000 and disposed at 4000
	 * adds 3000.
	 */
	private long engineElapsedConnect = 0;

	/**
	 * Order matters: listeners learn of the loss first, then the session is closed and detached
	 * from the registry, the ready check is cancelled and uptime is banked. A RESTARTING state
	 * returns before DISCONNECTED because forceRestart or reload owns recovery; otherwise, if the
	 * server was not deliberately stopped, a RestartEngineJob begins retrying.
	 */
	void disposeConnection() {
		workspaceHandler.engineConnectionDisposed();
		this.ready = false;
		if (sessionHandler != null) {
			sessionHandler.handleClose();
		}
		sessionHandler = null;
		if (projectRegistry != null) {
			projectRegistry.setSession(null);
		}

		if (readyCheckJob != null) {
			readyCheckJob.cancel();
			readyCheckJob = null;
		}

		if (engineConnectedAt > 0) {
			engineElapsedConnect += (System.currentTimeMillis() - engineConnectedAt);
			engineConnectedAt = -1;
		}

		if (EngineState.RESTARTING == currentState) {
			return;
		}
		
		stateChanged(EngineState.DISCONNECTED);

		if (!server.isStopped()) {
			RestartEngineJob restartJob = new RestartEngineJob();
			restartJob.restart();
		}
	}

	/**
	 * Each run stops and restarts the server and asks EngineManager to restart the engine on the
	 * new port; the done listener reschedules failures with a doubling delay. Trace: first run at
	 * 0 ms, then failures wait 5000, 10000, 20000 and 40000 ms, and after the fifth failed attempt
	 * (attempts 5 > 4) it logs and gives up.
	 */
	private class RestartEngineJob extends Job {

		private final static int MAX_ATTEMPTS = 4;
		/**
		 * Zero before the first run, so restart schedules immediately; the listener then doubles
		 * it after each failure.
		 */
		private int delay;
		private int attempts;
        /**
         * Stays false when the server throws DeploymentException, which counts as a failed
         * attempt.
         */
        private boolean previousResult = false;

		public RestartEngineJob() {
			super("Restarting CodeMix Engine...");
			setSystem(true);
		}

		/**
		 * Adds the retry listener and schedules the first run; the shown callers use a fresh job
		 * each time, so each job carries one listener.
		 */
		public void restart() {
			this.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					if(previousResult == false) {
						if(attempts <= MAX_ATTEMPTS) {
							delay = delay == 0 ? 5000 : delay * 2;
							CodeCore.getDefault().log(
									new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
											MessageFormat.format("Failed to restart CodeMix Engine. Retry in {0}ms", delay)));
							RestartEngineJob.this.schedule(delay);
						} else {
							CodeCore.getDefault().log(
								new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
									MessageFormat.format("Failed to restart CodeMix Engine after {0} attempts.", attempts)));
						}
					} else {
						CodeCore.getDefault().log(
							new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
								MessageFormat.format("Succeed to restart CodeMix Engine after {0} attempt(s).", attempts)));
					}
				}
			});
			schedule(delay);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			attempts++;
			try {
				EngineService.this.server.stop();
				int port = EngineService.this.server.start();
				// The manager receives a snapshot of the current state handlers.
				previousResult = EngineManager.getManager().restart(port, getEngineStateHandlers(), monitor);
			} catch (DeploymentException e) {
				CodeCore.getDefault().log(e);
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Handlers are called from initializeConnection on each new session.
	 */
	public void addNewSessionHandler(INewSessionHandler handler) {
		this.newSessionHandlers.add(handler);
	}

	public void removeNewSessionHandler(INewSessionHandler handler) {
		this.newSessionHandlers.remove(handler);
	}

	/**
	 * The set is synchronized, so this may be called from any thread.
	 */
	public void addEngineStateHandler(IEngineStateHandler handler) {
		this.engineStateHandlers.add(handler);
	}

	public void removeEngineStateHandler(IEngineStateHandler handler) {
		this.engineStateHandlers.remove(handler);
	}

	/**
	 * Records the task with its launch id before running it, so checkCustomTaskStart can match the
	 * engine's start notification; without a session nothing is recorded and the future completes
	 * with null.
	 */
	public CompletableFuture<Integer> runCustomTask(ViperTaskDefinition task) {
		if (sessionHandler != null) {
			tasksNeedingIDs.put(task, task.getId());
			return sessionHandler.runCustomTask(task);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * taskID is JSON text whose "taskId" field is compared with the stored launch ids; the first
	 * match is told it started, receiving the whole JSON string as its runtime id plus the output
	 * details. Parse errors or a missing field are logged.
	 */
	public void checkCustomTaskStart(String taskID, int outputID, ViperTaskOutputType outputType) {
		try {
			JsonObject object = JsonUtil.fromJson(taskID, JsonObject.class);
			String initialTaskID = object.get("taskId").getAsString();
			synchronized (tasksNeedingIDs) {
				for (Entry<ViperTaskDefinition, String> next : tasksNeedingIDs.entrySet()) {
					if (next.getValue().equals(initialTaskID)) {
						next.getKey().taskStarted(taskID, outputID, outputType);
						break;
					}
				}
			}
		} catch (Exception ex) {
			CodeCore.getDefault().log(ex);
		}
	}

	/**
	 * Matches on the runtime id given at start; the entry is removed and the loop left at once, so
	 * the iterator is not advanced after the map has been modified.
	 */
	public void checkCustomTaskEnd(String taskID) {
		try {
			synchronized (tasksNeedingIDs) {
				for (Entry<ViperTaskDefinition, String> next : tasksNeedingIDs.entrySet()) {
					if (next.getKey().getRuntimeTaskID().equals(taskID)) {
						next.getKey().taskStopped();
						tasksNeedingIDs.remove(next.getKey());
						break;
					}
				}
			}
		} catch (Exception ex) {
			CodeCore.getDefault().log(ex);
		}
	}

	/**
	 * Opens a terminal in the project's local directory; without a session the id is an empty
	 * string.
	 */
	public CompletableFuture<String> makeTerminal(IProject project) {
		if (sessionHandler != null) {
			return sessionHandler.makeNewTerminal(project.getLocation().toOSString());
		} else {
			return CompletableFuture.completedFuture("");
		}
	}

	/**
	 * Folder variant with the same empty-string id when there is no session.
	 */
	public CompletableFuture<String> makeTerminal(IContainer folder) {
		if (sessionHandler != null) {
			return sessionHandler.makeNewTerminal(folder.getLocation().toOSString());
		} else {
			return CompletableFuture.completedFuture("");
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> closeTerminal(String terminalId) {
		if (sessionHandler != null) {
			return sessionHandler.closeTerminal(terminalId);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> sendStringToTerminal(String terminalId, String val) {
		if (sessionHandler != null) {
			return sessionHandler.sendStringToTerminal(terminalId, val);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<InstallResult> installExtension(String path) {
		if (sessionHandler != null) {
			return sessionHandler.installExtension(path);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * The ready-check job relies on this completing with null when there is no session, which it
	 * treats as a failed liveness check.
	 */
	public CompletableFuture<List<InstalledExtension>> getInstalledExtensions() {
		if (sessionHandler != null) {
			return sessionHandler.getInstalledExtensions();
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<UninstallResult> uninstallExtensions(List<String> extensionIds, boolean recursive) {
		if (sessionHandler != null) {
			return sessionHandler.uninstallExtensions(extensionIds, recursive);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * The result holds null, not false, when there is no session.
	 */
	public CompletableFuture<Boolean> enableExtension(String extensionId, boolean workspace) {
		if (sessionHandler != null) {
			return sessionHandler.enableExtension(extensionId, workspace);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * The result holds null, not false, when there is no session.
	 */
	public CompletableFuture<Boolean> disableExtension(String extensionId, boolean workspace) {
		if (sessionHandler != null) {
			return sessionHandler.disableExtension(extensionId, workspace);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null, not an empty list, when there is no session.
	 */
	public CompletableFuture<List<LaunchHandle>> getLaunchHandles() {
		if (sessionHandler != null) {
			return sessionHandler.getLaunchHandles();
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<List<ScopeHandle>> getScopeHandles(StackFrameHandle stackFrameHandle) {
		if (sessionHandler != null) {
			return sessionHandler.getScopeHandles(stackFrameHandle);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<List<ExpressionHandle>> getExpressionHandles(DebugHandle expressionOrScopeHandle) {
		if (sessionHandler != null) {
			return sessionHandler.getExpressionHandles(expressionOrScopeHandle);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<BreakpointHandle> addBreakpoint(String file, int lineNumber, boolean enabled) {
		if (sessionHandler != null) {
			return sessionHandler.addBreakpoint(file, lineNumber, enabled);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> removeBreakpoint(String breakpointId) {
		if (sessionHandler != null) {
			return sessionHandler.removeBreakpoint(breakpointId);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> enableOrDisableBreakpoint(String breakpointId, boolean enable) {
		if (sessionHandler != null) {
			return sessionHandler.enableOrDisableBreakpoint(breakpointId, enable);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> skipAllBreakpoints(boolean skip) {
		if (sessionHandler != null) {
			return sessionHandler.skipAllBreakpoints(skip);
		} else {
			return CompletableFuture.completedFuture(null);
		}

	}

	/**
	 * With no session or an unready editor the result is an empty mutable list rather than null.
	 */
	public CompletableFuture<List<String>> getQuickFixes(File file, Range selection) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.getQuickFixes(file, selection);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(new ArrayList<String>());
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<List<OutlineItem>> getOutline(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.getOutline(file);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * The metric is recorded before the session check, so it is counted even when nothing is sent.
	 */
	public CompletableFuture<Void> applyQuickFix(File file, int index) {
		try {
			CodeMetricsProvider.record(CodeMetricAction.QUICKFIX$APPLY);
			if (sessionHandler != null) {
				return sessionHandler.applyQuickFix(file, index);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Void> dropQuickFixAction(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.dropQuickFix(file);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<ProcessHandle> startDebugging(LaunchHandle launchHandle, boolean isNoDebug) {
		if (sessionHandler != null) {
			return sessionHandler.startDebugging(launchHandle, isNoDebug);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> tryDebug(String workspaceFolder, String file, boolean isNoDebug) {
		if (sessionHandler != null) {
			return sessionHandler.tryDebug(workspaceFolder, file, isNoDebug);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> triggerAddConfiguration(String workspaceFolder) {
		if (sessionHandler != null) {
			return sessionHandler.triggerAddConfiguration(workspaceFolder);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> stopProcess(ProcessHandle processHandle) {
		if (sessionHandler != null) {
			return sessionHandler.stopProcess(processHandle);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * actionId is passed to the engine unchanged.
	 */
	public CompletableFuture<Void> performDebugAction(ThreadHandle threadHandle, int actionId) {
		if (sessionHandler != null) {
			return sessionHandler.performDebugAction(threadHandle, actionId);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<String> setExpressionValue(ExpressionHandle expressionHandle, String value) {
		if (sessionHandler != null) {
			return sessionHandler.setExpressionValue(expressionHandle, value);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<ExpressionHandle> evaluateWatchExpression(String expression, DebugHandle stackFrameHandle) {
		if (sessionHandler != null) {
			return sessionHandler.evaluateWatchExpression(expression, stackFrameHandle);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Void> activateEditor(File file, Selection initialSelection) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.activateEditor(file, initialSelection);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * URI variant without EditorNotReady handling.
	 */
	public CompletableFuture<Void> activateEditor(URI uri, Selection initialSelection) {
		if (sessionHandler != null) {
			return sessionHandler.activateEditor(uri, initialSelection);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Suggestion> getSuggestionDetails(File file, int index, int suggId) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.getSuggestionDetails(file, index, suggId);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Ignored without a session.
	 */
	public void showVSCodeWindow() {
		if (sessionHandler == null) {
			return;
		}
		sessionHandler.showVSCodeWindow();
	}

	/**
	 * The options string is passed through unparsed.
	 */
	public CompletableFuture<Void> openBrowser(String url, String jsonOptionsAsString) {
		if (sessionHandler != null) {
			return sessionHandler.openBrowser(url, jsonOptionsAsString);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> messageServiceCommandSelected(String messageId, String commandId) {
		if (sessionHandler != null) {
			return sessionHandler.messageServiceCommandSelected(messageId, commandId);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> quickOpenServiceInputChanged(String value) {
		if (sessionHandler != null) {
			return sessionHandler.quickOpenServiceInputChanged(value);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> quickOpenServiceOpen(String input) {
		if (sessionHandler != null) {
			return sessionHandler.quickOpenServiceOpen(input);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Sends the matching entry from the latest filter results instead of the given one when it can
	 * find it: first by id, otherwise by equal label and descriptor id. For example, an id absent
	 * from the latest list but matching latest[2] on both label and descriptor sends latest[2];
	 * otherwise the value is sent unchanged.
	 */
	public CompletableFuture<Void> quickOpenServiceResultSelected(QuickOpenResult value) {
		if (sessionHandler == null) {
			return CompletableFuture.completedFuture(null);
		}

		// using result from latestQuickOpenEntries if possible
		QuickOpenResult toSend = value;

		try {
			IQuickOpenFilterEventBus quickOpenEventBus = QuickOpenDelegateFactory.getInstance()
					.getFilterDelegate(IQuickOpenFilterEventBus.class);
			QuickOpenResult[] latestQuickOpenEntries = quickOpenEventBus.getLatestQuickOpenEntries();
			if (latestQuickOpenEntries != null) {
				IntStream range = IntStream.range(0, latestQuickOpenEntries.length);
				int foundIndex = range.filter(index -> latestQuickOpenEntries[index].getId().equals(value.getId()))
						.findFirst().orElse(
								// if index is not found by id then using label and descriptorid
								IntStream.range(0, latestQuickOpenEntries.length)
										.filter(index -> latestQuickOpenEntries[index].getLabel()
												.equals(value.getLabel())
												&& latestQuickOpenEntries[index].getDescriptorId()
														.equals(value.getDescriptorId()))
										.findFirst().orElse(-1)); // Not found
				if (foundIndex >= 0) {
					toSend = latestQuickOpenEntries[foundIndex];
				}
			}
		} catch (IllegalStateException ise) {
			CodeCore.getDefault().log(ise);
		} catch (Throwable e) {
			// on any other error, the original value is sent
		}

		return sessionHandler.quickOpenServiceResultSelected(toSend);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> quickOpenServiceResultFocused(QuickOpenResult value) {
		if (sessionHandler != null) {
			return sessionHandler.quickOpenServiceResultFocused(value);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> quickOpenServiceHide() {
		if (sessionHandler != null) {
			return sessionHandler.quickOpenServiceHide();
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> statusbarServiceEntryClicked(Integer id) {
		if (sessionHandler != null) {
			return sessionHandler.statusbarServiceEntryClicked(id);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> addReplExpression(String text) {
		if (sessionHandler != null) {
			return sessionHandler.addReplExpression(text);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> removeReplExpressions() {
		if (sessionHandler != null) {
			return sessionHandler.removeReplExpressions();
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Ignored without a session.
	 */
	public void activateOutputStream(String id) {
		if (sessionHandler == null) {
			return;
		}
		sessionHandler.activateOutputStream(id);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<String> readOnlyContents(String uri) {
		if (sessionHandler != null) {
			return sessionHandler.readOnlyContents(uri);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<String> getUserSettingsJSONPath() {
		if (sessionHandler != null) {
			return sessionHandler.getUserSettingsJSONPath();
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Ignored while forceRestart runs; only a failure during STARTING changes the state, to
	 * DISCONNECTED, and the workspace handler then receives the exit value and output.
	 */
	public void reportEngineFailure(int exitValue, String output) {
		if (forcedRestart) {
			return;
		}
		if (this.currentState == EngineState.STARTING) {
			stateChanged(EngineState.DISCONNECTED);
		}
		workspaceHandler.engineLaunchFailure(exitValue, output);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<ExecuteCommandResult> executeCommand(String commandId) {
		if (sessionHandler != null) {
			return sessionHandler.executeCommand(commandId);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Arrays.asList gives a fixed-size view of args rather than a copy.
	 */
	public CompletableFuture<ExecuteCommandResult> executeCommand(String commandId, JsonElement[] args) {
		if (sessionHandler != null) {
			return sessionHandler.executeCommand(commandId, Arrays.asList(args));
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * The file is sent by its local operating-system path.
	 */
	public CompletableFuture<ExecuteCommandResult> executeCommandForFile(String commandId, IFile file,
			DocumentPosition position) {
		if (sessionHandler != null) {
			return sessionHandler.executeCommandForFile(commandId, getPath(file), position);
		} else {
			return CompletableFuture.completedFuture(null);
		}

	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<String> getWorkspaceSettingsJSONPath() {
		if (sessionHandler != null) {
			return sessionHandler.getWorkspaceSettingsJSONPath();
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * The flag lives on the current SessionHandler, so it applies only to this connection, and a
	 * session must be attached.
	 */
	public void setEmulateBadPerformance(boolean emulate) {
		this.sessionHandler.emulateBadPerformance = emulate;
	}

	/**
	 * Requires an attached session, which is used without a check.
	 */
	public boolean isEmulateBadPerformance() {
		return this.sessionHandler.emulateBadPerformance;
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<CodePreview> parseMarkDown(String markdown) {
		if (sessionHandler != null) {
			return sessionHandler.parseMarkDown(markdown);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * First tells the custom task that owns this terminal that data arrived, then acknowledges the
	 * data to the engine; the task lookup runs even when no session is attached.
	 */
	public CompletableFuture<Void> terminalDataProcessed(int terminalId) {
		try {
			synchronized (tasksNeedingIDs) {
				for (Entry<ViperTaskDefinition, String> next : tasksNeedingIDs.entrySet()) {
					if (next.getKey().getRuntimeTerminalID() == terminalId) {
						next.getKey().terminalDataReceived();
						break;
					}
				}
			}
		} catch (Exception ex) {
			CodeCore.getDefault().log(ex);
		}

		if (sessionHandler != null) {
			return sessionHandler.terminalDataProcessed(terminalId);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> terminalLinesForDisp(int terminalId, int ydisp, boolean userScrolling) {
		if (sessionHandler != null) {
			return sessionHandler.terminalLinesForDisp(terminalId, ydisp, userScrolling);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> terminalSizeChange(TerminalSize[] dimensions) {
		if (sessionHandler != null) {
			return sessionHandler.terminalSizeChange(dimensions);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> terminalInitialized(int terminalId, TerminalInitialized data) {
		if (sessionHandler != null) {
			return sessionHandler.terminalInitialized(terminalId, data);
		} else {
			return CompletableFuture.completedFuture(null);
		}
	}

	/**
	 * The selection ints travel as a list view and the caller blocks for up to 5 seconds; any
	 * failure is logged and yields null.
	 */
	public String getTerminalSelectionText(int terminalId, int[] selection) {
		if (sessionHandler == null) {
			return null;
		}
		try {
			return sessionHandler.getTerminalSelectionText(terminalId, Ints.asList(selection)).get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
		return null;
	}

	/**
	 * Blocks up to 10 seconds; unlike getTerminalSelectionText, timeouts and failures propagate to
	 * the caller.
	 */
	public List<String> getMatchesInTerminalOutput(int terminalId, String regex)
			throws InterruptedException, ExecutionException, TimeoutException {
		if (sessionHandler == null) {
			return null;
		}
		return sessionHandler.getMatchesInTerminalOutput(terminalId, regex).get(10, TimeUnit.SECONDS);
	}

	/**
	 * Returns null when there is no session.
	 */
	public CompletableFuture<String> getEngineVersion() {
		if (sessionHandler == null) {
			return null;
		}
		return sessionHandler.getEngineVersion();
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<Command> getCodeLensCommand(String path, Range range, String label) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.getCodeLensCommand(path, range, label);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<List<Location>> getReferences(File file) {
		if (sessionHandler != null) {
			return sessionHandler.getReferences(file);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Returns null when there is no session.
	 */
	public CompletableFuture<String> getPathEnv() {
		if (sessionHandler == null) {
			return null;
		}
		return sessionHandler.getPathEnv();
	}

	/**
	 * Returns null when there is no session.
	 */
	public CompletableFuture<String> getEnvVariable(String variableName) {
		if (sessionHandler == null) {
			return null;
		}
		return sessionHandler.getEnvVariable(variableName);
	}

	/**
	 * Looked up lazily from the extension registry; each contribution that instantiates overwrites
	 * the previous one, so the last successful one wins. Failures are logged, and if none succeeds
	 * the lookup is repeated on the next call.
	 */
	public ICodeLensConsumer getCodeLensConsumer() {
		if (codeLensConsumer == null) {
			IConfigurationElement[] ces = Platform.getExtensionRegistry()
					.getConfigurationElementsFor("codemix.codelens.consumer");
			if (ces != null) {
				for (IConfigurationElement ce : ces) {
					try {
						codeLensConsumer = (ICodeLensConsumer) ce.createExecutableExtension("class");
					} catch (Throwable t) {
						CodeCore.getDefault().log(t);
					}
				}
			}
		}
		return codeLensConsumer;
	}

	/**
	 * Lets the handler be set before start, which also sets it.
	 */
	public void initWorkspaceHandler(IWorkspaceChangeHandler workspaceHandler) {
		this.workspaceHandler = workspaceHandler;

	}

	/**
	 * The implementation is wrapped by makeInUIThreadProxy and installed as the stub of the shared
	 * proxy whose proxied object every SessionHandler received.
	 */
	public void setQuickInputAPI(IViperQuickInputApi quickInputAPI) {
		this.quickInputAPI.setStub(Proxy.makeInUIThreadProxy(IViperQuickInputApi.class, quickInputAPI));
	}

	/**
	 * Requires an attached session, which is used without a check.
	 */
	public IViperQuickInputEvents quickInputAPI() {
		return this.sessionHandler.incomingQIApi;
	}

	private ExtractProgressMonitor extractProgressMonitor;

	/**
	 * Created on first request and then reused.
	 */
	public ExtractProgressMonitor getExtractProgressMonitor() {
		if (extractProgressMonitor == null) {
			this.extractProgressMonitor = new ExtractProgressMonitor();
		}
		return extractProgressMonitor;
	}

	/**
	 * Sent at once when a session exists; otherwise initializeConnection sends it on the next
	 * connection.
	 */
	public void setProxyData(Collection<IProxyData> proxyData) {
		this.proxyData = proxyData;
		if (sessionHandler != null)
			reportProxyDataToEngine();
	}

	private void reportProxyDataToEngine() {
		if (proxyData == null) {
			sessionHandler.setProxySettings(null);
		} else {
			String httpProxy = proxyData.stream()
					.filter(pd -> pd != null && pd.getHost() != null && pd.getPort() > 0)
					.filter(pd -> "HTTP".equals(pd.getType()) || "HTTPS".equals(pd.getType()))
					.map(pd -> pd.getType().toLowerCase() + "://"
							+ (Strings.isNullOrEmpty(pd.getUserId()) ? ""
									: pd.getUserId() + (Strings.isNullOrEmpty(pd.getPassword()) ? ""
											: ":" + pd.getPassword()) + "@")
							+ pd.getHost() + ":" + pd.getPort())
					.collect(Collectors.joining(";"));

			sessionHandler.setProxySettings(httpProxy);
		}
	}

	/**
	 * Arms the filter and forgets any path left over from an earlier round.
	 */
	public void ignoreSubsequentFileActivateDueToClose() {
		ignoreSubsequentFileActivateDueToCloseOnce = true;
		ignoreSubsequentFileActivateDueToCloseForFile = null;
	}

	/**
	 * Trace: after arming, activation A returns false and remembers A; a following activation A
	 * returns false again and clears it, whereas B returns true and clears it. Unarmed, every
	 * activation returns true.
	 */
	public boolean acceptFileActivateOrIgnoreDueToClose(String path) {
		if (ignoreSubsequentFileActivateDueToCloseForFile != null) {
			boolean matches = ignoreSubsequentFileActivateDueToCloseForFile.equals(path);
			ignoreSubsequentFileActivateDueToCloseForFile = null;
			return !matches;
		}
		if (ignoreSubsequentFileActivateDueToCloseOnce) {
			ignoreSubsequentFileActivateDueToCloseForFile = path;
			ignoreSubsequentFileActivateDueToCloseOnce = false;
			return false;
		}
		return true;
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<SettingConfigurations> getConfigurationNodes() {
		if (sessionHandler != null) {
			return sessionHandler.getConfigurationNodes();
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> redefineSettings(List<SettingDefaultValue> configurationNodes) {
		if (sessionHandler != null) {
			return sessionHandler.redefineSettings(configurationNodes);
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Plain list, notified in registration order.
	 */
	private List<ISettingsChangeListener> settingsListeners = new ArrayList<>();

	public void addSettingsListener(ISettingsChangeListener listener) {
		settingsListeners.add(listener);
	}

	public void removeSettingsListener(ISettingsChangeListener listener) {
		settingsListeners.remove(listener);
	}

	/**
	 * Listeners run synchronously on the caller's thread.
	 */
	public void notifySettingChange(String key, Object value) {
		settingsListeners.forEach(l -> l.settingChanged(key, value));
	}

	/**
	 * Returns -1 while no connection is open.
	 */
	public long getEngineConnectedAt() {
		return engineConnectedAt;
	}

	/**
	 * Adds the open connection's time to the banked total: 3000 banked plus a connection opened
	 * 2000 ms ago gives 5000.
	 */
	public long getTotalEngineUptimeForThisVM() {
		long current = engineElapsedConnect;
		if (engineConnectedAt > 0) {
			current += (System.currentTimeMillis() - engineConnectedAt);
		}
		return current;
	}

	/**
	 * Counts connections since this class loaded, not restarts.
	 */
	public int getEngineConnectCount() {
		return engineConnectCount;
	}

	/**
	 * Completes with null when there is no session or the editor is not ready.
	 */
	public CompletableFuture<List<EngineFormatterData>> getFormattersForFile(File file) {
		try {
			if (sessionHandler != null) {
				return sessionHandler.getFormattersForFile(file);
			}
		} catch (EditorNotReady err) {
			//ignored
		}
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with null when there is no session.
	 */
	public CompletableFuture<Void> setAdditionalThemeColoring(String coloringJSON, Map<String, String> additionalColors) {
		if (sessionHandler == null) {
			return CompletableFuture.completedFuture(null);
		}

		return sessionHandler.setAdditionalThemeColoring(coloringJSON, additionalColors);
	}

	/**
	 * Without a session the future carries a readable message instead of null.
	 */
	public CompletableFuture<String> getSystemStatus() {
		if (sessionHandler == null) {
			return CompletableFuture.completedFuture("Engine is not started or connected");
		}

		return sessionHandler.getSystemStatus();
	}

	/**
	 * Ignored without a session.
	 */
	void trackClosing(String path) {
		if (sessionHandler != null) {
			sessionHandler.trackClosing(path);
		}
	}

	/**
	 * Ignored without a session.
	 */
	void trackOpening(String path) {
		if (sessionHandler != null) {
			sessionHandler.trackOpening(path);
		}
	}

}
