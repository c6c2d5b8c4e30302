/*
 * Keeps one shared client state for hosting a collaboration session. connect asks for session
 * permissions on the UI thread, checks that end-to-end encryption ciphers exist and picks a
 * session password. It then gets the host and ports websocket addresses from a management service,
 * or derives them from the collab URL, and opens a BackendConnection. The connection callback
 * records the active session, starts the port-forwarding process service and, on an unexpected
 * close, schedules a ReconnectJob that retries with growing delays. status, activeSession and
 * reconnectingJob are plain fields written from the UI thread, worker-pool tasks and Jobs, and
 * listeners hear of changes through notifyStateChanged.
 */
package com.privavik.eclipse.codetogether.ui;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IHostBackendAVEvents;
import com.privavik.eclipse.codetogether.apis.IParticipants;
import com.privavik.eclipse.codetogether.comms.BackendConnection;
import com.privavik.eclipse.codetogether.comms.IConnectionCallback;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ports.ProcessServiceFactory;
import com.privavik.eclipse.codetogether.ui.actions.StartSessionDialog;
import com.privavik.eclipse.codetogether.ui.teams.services.AlertMessage;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.views.EmptyEditor;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.RandomString;
import com.privavik.eclipse.codetogether.utils.TrackCodeTogetherInstalls;
import com.google.gson.JsonObject;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.DeploymentException;
import jakarta.websocket.Endpoint;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.glassfish.tyrus.client.ClientManager;

public class IDEClientService {
	/**
	 * Preference key under which saveLastUpdateTime stores the epoch milliseconds of the last
	 * update prompt, read back by shouldShowUpdate to throttle optional update dialogs.
	 */
	private static final String LAST_UPDATE_DISPLAY_TIME = "last.update.display.time";

	/**
	 * Lifecycle of the hosted session; getStatus also turns connected back into disconnected when
	 * no session object exists.
	 */
	public enum IDEClientStatus {
		disconnected, connected, connecting, reconnecting
	}

	/**
	 * Added to the workbench in the connection's opened callback and removed in
	 * doCloseConnectionAndClear, so an open session is ended after the workbench shuts down;
	 * preShutdown returns true, so this listener never vetoes shutdown.
	 */
	private final class WorkbenchListener implements IWorkbenchListener {
		@Override
		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			return true;
		}

		@Override
		public void postShutdown(IWorkbench workbench) {
			disconnect();
		}
	}

	/**
	 * Result of the session-start request built by getWebSocketURL; doConnect checks the flags in
	 * the order error, processing, update, newVersionAvailable, and url and portsUrl are only set
	 * when the server reports AVAILABLE with a non-blank host and a positive port.
	 */
	public static class WebSocketURLResponse {
		private boolean processing;

		private boolean update;

		private boolean error;

		private boolean newVersionAvailable;

		private String url;
		
		private String portsUrl;

		private CodeTogetherUpdate updateInfo;

		public WebSocketURLResponse() {
			super();
		}

		public boolean isProcessing() {
			return processing;
		}

		public void setProcessing(boolean processing) {
			this.processing = processing;
		}

		public boolean isUpdate() {
			return update;
		}

		public void setUpdate(boolean update) {
			this.update = update;
		}

		public boolean isError() {
			return error;
		}

		public void setError(boolean error) {
			this.error = error;
		}

		public boolean isNewVersionAvailable() {
			return newVersionAvailable;
		}

		public void setNewVersionAvailable(boolean newVersionAvailable) {
			this.newVersionAvailable = newVersionAvailable;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public CodeTogetherUpdate getUpdateInfo() {
			return updateInfo;
		}

		public void setUpdateInfo(CodeTogetherUpdate updateInfo) {
			this.updateInfo = updateInfo;
		}

		public String getPortsUrl() {
			return portsUrl;
		}

		public void setPortsUrl(String portsUrl) {
			this.portsUrl = portsUrl;
		}

	}

	/**
	 * Filled from the "update" member of the session-start JSON and shown by
	 * CodeTogetherUpdateInfoPage; notes starts as an empty list rather than null.
	 */
	public static class CodeTogetherUpdate {
		private String version;

		private List<CodeTogetherUpdateNote> notes = new ArrayList<>();

		public CodeTogetherUpdate() {
			super();
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public List<CodeTogetherUpdateNote> getNotes() {
			return notes;
		}

		public void setNotes(List<CodeTogetherUpdateNote> notes) {
			this.notes = notes;
		}

	}

	public static class CodeTogetherUpdateNote {
		private String title;

		private String description;

		public CodeTogetherUpdateNote() {
			super();
		}

		/**
		 * Leaves title null, so only the description is set.
		 */
		public CodeTogetherUpdateNote(String description) {
			this();
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	/**
	 * Retries a dropped websocket with the same client, config and endpoint, rescheduling itself
	 * on each failure until the next try would land past RECONNECT_TIMEOUT. Ignoring connect time,
	 * tries start at about 0.5, 5.5, 15.5, 30.5, 45.5 and then every 15 s; after the try at 105.5
	 * s the next one would start at 120.5 s, past 120 s, so the session is closed instead.
	 */
	private class ReconnectJob extends Job {
		/**
		 * Total retry window in milliseconds, measured from when the job was constructed rather
		 * than from the first try.
		 */
		private static final long RECONNECT_TIMEOUT = 120000;

		/**
		 * Delays in milliseconds: start uses the first, each failure moves to the next, and the
		 * last one repeats once the end is reached.
		 */
		private final int[] backoffs = { 500, 5000, 10000, 15000 };

		private ClientManager client;

		private IConnectionCallback callback;

		private ClientEndpointConfig cec;

		private URI endpointURI;

		private Endpoint endpoint;

		private long started;

		private int attempt;

		public ReconnectJob(ClientManager client, ClientEndpointConfig cec, URI endpointURI,
				IConnectionCallback callback, Endpoint endpoint) {
			super("Reconnecting CodeTogether");
			this.client = client;
			this.callback = callback;
			this.cec = cec;
			this.endpointURI = endpointURI;
			this.endpoint = endpoint;
			this.started = System.currentTimeMillis();
		}

		public void start() {
			super.schedule(backoffs[attempt]);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Another path such as connect, disconnect or a finished teardown has moved the status
			// on, so this run stops without touching the session.
			if (IDEClientStatus.reconnecting != getStatus()) {
				return Status.OK_STATUS;
			}
			// A cancelled job tears the session down unless a reconnect already marked it
			// connected.
			if (monitor.isCanceled()) {
				if(status != IDEClientStatus.connected)
					IDEClientService.this.doCloseConnectionAndClear();
				return Status.OK_STATUS;
			}
			try {
				// Success is not recorded here; status only changes through the connection
				// callback, so a good connect simply falls through to the final checks.
				client.connectToServer(endpoint, cec, endpointURI);
				// Cancelled while connecting: close everything if the connection did not come up,
				// otherwise shut down this client so the fresh connection is not left running.
				if (monitor.isCanceled()) {
					if(status != IDEClientStatus.connected)
						IDEClientService.this.doCloseConnectionAndClear();
					else
						client.shutdown();
				}
			} catch (DeploymentException e) {
				// The index is capped at the last entry, so later failures keep the longest delay.
				if (attempt < backoffs.length -1) {
					attempt ++;
				}
				int delay = backoffs[attempt];
				// The limit is checked against when the next try would start, not the current
				// time, so no try is ever scheduled past the window.
				if (System.currentTimeMillis() + delay - started > RECONNECT_TIMEOUT) {
					IDEClientService.this.doCloseConnectionAndClear();
					return Status.OK_STATUS;
				} else {
					// Reschedules this same Job instance; attempt and started carry over between
					// runs.
					schedule( delay);
				}
			} catch (IOException e) {
				if (attempt < backoffs.length -1) {
					attempt ++;
				}
				int delay = backoffs[attempt];
				if (System.currentTimeMillis() + delay - started > RECONNECT_TIMEOUT) {
					IDEClientService.this.doCloseConnectionAndClear();
					return Status.OK_STATUS;
				} else {
					schedule( delay);
				}
			}
			// Covers a cancel that arrived while a failed try was being handled.
			if(monitor.isCanceled()) {
				if(status != IDEClientStatus.connected)
					IDEClientService.this.doCloseConnectionAndClear();
				return Status.OK_STATUS;
			}
			return Status.OK_STATUS;
		}

	}

	/**
	 * Mutable holder so the UI-thread runnable in doConnect can clear the password even though
	 * lambdas may only capture effectively final locals.
	 */
	private class PasswordRequest {
		char[] password;
	}

	/**
	 * Eagerly created singleton; the private constructor only looks up the instance-scope
	 * preference node.
	 */
	private static final IDEClientService instance = new IDEClientService();

	private BackendConnection activeSession = null;

	private IDEClientStatus status = IDEClientStatus.disconnected;

	private List<IIDEClientListener> listeners = new ArrayList<>();

	/**
	 * Source of the default session password used by getRandomPassword.
	 */
	private RandomString randomString = new RandomString(22);

	private WorkbenchListener workbenchListener = new WorkbenchListener();

	/**
	 * Set only by the close callback when a reconnect starts, and cleared by connect and
	 * cancelReconnect.
	 */
	private ReconnectJob reconnectingJob = null;

	/**
	 * Number of unexpected closes since the last connect call, shown through getReconnectMessage.
	 */
	private int reconnects = 0;

	/**
	 * Instance-scope node that holds only the last update display time.
	 */
	private IEclipsePreferences preferences;

	private IDEClientService() {
		this.preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
	}

	public static IDEClientService getInstance() {
		return instance;
	}

	/**
	 * Resets the reconnect count, runs one-time install tracking, cancels any reconnect, then
	 * shows the permissions dialog. The returned future completes with null whether the connection
	 * succeeds, fails, or the dialog is dismissed, so callers can only learn the outcome from
	 * getStatus or isConnected.
	 */
	public CompletableFuture<Void> connect() {
		reconnects = 0;
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
		// The configuration-scope flag is turned off and flushed before tracking, so tracking
		// happens once per configuration; a flush failure is ignored and tracking still runs.
		if ("true".equals(prefs.get("track.install.first.use", "false"))) {
			prefs.put("track.install.first.use", "false");
			try {
				prefs.flush();
			} catch (Exception ex) {
			}
			TrackCodeTogetherInstalls.trackCodeTogetherInstall();
		}
		// Any pending or running reconnect job is cancelled before the reference is dropped.
		if (reconnectingJob != null) {
			reconnectingJob.cancel();
		}
		reconnectingJob = null;
		CompletableFuture<Void> future = new CompletableFuture<>();
		// The permissions dialog has to run on the display thread; asyncExec keeps connect from
		// blocking its caller.
		Display.getDefault().asyncExec(() -> {
			SessionPermissions permissions = StartSessionDialog.requestPermissions();
			// Null permissions means the dialog was dismissed, so nothing connects.
			if (permissions != null) {
				// doConnect runs on a worker so its own waits on the UI thread and the network
				// setup do not run on the display thread.
				RpcWorkerPool.getInstance()
						.add(() -> doConnect(permissions).thenAccept(r -> future.complete(null)));
			} else {
				future.complete(null);
			}
		});
		return future;
	}

	/**
	 * Checks encryption on the UI thread, picks the session password, then resolves the server
	 * endpoint and opens the backend connection on a worker. The returned future completes when
	 * the connection reports opened, or with null when the connect fails.
	 */
	private CompletableFuture<Void> doConnect(SessionPermissions permissions) {
		CompletableFuture<Void> result = new CompletableFuture<>();
		// Already connected: nothing to do, and the returned future is already complete.
		if (isConnected()) {
			return CompletableFuture.completedFuture(null);
		}

		char[] passwordEndToEnd = null;
		PasswordRequest request = new PasswordRequest();
		// A password in the ct.authorize.password system property wins; otherwise
		// getRandomPassword applies the codetogether.room.key property or a random string.
		request.password = System.getProperty("ct.authorize.password") != null
				? System.getProperty("ct.authorize.password").toCharArray()
				: getRandomPassword().toCharArray();

		// A failed encryption check is signalled by clearing the password, which stops the connect
		// below.
		Runnable run = () -> {
			boolean validateEndToEnd = validateEndToEnd();
			if (!validateEndToEnd) {
				request.password = null;
			}
		};

		// Runs directly on the UI thread, otherwise blocks until the UI thread has run it, so
		// request.password is final before it is checked.
		if (Display.getCurrent() != null) {
			run.run();
		} else {
			Display.getDefault().syncExec(run);
		}

		if (request.password == null) {
			return CompletableFuture.completedFuture(null);
		}
		passwordEndToEnd = request.password;

		char[] password = passwordEndToEnd;
		RpcWorkerPool.getInstance().add(() -> {

			// The connecting state is published from the worker before any network lookup.
			status = IDEClientStatus.connecting;
			notifyStateChanged();

			try {
				// Without a collab URL no endpoint can be derived, so the attempt ends at once
				// with an error dialog.
				URI codetogetherURL = CodeTogetherURLService.getCollabUrl().map(URI::create).orElse(null);
				if (codetogetherURL == null) {
					Display.getDefault()
							.asyncExec(() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(),
									"CodeTogether Connection Failed", "CodeTogether cannot connect to the CodeTogether server. For more details see the Error Log"));
					status = IDEClientStatus.disconnected;
					notifyStateChanged();
					result.complete(null);
					return;
				}
				CodeTogetherURLService.getManagementServiceBaseURL().thenAccept((locator) -> {
					if (locator == null) {
						try {
							URI wsURL = new URI("https".equals(codetogetherURL.getScheme()) ? "wss" : "ws", null,
									codetogetherURL.getHost(), codetogetherURL.getPort(), "/remote/host", null, null);
							URI portsURL = new URI("https".equals(codetogetherURL.getScheme()) ? "wss" : "ws", null,
									codetogetherURL.getHost(), codetogetherURL.getPort(), "/fwd", null, null);							
							doConnect(result, wsURL, portsURL, password, permissions);
						} catch (Exception e1) {
							Display.getDefault()
									.asyncExec(() -> MessageDialog
											.openError(
													PlatformUIUtil.getActiveShell(), "CodeTogether Connection Error",
													"CodeTogether cannot connect to "
															+ codetogetherURL + ". For more details see the Error Log"));
							CodeTogetherCore.log(e1);
							status = IDEClientStatus.disconnected;
							notifyStateChanged();
							result.complete(null);
						}
						return;
					}
					// A management service exists, so it decides the host and port and may refuse
					// the session.
					getWebSocketURL(locator).thenAccept((response) -> {
						if (response == null) {
							CodeTogetherCore.log("Unable to infer Web Socket URL", IStatus.ERROR);
							return;
						}
						// Each refusal ends the attempt with the status back at disconnected and
						// the future complete.
						if (response.isError()) {
							Display.getDefault().asyncExec(() -> MessageDialog.openError(
									PlatformUIUtil.getActiveShell(), "Connection Error!",
									"CodeTogether was not able to start a session. Make sure you have the latest version of CodeTogether installed by going to Help > Check for Updates.\n\nOr get help by going to Help > CodeTogether > Feedback on GitHub..."));
							status = IDEClientStatus.disconnected;
							notifyStateChanged();
							result.complete(null);
							return;
						}
						if (response.isProcessing()) {
							Display.getDefault().asyncExec(() -> MessageDialog.openError(
									PlatformUIUtil.getActiveShell(), "Error Allocating Session",
									"CodeTogether was not able to start a session.\n\nGet help by going to Help > CodeTogether > Feedback on GitHub..."));
							status = IDEClientStatus.disconnected;
							notifyStateChanged();
							result.complete(null);
							return;
						}
						// A required update blocks hosting and also schedules the bundled update
						// helper.
						if (response.isUpdate()) {
							Display.getDefault()
									.asyncExec(() -> displayUpdateInformation(response, "Client Update Required",
											"Your CodeTogether client is out of date and needs to be updated before you are able to host a new session.\n\nDo you want to \"Check for Updates\" now to apply the update?"));
							status = IDEClientStatus.disconnected;
							notifyStateChanged();
							result.complete(null);
							new CodeTogetherBundledUpdateHelper().schedule();
							return;
						}
						// An optional update only shows a recommendation; the connect goes on
						// below.
						if (response.isNewVersionAvailable()) {
							Display.getDefault()
									.asyncExec(() -> displayUpdateInformation(response, "CodeTogether Client Update",
											"Your CodeTogether client is out of date; for the best experience an update is recommended.\n\nDo you want to \"Check for Updates\" now to apply the update?"));
							new CodeTogetherBundledUpdateHelper().schedule();
						}

						try {
							URI wsURL = URIUtil.fromString(response.getUrl());
							URI portsURL = URIUtil.fromString(response.getPortsUrl());							
							doConnect(result, wsURL, portsURL, password, permissions);
						} catch (Exception e) {
							// this runs on a background thread, so the dialog has to go through the display
							Display.getDefault().asyncExec(() -> MessageDialog.openError(
									PlatformUIUtil.getActiveShell(), "CodeTogether Connection Error",
									"CodeTogether cannot connect to " + response.getUrl()
											+ ". For more details see the Error Log"));
							CodeTogetherCore.log(e);
							status = IDEClientStatus.disconnected;
							notifyStateChanged();
							result.complete(null);
						}
					});
				});
			} catch (Exception e) {
				CodeTogetherCore.log(e);
				status = IDEClientStatus.disconnected;
				notifyStateChanged();
				result.complete(null);
			}

		});
		return result;
	}

	private boolean validateEndToEnd() {
		if (EncryptionUtil.getEncryptionAvailability() == EncryptionUtil.EncryptionAvailability.NONE) {
			Display.getDefault().asyncExec(() -> {
				if ("IBM Corporation".equals(System.getProperty("java.vendor"))
						&& System.getProperty("java.version", "").startsWith("1.8.0")) {
					String message = "The CodeTogether Session can not be started. The detected Java runtime ("
							+ System.getProperty("java.vm.name")
							+ ") does not support the required encryption ciphers for secure end-to-end encryption. It is recommended to download an OpenJ9 JVM from adoptopenjdk.net and configure this IDE to run it.";
					MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Encryption Ciphers Missing", message);
				} else {
					String message = "The CodeTogether Session can not be started. The required level of End-to-end encryption could not be enabled as sufficiently secure ciphers are missing in the active version of Java ("
							+ System.getProperty("java.runtime.version", System.getProperty("java.version"))
							+ ").\n\nUpgrade the version of Java used to run this IDE to be able to enable end-to-end encryption.";
					MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Encryption Ciphers Missing", message);
				}
			});
			return false;
		}
		return true;
	}

	private String getRandomPassword() {
		return System.getProperty("codetogether.room.key", randomString.nextString());
	}

	public void displayUpdateInformation(WebSocketURLResponse response, String title, String description) {
		if (!response.isUpdate() && !shouldShowUpdate()) {
			return;
		}
		if (response.getUpdateInfo() != null) {
			saveLastUpdateTime();
			CodeTogetherInfoController codeTogetherInfoController = new CodeTogetherInfoController();
			codeTogetherInfoController
					.addPage(new CodeTogetherUpdateInfoPage(response.getUpdateInfo(), title, description));
			codeTogetherInfoController.createDialog();
		} else {
			processUpdateState(title, description);
		}
	}

	private boolean shouldShowUpdate() {
		long lastDisplayTime = preferences.getLong(LAST_UPDATE_DISPLAY_TIME, -1L);
		if (lastDisplayTime == -1L) {
			return true;
		}
		long elapsed = System.currentTimeMillis() - lastDisplayTime;
		long target =  5 * 24 * 60 * 60 * 1000L; //5 days in millisec
		if (elapsed >= target) {
			return true;
		}
		return false;
	}

	private void saveLastUpdateTime() {
		try {
			preferences.putLong(LAST_UPDATE_DISPLAY_TIME, System.currentTimeMillis());
			preferences.flush();
		} catch (Exception e2) {
			CodeTogetherCore.log(e2);
		}
	}

	private void processUpdateState(String title, String message) {
		boolean response = MessageDialog.openQuestion(PlatformUIUtil.getActiveShell(),
				"CodeTogether Client Update Required",
				"Your CodeTogether client is out of date and needs to be updated before you are able to host a new session.\n\nDo you want to \"Check for Updates\" now to apply the update?");
		if (response) {
			ICommandService commandService = PlatformUI.getWorkbench()
					.getService(ICommandService.class);
			Command command = commandService.getCommand("org.eclipse.equinox.p2.ui.sdk.update");
			if (command != null) {
				try {
					command.executeWithChecks(new ExecutionEvent());
				} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
					CodeTogetherCore.log(e);
				}
			}
		}
	}

	/**
	 * Opens the backend connection; the anonymous callback keeps the client, config and endpoint
	 * from opened so closed can hand them to a ReconnectJob.
	 */
	private void doConnect(CompletableFuture<Void> result, URI wsURL, URI portsURL, char[] password,
			SessionPermissions permissions) {
		new BackendConnection(wsURL, password, permissions, new IConnectionCallback() {
			ClientManager client;

			private ClientEndpointConfig cec;

			private Endpoint endpoint;

			@Override
			public void opened(IBackendConnection connection, ClientManager client, ClientEndpointConfig cec,
					Endpoint endpoint) {
				this.client = client;
				this.cec = cec;
				this.endpoint = endpoint;

				try {
					// A reconnect runs opened again, which replaces activeSession and sets
					// connected, ending the reconnecting state.
					activeSession = (BackendConnection) connection;
					status = IDEClientStatus.connected;
					notifyStateChanged();
					// result is already complete on a reconnect, so it is only completed on the
					// first open.
					if (!result.isDone()) {
						result.complete(null);
					}
				} catch (Throwable e) {
					CodeTogetherCore.log(e);
				}
				// Shutdown handling and port forwarding start even if publishing the state above
				// threw, because that exception is only logged.
				PlatformUI.getWorkbench().addWorkbenchListener(workbenchListener);
				ProcessServiceFactory.getInstance().getProcessService().start(connection, portsURL);
				connection.getService(IHostBackendAVEvents.class);
			}

			@Override
			public void closed() {
				// Reconnects only for an unexpected drop: the session must allow it, must not have
				// hit its time limit, and status must not be disconnected, which disconnect and
				// doCloseConnectionAndClear set before closing.
				if (activeSession != null && activeSession.allowReconnect() && !activeSession.isTimeLimitReached()
						&& IDEClientStatus.disconnected != status) {
					CodeTogetherCore.log("The CodeTogether Session closed unexpectedly, trying to reconnect.");
					status = IDEClientStatus.reconnecting;
					reconnects++;
					try {
						URI uri = new URI(wsURL.toString().replaceAll("/remote/host", "/remote/v2/host") );
						reconnectingJob = new ReconnectJob(client, cec, uri, this, endpoint);
						reconnectingJob.start();
						// With status reconnecting and a session present, notifyStateChanged
						// defers the listener update instead of reporting at once.
						notifyStateChanged();
					} catch (URISyntaxException e) {

					}
				} else {
					doCloseConnectionAndClear();
				}
			}
		});
		notifyStateChanged();
	}

	/**
	 * Asks the management service to start a session with an HTTP GET on a background Job. The
	 * future always completes, from the finally block, with the same response object, which has
	 * error set on a non-200 reply, a missing state, or any exception.
	 */
	public CompletableFuture<WebSocketURLResponse> getWebSocketURL(String locator) {
		CompletableFuture<WebSocketURLResponse> result = new CompletableFuture<>();
		WebSocketURLResponse urlResponse = new WebSocketURLResponse();

		Job job = new Job("Get WebsocketUrl") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String ctVersion = CodeTogetherCore.getPluginVersion();
					HttpGet getMethod = new HttpGet(locator + "/ct/session/v1/start/"
							+ CodeTogetherCore.getUUID() + "/" + ctVersion + "/eclipse");

					HttpClientBuilder clientBuilder = HttpClientBuilder.create();
					HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder,
							getMethod.getURI());

					CloseableHttpClient apacheHttpClient = clientBuilder.build();

					try {

						// Signed-in users send a bearer token plus the system id; others send the
						// system id under the CTAnon scheme.
						if (ProjectsAuthenticationService.getInstance().isAuthenticated()) {
							getMethod.addHeader("Authorization",
									new StringBuilder("Bearer ")
											.append(ProjectsAuthenticationService.getInstance().getToken()).toString());
							getMethod.addHeader("ctsystemid", ProjectsAuthenticationService.getInstance().getSystemID());
						} else {
							getMethod.addHeader("Authorization", new StringBuilder("CTAnon ")
									.append(ProjectsAuthenticationService.getInstance().getSystemID()).toString());
						}
						AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
								.ifPresent(ctgid -> getMethod.addHeader("ctgid", ctgid));
						if (CodeTogetherURLService.isPrivateURL()) {
							getMethod.addHeader("ctorigin", CodeTogetherURLService.getOrigin());
						}
						if (FeedbackService.isFirstFeedback()) {
							getMethod.addHeader("firstHosting", "true");
						}

						HttpResponse response = apacheHttpClient.execute(getMethod, httpClientContext);

						int statusCode = response.getStatusLine().getStatusCode();
						if (statusCode == 200) {
							String jsonResponse = EntityUtils.toString(response.getEntity());
							JsonObject responseObject = JsonUtil.fromJson(jsonResponse, JsonObject.class);

							// UPDATE_CLIENT and PROCESSING only set flags; update info is parsed
							// whenever the member exists, whatever the state.
							if (responseObject.has("state")) {
								String state = responseObject.get("state").getAsString();
								if (state.equals("UPDATE_CLIENT")) {
									urlResponse.setUpdate(true);
								}
								if (state.equals("PROCESSING")) {
									urlResponse.setProcessing(true);
								}
								if (responseObject.has("update")) {
									urlResponse
											.setUpdateInfo(JsonUtil.fromJson(responseObject.get("update"), CodeTogetherUpdate.class));
								}
								// AVAILABLE alone is not enough: a blank host or a port of 0 or
								// less leaves url and portsUrl null.
								if (state.equals("AVAILABLE") && responseObject.has("host")
										&& !responseObject.get("host").getAsString().trim().isEmpty()
										&& responseObject.has("port") && responseObject.get("port").getAsInt() > 0) {
									urlResponse.setNewVersionAvailable(
											responseObject.has("newVersion") && responseObject.get("newVersion").getAsBoolean());
									if ("127.0.0.1".equals(responseObject.get("host").getAsString())
											|| "localhost".equals(responseObject.get("host").getAsString())) {
										urlResponse.setUrl("ws://"
												+ responseObject.get("host").getAsString() + ":"
												+ String.valueOf(responseObject.get("port").getAsInt())
												+ "/remote/host");
										urlResponse.setPortsUrl("ws://"
												+ responseObject.get("host").getAsString() + ":"
												+ String.valueOf(responseObject.get("port").getAsInt())
												+ "/fwd");
									} else {
										urlResponse.setUrl("wss://"
												+ responseObject.get("host").getAsString() + ":"
												+ String.valueOf(responseObject.get("port").getAsInt())
												+ "/remote/host");
										urlResponse.setPortsUrl("wss://"
												+ responseObject.get("host").getAsString() + ":"
												+ String.valueOf(responseObject.get("port").getAsInt())
												+ "/fwd");										
									}
								}
							} else {
								urlResponse.setError(true);
							}
						} else {
							urlResponse.setError(true);
						}
					} finally {
						// The HTTP client is closed whether or not the request throws.
						apacheHttpClient.close();
					}
				} catch (Exception e) {
					CodeTogetherCore.log(e);
					urlResponse.setError(true);
				} finally {
					result.complete(urlResponse);
				}

				return Status.OK_STATUS;
			}
		};

		job.schedule();
		return result;
	}

	/**
	 * Reports the session end with the same auth headers as the start request; the reply is
	 * ignored, failures are only debug-logged, and nothing is sent when there is no management
	 * service.
	 */
	public void markSessionEnd() {
		CodeTogetherURLService.getManagementServiceBaseURL().thenAccept((locator) -> {
			if (locator == null) {
				return;
			}
			HttpGet getMethod = new HttpGet(locator + "/ct/session/v1/end/"
					+ CodeTogetherCore.getUUID());
			if (ProjectsAuthenticationService.getInstance().isAuthenticated()) {
				getMethod.addHeader("Authorization", new StringBuilder("Bearer ")
						.append(ProjectsAuthenticationService.getInstance().getToken()).toString());
				getMethod.addHeader("ctsystemid", ProjectsAuthenticationService.getInstance().getSystemID());
			} else {
				getMethod.addHeader("Authorization", new StringBuilder("CTAnon ")
						.append(ProjectsAuthenticationService.getInstance().getSystemID()).toString());
			}
			AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
					.ifPresent(ctgid -> getMethod.addHeader("ctgid", ctgid));
			if (CodeTogetherURLService.isPrivateURL()) {
				getMethod.addHeader("ctorigin", CodeTogetherURLService.getOrigin());
			}

			HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder,
					getMethod.getURI());

			CloseableHttpClient apacheHttpClient = clientBuilder.build();

			try {
				try {
					apacheHttpClient.execute(getMethod, httpClientContext);
				} finally {
					apacheHttpClient.close();
				}
			} catch (Exception e1) {
				CodeTogetherCore.debug(e1.toString());
			}

		});
	}

	/**
	 * Needs an active session, since getService throws IllegalStateException otherwise. Status is
	 * set to disconnected before activeSession.close so the close callback takes the teardown
	 * branch instead of reconnecting, and the end is reported to the server last.
	 */
	public void disconnect() {
		if(TeamManager.getInstance().getTeamStateTracker() != null)
			TeamManager.getInstance().getTeamStateTracker().getTeamBrowserParticipant().clear();
			
		ProcessServiceFactory.getInstance().getProcessService().stop();
		getService(IParticipants.class).thenAccept(p -> {
			p.notifyAboutEnd(CodeTogetherCore.getUUID());
			RpcWorkerPool.getInstance().add(() -> {
				status = IDEClientStatus.disconnected;
				activeSession.close();
				activeSession = null;
				notifyStateChanged();
				markSessionEnd();
			});
		});
	}

	/**
	 * Builds the invite link from the collab URL's scheme, host and port with the path /#/ then
	 * the UUID and session password, returned without percent-encoding. It returns null without a
	 * collab URL; any exception, including a missing session, is rethrown unchecked, so the return
	 * after sneakyThrow is not reached.
	 */
	public String getInviteURL() {
		try {
			String password = activeSession.getAuthorizePassword();
			Optional<String> collabUrl = CodeTogetherURLService.getCollabUrl();
			if (!collabUrl.isPresent()) {
				return null;
			}
			URI codetogetherURL = new URI(collabUrl.get());
			URI inviteURL = new URI(codetogetherURL.getScheme(), null, codetogetherURL.getHost(),
					codetogetherURL.getPort(), "/#/" + CodeTogetherCore.getUUID() + "/"
							+ password,
					null, null);
			return URIUtil.toUnencodedString(inviteURL);
		} catch (Exception e) {
			Exceptions.sneakyThrow(e);
			return null;
		}
	}

	/**
	 * Delegates to the active session's service lookup and throws IllegalStateException when not
	 * connected.
	 */
	public <E> CompletableFuture<E> getService(Class<E> interfaceClass) {
		if (activeSession != null) {
			return activeSession.getService(interfaceClass);
		}
		throw new IllegalStateException("not connected");
	}

	/**
	 * The listener list is guarded by locking on the list itself, the same lock notifyStateChanged
	 * uses for its copy.
	 */
	public void addClientListener(IIDEClientListener listener) {
		synchronized (this.listeners) {
			listeners.add(listener);
		}
	}

	public void removeClientListener(IIDEClientListener listener) {
		synchronized (this.listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Listeners get whether a session object exists, not the status. During a reconnect the update
	 * is held back 3.5 s and dropped if the reconnect already succeeded or the status moved on, so
	 * a short drop does not reach listeners. Listeners are called on a copy, and their exceptions
	 * are logged, not thrown.
	 */
	protected void notifyStateChanged() {
		try {
			List<IIDEClientListener> localListeners;
			synchronized (this.listeners) {
				localListeners = new ArrayList<>(listeners);
			}

			if (status != IDEClientStatus.reconnecting || activeSession ==  null) {
				for (IIDEClientListener next : localListeners) {
					next.stateChanged(activeSession != null);
				}
			} else {
				Job job = new Job("Reconnect CodeTogether") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						if (status == IDEClientStatus.connected
								|| (activeSession != null && activeSession.isConnected())) {
							return Status.OK_STATUS;
						}

						if (status != IDEClientStatus.reconnecting) {
							return Status.OK_STATUS;
						}
						for (IIDEClientListener next : localListeners) {
							next.stateChanged(activeSession != null);
						}
						return Status.OK_STATUS;
					}
				};
				// A system job does not show up in the progress UI.
				job.setSystem(true);
				job.schedule(3500);
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}

	}

	/**
	 * Needs both a session object and that session's own connected flag.
	 */
	public boolean isConnected() {
		if (activeSession != null && activeSession.isConnected()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null until at least one reconnect has started since the last connect.
	 */
	public AlertMessage getReconnectMessage() {
		if(reconnects == 0)
			return null;
		return new AlertMessage("Session Reconnects:" + reconnects, null);
	}

	public BackendConnection getActiveSession() {
		return activeSession;
	}

	/**
	 * Reading the status also fixes it: connected with no session is stored back as disconnected.
	 */
	public IDEClientStatus getStatus() {
		if (status == IDEClientStatus.connected && activeSession == null) {
			status = IDEClientStatus.disconnected;
		}
		return status;
	}
	
	/**
	 * Tears down everything a session started: the backend connection, team browser participants,
	 * the empty editor, the shutdown listener and the process service. Status goes to disconnected
	 * before doClose, so if closing reports back through the close callback it takes this teardown
	 * path rather than reconnecting. Used by ReconnectJob on cancel or timeout and by
	 * cancelReconnect.
	 */
	public void doCloseConnectionAndClear() {
		status = IDEClientStatus.disconnected;
		if (activeSession != null) {
			activeSession.doClose();
		}
		if(TeamManager.getInstance().getTeamStateTracker() != null)
			TeamManager.getInstance().getTeamStateTracker().getTeamBrowserParticipant().clear();
		activeSession = null;
		status = IDEClientStatus.disconnected;
		notifyStateChanged();
		EmptyEditor.close();
		PlatformUI.getWorkbench().removeWorkbenchListener(workbenchListener);
		ProcessServiceFactory.getInstance().getProcessService().stop();
	}

	/**
	 * Does nothing unless a reconnect job exists; otherwise it cancels the job and closes the
	 * session.
	 */
	public void cancelReconnect() {
		if (reconnectingJob != null) {
			reconnectingJob.cancel();
			reconnectingJob = null;
			doCloseConnectionAndClear();
		}
	}

}
