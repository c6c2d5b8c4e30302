/*
 * Joins a remote editing session as a guest and mirrors the host's workspace as a local Eclipse
 * project. The invite URL yields a uuid and password; `doConnect` checks that encryption is
 * available, resolves the WebSocket endpoint and hands off to `doAuthorizeJoin`. That method gets
 * host approval over HTTP and then opens a `ClBackendConnection` through `doJoinSession`. After
 * the socket opens, `joinConnection` calls `joinSession`, and `createAndOpenProject` loads the
 * remote file tree and creates the project. Status moves from disconnected to authorizing,
 * connecting and connected, and each change goes to static listeners. Live clients are kept in a
 * static map keyed by uuid, and `disconnect` undoes all of this.
 */
package com.privavik.eclipse.codetogether.idetoide.ui;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.AuthorizeJoinRequest;
import com.privavik.eclipse.codetogether.apis.structs.AuthorizeJoinRequestPayload;
import com.privavik.eclipse.codetogether.apis.structs.AuthorizeJoinResult;
import com.privavik.eclipse.codetogether.apis.structs.FileStatTree;
import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantDetails;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;
import com.privavik.eclipse.codetogether.apis.structs.SessionDetails;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClAbapEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClConsoleServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEventsBroadcaster;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystem;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClIDEClientListener;
import com.privavik.eclipse.codetogether.idetoide.apis.IClMarkerEventsClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPortForwardingEventsClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRunEventClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRunService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClSearchInWorkspaceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClSessionService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClTerminalEventsClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClTestEventClient;
import com.privavik.eclipse.codetogether.idetoide.comms.ClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.comms.IClConnectionCallback;
import com.privavik.eclipse.codetogether.idetoide.lsp.LSPConnectionProvider;
import com.privavik.eclipse.codetogether.services.PayloadService;
import com.privavik.eclipse.codetogether.ui.CodeTogetherBundledUpdateHelper;
import com.privavik.eclipse.codetogether.ui.FeedbackService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.model.SessionAccessDetails;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.trans.TransNotificationPopup;
import com.privavik.eclipse.codetogether.ui.visuals.CodeTogetherHook;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.DeferredTask;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.PopupUtil;
import com.privavik.eclipse.codetogether.utils.RandomString;
import com.google.gson.JsonObject;
import com.google.common.base.Splitter;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.DeploymentException;
import jakarta.websocket.Endpoint;
import jakarta.websocket.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.glassfish.tyrus.client.ClientManager;

public class ClIDEClientService {

	/**
	 * Lifecycle states reported to listeners: `authorizing` while waiting for the host's approval,
	 * `connecting` while the socket opens, and `connected` once the project exists.
	 */
	public enum IDEParticipantStatus {
		disconnected, connected, connecting, authorizing
	};

	/**
	 * Session id taken from the invite URL. It keys `activeSessions` and forms the path of the
	 * project's ctfile location URI.
	 */
	private final String uuid;
	private final Participant participant;
	/**
	 * Non-null exactly while a socket connection is live; `isConnected` and `getService` depend on
	 * it, and every teardown path resets it to null.
	 */
	private ClBackendConnection connection = null;
	private IDEParticipantStatus status = IDEParticipantStatus.disconnected;
	/**
	 * Registry of joined sessions used by the static lookups. Entries are added only once
	 * `joinSession` succeeds and are removed in `disconnect`; the map is synchronized because
	 * worker threads and the UI thread both touch it.
	 */
	private static final Map<String, ClIDEClientService> activeSessions = Collections.synchronizedMap(new HashMap<>());

	private final URL inviteURL;
	private final String rawInviteURL;
	/**
	 * Password segment of the invite URL, used only for the authorization request. The password
	 * used for the session itself may come back encrypted from the host instead.
	 */
	private final String authorizePassword;
	/**
	 * Project reserved by `prepareProject` before connecting. It is created only after the session
	 * is ready and is closed and deleted on disconnect.
	 */
	private final IProject connectionProject;
	private String hostName;
	private String hostVersion;
	/**
	 * Set in `doCreateProject` and removed in `disconnect`, so the client disconnects when the
	 * workbench shuts down.
	 */
	private IWorkbenchListener workbenchListener;

	/**
	 * Joins from a raw invite URL. The future holds null when encryption is missing or the
	 * connection fails, so `joinConnection` does nothing unless a connection was actually opened.
	 */
	public static void connectTo(final String url, final String name) throws MalformedURLException {
		IProject project = prepareProject();
		ClIDEClientService clientService = new ClIDEClientService(url, name, project);
		clientService.connect().thenAccept(dialog -> { 
			joinConnection(clientService, dialog);
		});
	}

	/**
	 * Joins from session details already obtained elsewhere. This skips invite-URL authorization
	 * and goes straight to the socket connection using the given password, permissions and team
	 * key.
	 */
	public static void connectTo(SessionAccessDetails joinSession, String name, String hostName)
			throws MalformedURLException, URISyntaxException {

		IProject project = prepareProject();
		ClIDEClientService clientService = new ClIDEClientService(joinSession.inviteURL, name, project);
		clientService.hostName = hostName;

		CompletableFuture<ClJoining> joinFuture = new CompletableFuture<>();
		
		ClJoining joining = new ClJoining(
				new URI(joinSession.wsURL), joinSession.password.toCharArray(), hostName, JoinCursorMode.fromNumeric(joinSession.cursorMode));

		clientService.doJoinSession(joinFuture, joining, 
				joinSession.password.toCharArray(), joinSession.permissions, joinSession.sessionTeamKey);
		joinFuture.thenAccept(v -> joinConnection(clientService, joining));

	}

	/**
	 * Second phase of joining, run after the socket is open. It sends `joinSession` with the
	 * session id encrypted as a signature, then acts on the numeric result: 0 finishes setup, and
	 * 1, 2 or 3 show an error, disconnect and close the joining progress. Any other value leaves
	 * the connection as it is.
	 */
	private static void joinConnection(ClIDEClientService clientService, ClJoining joining) {
		if (clientService.isConnected()) {
			clientService.getService(IClSessionService.class).thenAccept(sessionService -> { 
				IClBackendConnection conn = clientService.getConnection();
				String encryptedSignature = conn.encrypt(conn.getSessionID(), false);
				sessionService.joinSession(
						conn.getSessionID(), clientService.participant.name, encryptedSignature)
						.thenAccept(joinResult -> {

					switch (joinResult.result) {
					case 0:
						clientService.hostVersion = joinResult.hostVersion;
						// A team key is handled only when the host sent one and the connection is
						// the concrete class that can store it.
						if (joinResult.sessionTeamKey != null && conn instanceof ClBackendConnection) {
							if (joinResult.hostVersion == null || joinResult.hostVersion.startsWith("4.") || joinResult.hostVersion.startsWith("5.")) {
								// hosts on 4.x or 5.x (or of unknown version) send the team key in plain in the JoinResult
								((ClBackendConnection) conn).setSessionTeamKey(joinResult.sessionTeamKey);
							} else {
								// Newer hosts send the team key encrypted. If decryption throws,
								// no key is set and joining continues without one.
								try {
									((ClBackendConnection) conn).setSessionTeamKey(conn.decrypt(joinResult.sessionTeamKey, false));
								} catch (Exception e) {

								}
							}
						}
						// The out-of-band id from the host must be set on the payload service
						// before the file tree is fetched, because large trees are downloaded
						// through that service.
						conn.getPayloadService().setOobId(joinResult.oobId);
						clientService.createAndOpenProject();
						break;
					case 1:
						clientService.showError("Unable to Join Session", "Incomplete Session URL.");
						clientService.disconnect();
						if (joining != null)
							joining.close();
						break;
					case 2:
						clientService.showError("Unable to Join Session",
								"Session associated with the provided URL is no longer active.");
						clientService.disconnect();
						if (joining != null)
							joining.close();
						break;
					// Result 3 means the session is full. The host's own message is used if
					// present, and a positive `maxReason` of 1, 2 or 3 replaces it with a more
					// specific text; other positive values keep it.
					case 3:
						String message = joinResult.message != null ? joinResult.message
								: "There is no more room for this session.";
						if (joinResult.maxReason > 0) {
							switch (joinResult.maxReason) {
							case 1:
								message = "Unable to join as there is already another guest. To increase to 3 guests without cost, simply ask the host to switch from an anonymous account to one freely registered on codetogether.com.";
								break;
							case 2:
								message = "Unable to join as there are already 3 other guests. To increase to 50 guests, simply ask the host to sign up for CodeTogether Pro which also removes the 60 minute session duration limit.";
								break;
							case 3:
								message = "Unable to join as this CodeTogether server already has the maximum number of licensed connections in use. Please wait and try again later or contact your CodeTogether administrator to report the issue.";
								break;
							}
						}
						clientService.showError("Unable to Join Session", message);
						clientService.disconnect();
						if (joining != null)
							joining.close();
						break;
					}

				});
			});
		}
	}

	public static Collection<ClIDEClientService> getAllActiveSessions() {
		return activeSessions.values();
	}

	public static ClIDEClientService getClientFor(String uuid) {
		return activeSessions.get(uuid);
	}

	/**
	 * Iterates over a copy because each `disconnect` removes its entry from `activeSessions`
	 * during the loop.
	 */
	public static void disconnectAll() {
		for (ClIDEClientService next : new ArrayList<>(activeSessions.values())) {
			next.disconnect();
		}
	}

	public ClIDEClientService(String inviteURL, String name, IProject connectionProject) throws MalformedURLException {
		super();
		this.inviteURL = new URL(inviteURL);
		this.rawInviteURL = inviteURL;

		String pathPart = inviteURL.substring(inviteURL.indexOf('#') + 2);
		uuid = pathPart.substring(0, pathPart.indexOf('/'));
		authorizePassword = inviteURL.substring(inviteURL.lastIndexOf('/') + 1);
		participant = new Participant();
		participant.id = TeamManager.getInstance().getMyClientId();
		participant.name = name;
		participant.session = uuid;
		this.connectionProject = connectionProject;

	}

	public String getInviteURL() {
		return inviteURL.toString();
	}

	/**
	 * Reads the first line of a classpath resource and returns true only if that line is exactly
	 * "true"; surrounding spaces make it false. A missing resource makes the reader constructor
	 * throw, which is caught and gives false.
	 */
	public static boolean isOnPremisesURLTrustAll() {
		try {
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(ClIDEClientService.class.getClassLoader()
							.getResourceAsStream("onpremises-trustall.txt")))) {
				String valueInFile = reader.readLine();
				if (valueInFile != null && valueInFile.trim().length() > 0) {
					return "true".equals(valueInFile);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public IClBackendConnection getConnection() {
		return connection;
	}

	public IProject getConnectionProject() {
		return connectionProject;
	}

	public String getUuid() {
		return uuid;
	}

	public CompletableFuture<ClJoining> connect() {
		return doConnect();
	}

	/**
	 * Returns an already-completed null future when already connected or when encryption is
	 * unavailable. Otherwise the work runs on the RPC worker pool, and the returned future is
	 * completed later by `doAuthorizeJoin` or `doJoinSession`. If resolving the URL fails, the
	 * future is never completed.
	 */
	private CompletableFuture<ClJoining> doConnect() {
		if (isConnected()) {
			return CompletableFuture.completedFuture(null);
		}
		final CompletableFuture<ClJoining> result = new CompletableFuture<>();

		// do validation
		final String[] passwordEndToEnd = new String[] { authorizePassword };
		Runnable run = () -> {
			boolean validateEndToEnd = validateEndToEnd();
			if (!validateEndToEnd) {
				passwordEndToEnd[0] = null;
			}
		};
		// The check must run on the UI thread: it runs inline when already there, otherwise it
		// blocks in `syncExec` until the check is done.
		if (Display.getCurrent() != null) {
			run.run();
		} else {
			Display.getDefault().syncExec(run);
		}
		if (passwordEndToEnd[0] == null) {
			return CompletableFuture.completedFuture(null);
		}

		final char[] password = passwordEndToEnd[0].toCharArray();

		RpcWorkerPool.getInstance().add(() -> {

			status = IDEParticipantStatus.authorizing;
			notifyStateChanged();
			// Resolves an optional management locator for the invite. With none, the socket URL
			// comes straight from the invite host and port.
			CodeTogetherURLService.getInviteManagementURL(inviteURL.toString()).thenAccept(locator -> {

				try {
					// Default endpoint: wss for https invites and ws otherwise, same host and
					// port, path /services. A port of -1 from the URL means no port appears in the
					// URI.
					URI wsURL = new URI("https".equals(inviteURL.getProtocol()) ? "wss" : "ws", null,
							inviteURL.getHost(), inviteURL.getPort(), "/services", null, null);

					// The locator's answer can stop the join (error or required update), only
					// suggest an update, or supply a different socket URL to use instead of the
					// default.
					if (locator != null) {
						IDEClientService.WebSocketURLResponse response = getWebSocketURL(locator);
						if (response.isError()) {
							Display.getDefault()
									.asyncExec(() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(),
											"Connection Error!",
											"CodeTogether was not able to join to the requested session. Make sure you have the right URL and that the session is currently active."));
							status = IDEParticipantStatus.disconnected;
							notifyStateChanged();
							return;
						} else if (response.isUpdate()) {
							Display.getDefault()
									.asyncExec(() -> IDEClientService.getInstance().displayUpdateInformation(response,
											"Client Update Required",
											"Your CodeTogether client is out of date and needs to be updated before you are able to join this session.\n\nDo you want to \"Check for Updates\" now to apply the update?"));
							status = IDEParticipantStatus.disconnected;
							new CodeTogetherBundledUpdateHelper().schedule();
							notifyStateChanged();
							return;
						} else if (response.isNewVersionAvailable()) {
							Display.getDefault()
									.asyncExec(() -> IDEClientService.getInstance().displayUpdateInformation(response,
											"CodeTogether Client Update",
											"Your CodeTogether client is out of date; for the best experience an update is recommended.\n\nDo you want to \"Check for Updates\" now to apply the update?"));
							new CodeTogetherBundledUpdateHelper().schedule();
						}
						if (response.getUrl() != null) {
							wsURL = new URI(response.getUrl());
						}
					}

					// Runs synchronously on this worker thread, including the wait for host
					// approval.
					doAuthorizeJoin(result, wsURL, password);

				} catch (Exception e) {
					Display.getDefault()
							.asyncExec(
									() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(),
											"CodeTogether Connection Error",
											"CodeTogether cannot connect to " + inviteURL
													+ ". For more details see the Error Log"));
					CodeTogetherCore.log(e);
					status = IDEParticipantStatus.disconnected;
					notifyStateChanged();
				}

			});

		});
		return result;
	}

	/**
	 * Returns false and shows an error dialog asynchronously when no encryption is available at
	 * all. The message differs for one vendor's Java 8 runtime.
	 */
	private boolean validateEndToEnd() {
		EncryptionUtil.EncryptionAvailability encryptionAvailability = EncryptionUtil.getEncryptionAvailability();
		if (encryptionAvailability == EncryptionUtil.EncryptionAvailability.NONE) {
			Display.getDefault().asyncExec(() -> {
				if ("IBM Corporation".equals(System.getProperty("java.vendor"))
						&& System.getProperty("java.version", "").startsWith("1.8.0")) {
					String message = "The CodeTogether Session can not be started. "
							+ "The detected Java runtime (" + System.getProperty("java.vm.name")
							+ ") does not support the required encryption ciphers for secure end-to-end encryption. "
							+ "It is recommended to download an OpenJ9 JVM from adoptopenjdk.net and configure this IDE to run it.";
					MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Encryption Ciphers Missing", message);
				} else {
					String message = "The CodeTogether Session can not be started. "
							+ "The required level of End-to-end encryption could not be enabled as "
							+ "sufficiently secure ciphers are missing in the active version of Java (";
					message += System.getProperty("java.runtime.version", System.getProperty("java.version"));
					message += ").\n\nUpgrade the version of Java used to run this IDE to be able to enable end-to-end encryption.";
					MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Encryption Ciphers Missing", message);
				}
			});
			return false;
		}
		return true;
	}

	private SessionDetails getSessionDetails(URI wsURL) throws Exception {

		String url = wsURL.toString().replace("/services", "/ct-session-details");
		url = url.replace("wss:", "https:").replace("ws:", "http:");

		HttpPost postMethod = new HttpPost(url);
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder, wsURL);
		clientBuilder.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000)
				.setConnectionRequestTimeout(10000).setSocketTimeout(10000).build());
		CloseableHttpClient apacheHttpClient = clientBuilder.build();

		try {
			
			postMethod.addHeader("ctversion", CodeTogetherCore.getPluginVersion());
			// The stickiness header is derived from the uuid so that requests for one session can
			// be routed consistently.
			postMethod.addHeader("ctstickiness", CodeTogetherCore.prepareStickinessHeader(uuid));
			AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
					.ifPresent(ctgid -> postMethod.addHeader("ctgid", ctgid));

			JsonObject request = new JsonObject();
			request.addProperty("uuid", uuid);
			postMethod.setEntity(new StringEntity(JsonUtil.toJson(request), ContentType.APPLICATION_JSON));
			HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
			String jsonResponse = EntityUtils.toString(response.getEntity());
			SessionDetails responseObject = JsonUtil.fromJson(jsonResponse, SessionDetails.class);

			return responseObject;

		} finally {
			try {
				apacheHttpClient.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks the host to approve this guest and completes `result` in every path that does not throw
	 * from `getSessionDetails`: through `doJoinSession` on approval, with `joining` on a refusal,
	 * or with null on an exception. Timeouts are 70 seconds because the POST stays open until the
	 * host answers.
	 */
	private void doAuthorizeJoin(final CompletableFuture<ClJoining> result, URI wsURL, char[] password)
			throws Exception {

		SessionDetails details = getSessionDetails(wsURL);
		hostName = details.name;
		final ClJoining joining = new ClJoining(wsURL, password, details.name,
				JoinCursorMode.fromNumeric(details.cursorMode));
		// Listeners are told here because `hostName` was just filled in from the session details.
		notifyStateChanged();
		joining.status(0, "Authorizing...");

		String url = joining.wsURL.toString().replace("/services", "/ct-access");
		url = url.replace("wss:", "https:").replace("ws:", "http:");

		HttpPost postMethod = new HttpPost(url);
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder,
				joining.wsURL); // set up proxies
		clientBuilder.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(70000)
				.setConnectionRequestTimeout(70000).setSocketTimeout(70000).build());

		// Changes the progress text only if no answer has arrived within 5 seconds. It is
		// cancelled after the response and again in finally.
		final DeferredTask waiting = new DeferredTask() {

			@Override
			protected void run() {
				joining.status(0, "Waiting for host to authorize...");
			}
		};
		waiting.schedule(5000L);
		CloseableHttpClient apacheHttpClient = clientBuilder.build();
		try {

			postMethod.addHeader("ctversion", CodeTogetherCore.getPluginVersion());
			// ctgid
			AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
					.ifPresent(ctgid -> postMethod.addHeader("ctgid", ctgid));
			postMethod.addHeader("ctstickiness", CodeTogetherCore.prepareStickinessHeader(uuid));

			// A fresh RSA key pair is made for each attempt. The host encrypts the session
			// password with the public half, and only this attempt's private key can decrypt it.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.generateKeyPair();

			AuthorizeJoinRequestPayload payload = new AuthorizeJoinRequestPayload();
			payload.clientFingerprint = CodeTogetherCore.getClientID();
			payload.clientKey = generatePublicKeyPEM(kp);
			payload.participantName = participant.name;
			// Four random digits shown to the guest in a popup, presumably so both sides can
			// compare them; the popup renders "1234" as "1 2 3 4".
			payload.code = new RandomString(4, "0123456789").nextString();

			AtomicReference<TransNotificationPopup> requestAuthPopup = new AtomicReference<>();
			Display.getDefault().asyncExec(() -> {
				String code = String.join(" ", payload.code.split(""));
				TransNotificationPopup popup = PopupUtil.createPopup(
						"Requesting Authorization", "Requesting authorization (code " + code + ")...",
						PopupUtil.ImageType.EXCLAMATION, new String[] { "Close" });
				requestAuthPopup.set(popup);
				popup.open();
			});

			String payloadTxt = JsonUtil.toJson(payload);

			AuthorizeJoinRequest request = new AuthorizeJoinRequest();
			request.uuid = uuid;

			// AES key from SHA-256 of password plus uuid, cut to 16 bytes. Guest and host can both
			// derive it from the invite URL, so the payload stays unreadable without the invite
			// password.
			byte[] key = (new String(joining.password) + uuid).getBytes(StandardCharsets.UTF_8);
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			key = sha.digest(key);
			key = Arrays.copyOf(key, 16); // use only first 128 bit

			SecretKeySpec authorizeKey = new SecretKeySpec(key, "AES");
			request.payload = EncryptionUtil.encrypt(payloadTxt, false, EncryptionUtil.getCipher(), authorizeKey);

			postMethod.setEntity(new StringEntity(JsonUtil.toJson(request), ContentType.APPLICATION_JSON));
			HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
			waiting.cancel();
			// The popup reference is set asynchronously on the UI thread and may still be null if
			// the response arrives first; in that case the popup stays open.
			if (requestAuthPopup.get() != null) {
				TransNotificationPopup popup = requestAuthPopup.get();
				Display.getDefault().asyncExec(() -> {
					if (popup.getShell() != null && !popup.getShell().isDisposed()) {
						popup.close();
					}
				});
			}

			String jsonResponse = EntityUtils.toString(response.getEntity());
			AuthorizeJoinResult responseObject = JsonUtil.fromJson(jsonResponse, AuthorizeJoinResult.class);

			switch (responseObject.result) {

			case 0:

				// Legacy hosts send no encrypted password: the invite password itself is used,
				// with default permissions.
				if (responseObject.legacy) {
					ParticipantPermissions permissions = new ParticipantPermissions();
					doJoinSession(result, joining, joining.password, permissions, null);
				} else {
					// RSA-OAEP with SHA-256 for both the digest and MGF1. These parameters must
					// match the host's encryption exactly or `doFinal` throws, which sends control
					// to the catch below.
					Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
					OAEPParameterSpec oaepParams = new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), PSource.PSpecified.DEFAULT);
					cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate(), oaepParams); // NOSONAR: java:S5542 - Standard encryption
					byte[] data = cipher.doFinal(Base64.getDecoder().decode(responseObject.payload));
					String sessionPassword = new String(data, StandardCharsets.UTF_8);

					ParticipantPermissions permissions = responseObject.permissions;
					if (permissions == null) {
						permissions = new ParticipantPermissions();
					}
					doJoinSession(result, joining, sessionPassword.toCharArray(), permissions, null);
				}
				break;

			// Any non-zero result is a refusal. The dialog is picked by `showUnauthorizedMessage`,
			// and `result` still completes with `joining` so callers are not left waiting.
			default:
				joining.close();
				Display.getDefault().asyncExec(() -> showUnauthorizedMessage(responseObject));

				connection = null;
				status = IDEParticipantStatus.disconnected;
				disconnect();
				notifyStateChanged();
				if (!result.isDone()) {
					result.complete(joining);
				}
				break;
			}
		} catch (Exception e) {
			joining.close();
			Display.getDefault().asyncExec(
					() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(), "Connection Failure",
							"A failure occurred attempting to authenticate with the desired session. Check the Error Log for more details or try again."));
			CodeTogetherCore.log(e);
			connection = null;
			status = IDEParticipantStatus.disconnected;
			disconnect();
			notifyStateChanged();
			if (!result.isDone()) {
				result.complete(null);
			}
		} finally {
			try {
				waiting.cancel();
				apacheHttpClient.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Encodes the X.509 public key as PEM, with Base64 wrapped at 64 characters per line between
	 * BEGIN and END markers.
	 */
	private String generatePublicKeyPEM(KeyPair kp) {
		String publicKeyContent = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
		StringBuffer publicKeyFormatted = new StringBuffer();
		publicKeyFormatted.append("-----BEGIN PUBLIC KEY-----\n");
		for (String row : Splitter.fixedLength(64).split(publicKeyContent)) {
			publicKeyFormatted.append(row);
			publicKeyFormatted.append('\n');
		}
		publicKeyFormatted.append("-----END PUBLIC KEY-----");

		String publicKey = publicKeyFormatted.toString();
		return publicKey;
	}

	/**
	 * Maps authorization result codes to dialog texts; unlisted codes, including any not shown
	 * here, get the session-expired text. It must run on the UI thread.
	 */
	private void showUnauthorizedMessage(AuthorizeJoinResult responseObject) {
		String title, message;
		switch (responseObject.result) {
		case 1:
			title = "Unable to Join Session";
			message = "You are not authorized to join the requested session. Verify with your IT Administrator your permissions.";
			break;
		case 2:
			title = "Unable to Join Session";
			message = "The host denied your request to join the session at this time.";
			break;
		case 3:
			title = "Timeout Joining Session";
			message = "The host did not respond to your request to join the session within the allocated time.";
			break;
		case 10:
			title = "Client Out of Date";
			message = "You are running an older version of CodeTogether than the host and must upgrade to the same"
					+ " or newer major version before continuing.";
			break;
		default:
			title = "Session Expired";
			message = "The requested session has expired or is no longer available. Confirm the URL from the host and try again.";
			break;
		}
		MessageDialog.openError(PlatformUIUtil.getActiveShell(), title, message);
	}

	/**
	 * Opens the socket connection with the given password, permissions and team key. The callback
	 * below sets `connection`, completes `result` when the socket opens and handles reconnecting
	 * when it closes.
	 */
	private void doJoinSession(final CompletableFuture<ClJoining> result, final ClJoining joining, char[] password,
			ParticipantPermissions permissions, String sessionTeamKey) {

		status = IDEParticipantStatus.connecting;
		joining.status(50, "Connecting...");
		notifyStateChanged();

		new ClBackendConnection(joining, uuid, password, connectionProject, participant, permissions, sessionTeamKey,
				new IClConnectionCallback() {

					// Connection parameters kept from `opened` so that `closed` can pass them to a
					// `ReconnectJob`.
					private ClientManager client;
					private ClientEndpointConfig cec;
					private URI endpointURI;
					private Endpoint endpoint;

					@Override
					public void opened(IClBackendConnection conn, ClientManager client, ClientEndpointConfig cec,
							URI endpointURI, Endpoint endpoint) {
						this.client = client;
						this.cec = cec;
						this.endpointURI = endpointURI;
						this.endpoint = endpoint;
						try {
							connection = (ClBackendConnection) conn;
							// A connection that already wants to reconnect is dropped without
							// completing `result`.
							if (connection.shouldReconnect()) {
								connection = null;
								return;
							}

							connection.connectionReady();
							if (!result.isDone()) {
								result.complete(joining);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}

					}

					@Override
					public void closed() {
						// Closes that arrive after teardown, when `connection` is already null,
						// are ignored so cleanup runs once per connection.
						if (connection == null) {
							return;
						}

						// Both values are read before `connection` is cleared, because
						// `disconnect` below closes and forgets it.
						final String sessionId = connection.getSessionID();
						boolean shouldReconnect = connection.shouldReconnect();
						connection = null;
						status = IDEParticipantStatus.disconnected;
						disconnect();
						notifyStateChanged();

						try {
							// Feedback is requested only for non-on-premises servers and when the
							// workbench is not closing. Exceptions, such as there being no active
							// window, are swallowed.
							if (!isPrivateEdgeServer() && !PlatformUIUtil.getActiveWorkbenchWindow().getWorkbench().isClosing()) {
								Display.getDefault().asyncExec(() -> FeedbackService.getInstance().onExplicitSessionEnd(
										FeedbackService.FeedbackType.CLIENT, sessionId));
							}
						} catch (Exception e) {
						}
						// Reconnecting builds a new `ClIDEClientService`, because this instance's
						// project is deleted by the `disconnect` just above.
						if (shouldReconnect) {
							CodeTogetherCore.log("Participant reconnecting.");
							new ReconnectJob(client, cec, endpointURI, endpoint, 
									joining, password, permissions, sessionTeamKey, rawInviteURL, participant.name).start();
						} else {
							CodeTogetherHook.onExplicitSessionEnd();
						}
					}

				});
	}

	public boolean isPrivateEdgeServer() {
		return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isOnPremises();

	}

	/**
	 * Tears down in order: registry entry, socket, workbench listener, then, on the worker pool,
	 * notification and closing and deleting the session project. The project work runs inside
	 * `IWorkspace.run`, so the workspace sees it as one batched change. Repeat calls find the
	 * connection and listener already null.
	 */
	public void disconnect() {
		activeSessions.remove(uuid);
		status = IDEParticipantStatus.disconnected;
		if (connection != null) {
			connection.close();
		}
		connection = null;
		IWorkbenchListener listener = workbenchListener;
		workbenchListener = null;
		if (listener != null && PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().removeWorkbenchListener(listener);
		}
		RpcWorkerPool.getInstance().add(() -> {
			notifyStateChanged();

			try {
				ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

					public void run(IProgressMonitor monitor) throws CoreException {
						try {
							if (connectionProject.exists() && connectionProject.isOpen()) {
								connectionProject.close(new NullProgressMonitor());
							}
						} catch (Exception ex) {
						}

						try {
							if (connectionProject.exists()) {
								connectionProject.delete(true, new NullProgressMonitor());
							}
						} catch (Exception ex) {
						}

						if (monitor != null) {
							monitor.done();
						}
					}
				}, new NullProgressMonitor());
			} catch (CoreException e) {
			}
		});
	}

	/**
	 * Shared by all instances and guarded by its own monitor in add, remove and notify.
	 */
	private static List<IClIDEClientListener> listeners = new ArrayList<>();

	public static void addClientListener(IClIDEClientListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeClientListener(IClIDEClientListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Copies the listener list under the lock and calls listeners outside it, so a listener may
	 * add or remove listeners during its callback. An exception from one listener ends the loop
	 * and is logged.
	 */
	protected static void clientStatuschanged(ClIDEClientService clientService, IDEParticipantStatus status) {
		try {
			List<IClIDEClientListener> localListeners;
			synchronized (listeners) {
				localListeners = new ArrayList<>(listeners);
			}
			for (IClIDEClientListener next : localListeners) {
				next.stateChanged(clientService, status);
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	protected void notifyStateChanged() {
		clientStatuschanged(this, status);
	}

	/**
	 * Returns the connection's future for a remote or local service. When not connected it throws
	 * `IllegalStateException` rather than returning a failed future.
	 */
	public <E> CompletableFuture<E> getService(Class<E> interfaceClass) {
		if (connection != null) {
			return connection.getService(interfaceClass);
		}
		throw new IllegalStateException("not connected");
	}

	public boolean isConnected() {
		if (connection != null)
			return true;
		return false;
	}

	/**
	 * A `connected` status left over after the connection was dropped is corrected to
	 * `disconnected` on read.
	 */
	public IDEParticipantStatus getStatus() {
		if (status == IDEParticipantStatus.connected && connection == null) {
			status = IDEParticipantStatus.disconnected;
		}
		return status;
	}

	/**
	 * Picks a free project name: the base name first, then the base name followed by " 2", " 3"
	 * and so on. A name is skipped if an existing project differs from it only by case, or if a
	 * folder of that name exists under the workspace root. A closed leftover project on the ctfile
	 * scheme is deleted and its name reused. The loop only ends when a candidate does not exist.
	 */
	private static IProject prepareProject() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] existingProjects = root.getProjects();

		int num = 1;
		outer: while (true) {
			String name = "CodeTogether";
			if (num > 1)
				name = name + " " + num;
			num++;

			// skip names that differ only by case from an existing project
			for (IProject next : existingProjects) {
				if (next.getName().equalsIgnoreCase(name) && !next.getName().equals(name)) {
					continue outer;
				}
			}

			IProject candidate = root.getProject(name);
			if (root.getLocation().append(name).toFile().exists()) {
				continue;
			}

			if (!candidate.isOpen() && candidate.exists() && candidate.getLocationURI() != null
					&& "ctfile".equals(candidate.getLocationURI().getScheme())) {
				try {
					candidate.delete(true, new NullProgressMonitor());
				} catch (CoreException e) {
					continue;
				}
			}

			if (!candidate.exists()) {

				return candidate;
			}
		}
	}

	/**
	 * Builds a project description pointing at "ctfile:/<uuid>". It registers this service in
	 * `activeSessions` and then, after both file-system services resolve, loads the remote tree on
	 * the worker pool before creating the project. Progress moves through 150, 150 to 850 for the
	 * download, and 1000.
	 */
	protected void createAndOpenProject() {

		try {
			IProjectDescription description = ResourcesPlugin.getWorkspace()
					.newProjectDescription(connectionProject.getName());
			URI rootURI = new URI("ctfile", null, "/" + uuid, null);
			description.setLocationURI(rootURI);
			description.setComment("Remote CodeTogether Session");
			// Registered here, before the tree is loaded, so `getClientFor` can find this service
			// from this point on.
			activeSessions.put(uuid, this);

			getService(IClFileSystem.class).thenAccept(fs -> {
				getService(IClFileSystemClient.class).thenAccept(fsc -> {
					fsc.connect(fs);
					RpcWorkerPool.getInstance().add(() -> {
						ClJoining joining = connection.getJoining();
						joining.status(150, "Retrieving session context...");
						String treeTxt = null;
						try {
							// Waits at most 30 seconds. On timeout or failure the tree stays null,
							// loading is skipped, but special files and project creation still go
							// ahead.
							treeTxt = fs.getFullTree(uuid).get(30, TimeUnit.SECONDS);
						} catch (Exception ex) {
							CodeTogetherCore.debug("Could not retrieve FileTree in 30 seconds");
						}
						if (treeTxt != null && treeTxt.length() > 0) {
							try {
								String treeJson = connection.decrypt(treeTxt, false);
								FileStatTree tree = JsonUtil.fromJson(treeJson, FileStatTree.class);
								// A tree carrying a payload id is only a pointer: the real tree is
								// downloaded through the payload service and decrypted again, this
								// time with the second flag set to true.
								if (tree.payloadId != null) {
									int totalSize = tree.payloadSize;
									treeTxt = connection.getPayloadService().download(tree.payloadId, 
											tree.payloadSize, new PayloadService.ProgressCallback() {

										// Sums the progress amounts reported by the download; the
										// += casts each double to int.
										private int totalProgress;
										
										@Override
										public void updated(double progress) {
											totalProgress += progress;
											// Scales progress onto 700 units of the bar. For
											// `totalSize` 1000 and 500 received, this gives 350,
											// so the status becomes 500. The long cast keeps the
											// multiplication from overflowing on large sizes.
											int downloadProgress = (int) ((long) totalProgress * 700 / totalSize);
											joining.status(150 + downloadProgress, null);
										}

										@Override
										public void finished() {
											joining.status(850, null);
										}
										
									});
									treeJson = connection.decrypt(treeTxt, true);
									tree = JsonUtil.fromJson(treeJson, FileStatTree.class);
								} else {
									joining.status(850, null);
								}
								fsc.loadFromInitialTree(tree);
							} catch (Exception ex) {
								CodeTogetherCore.log(ex);
							}
						}
						fsc.hookupSpecialFiles(rootURI);
						finishCreatingProject(description);
					});
				});
			});
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			try {
				disconnect();
			} catch (Exception ex) {
			}
			showError("Unable to initialize required services; see log for details.");
		}
	}

	/**
	 * Reports 1000 and then waits for `ready()` on the joining object. True creates the project;
	 * false disconnects. The continuation runs asynchronously on the default executor.
	 */
	private void finishCreatingProject(final IProjectDescription description) {
		connection.getJoining().status(1000, "Session ready.");
		connection.getJoining().ready().thenAcceptAsync(ready -> {
			if (ready) {
				doCreateProject(description);
			} else {
				disconnect();
			}
		});
	}

	/**
	 * Marks the client connected, creates and opens the ctfile project, registers presence and IDE
	 * details, and starts the session services. It then releases anything waiting on
	 * `waitForProject`. Any exception disconnects and shows an error.
	 */
	private void doCreateProject(final IProjectDescription description) {
		status = IDEParticipantStatus.connected;
		notifyStateChanged();
		try {
			connectionProject.create(description, new NullProgressMonitor());
			connectionProject.open(new NullProgressMonitor());

			getService(IClPresenceService.class).thenAccept(s -> {
				// In personal cursor mode the participant is registered with a random 12-character
				// value; otherwise null is passed.
				if (connection.getJoining().getCursorMode() == JoinCursorMode.JOIN_CURSOR_PERSONAL) {
					s.registerParticipant(participant, new RandomString(12).nextString());
				} else {
					s.registerParticipant(participant, null);
				}
				ParticipantDetails details = new ParticipantDetails();
				details.ide = "eclipse";
				details.ideVersion = FeedbackService.getEclipseVersion();
				details.pluginVersion = CodeTogetherCore.getPluginVersion();
				s.registerParticipantDetails(participant, details);
			});

			getService(IClEditingEventsBroadcaster.class); // instantiate service
			getService(IClMarkerEventsClient.class);
			getService(IClSearchInWorkspaceClient.class);
			getService(IClConsoleServiceClient.class);
			getService(IClTerminalEventsClient.class);
			getService(IClPortForwardingEventsClient.class);
			getService(IClAbapEvents.class);
			getService(IClRunEventClient.class);
			getService(IClTestEventClient.class);
			getService(IClRunService.class); 
			LSPConnectionProvider.INSTANCE.register(connection);
			// Completing this future signals that the project now exists; it is done after the
			// services are requested and LSP registration.
			connection.waitForProject().complete(null);

			// Only `postShutdown` acts, so the session is torn down after the workbench has closed
			// and never blocks shutdown.
			workbenchListener = new IWorkbenchListener() {

				@Override
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					return true;
				}

				@Override
				public void postShutdown(IWorkbench workbench) {
					ClIDEClientService.this.disconnect();
				}
			};
			PlatformUI.getWorkbench().addWorkbenchListener(workbenchListener);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			try {
				disconnect();
			} catch (Exception ex) {
			}
			showError("Unable to initialize required services; see log for details.");
		}
	}

	protected void showError(String title, String message) {
		Display.getDefault().asyncExec(() -> {
			MessageDialog.openError(PlatformUIUtil.getActiveShell(), title, message);
		});
	}

	protected void showError(String message) {
		Display.getDefault()
				.asyncExec(() -> MessageDialog.openError(PlatformUIUtil.getActiveShell(),
						"CodeTogether Connection Error", message));
	}

	/**
	 * Resolves a client from a URI path whose first segment is the uuid. For "/abc123/src/A.java"
	 * the slash search starts at index 5 and finds 7, giving "abc123". Without a later slash, the
	 * whole path after the leading "/" is used.
	 */
	public static ClIDEClientService getClientFor(URI uri) {
		String path = uri.getPath();
		int loc = path.indexOf('/', 5);
		if (loc > 0) {
			return getClientFor(path.substring(1, loc));
		}
		return getClientFor(path.substring(1));
	}

	/**
	 * Same lookup on the raw string, assuming an 8-character prefix such as "ctfile:/", which
	 * matches the project location URI built in `createAndOpenProject`. For "ctfile:/abc/x" the
	 * uuid is "abc".
	 */
	public static ClIDEClientService getClientFromURI(String uri) {
		int loc = uri.indexOf('/', 9);
		if (loc > 0) {
			return getClientFor(uri.substring(8, loc));
		}
		return getClientFor(uri.substring(8));
	}

	/**
	 * Makes up to three requests in total. After a first error it sleeps 500 ms before the second
	 * request and 750 ms before the third, stopping at the first non-error answer. It returns the
	 * last response, which may still be an error.
	 */
	public IDEClientService.WebSocketURLResponse getWebSocketURL(String locator) {
		IDEClientService.WebSocketURLResponse response = requestWebSocketURL(locator);
		if (response.isError()) {
			for (int retry = 1; retry < 3; retry++) {
				try {
					Thread.sleep(250 * (retry + 1));
					response = requestWebSocketURL(locator);
					if (!response.isError()) {
						break;
					}
				} catch (Exception e) {
					CodeTogetherCore.log(e);
				}
			}
		}
		return response;
	}

	private IDEClientService.WebSocketURLResponse requestWebSocketURL(String locator) {
		HttpPost postMethod = new HttpPost(locator + "/ct/session/v1/info");
		HttpClientBuilder clientBuilder = HttpClientBuilder.create();
		HttpClientContext httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder,
				postMethod.getURI());
		CloseableHttpClient apacheHttpClient = clientBuilder.build();

		IDEClientService.WebSocketURLResponse urlResponse = new IDEClientService.WebSocketURLResponse();

		try {
			postMethod.addHeader("ctorigin", CodeTogetherURLService.getOrigin());
			postMethod.addHeader("ctversion", CodeTogetherCore.getPluginVersion());
			// ctgid
			AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
					.ifPresent(ctgid -> postMethod.addHeader("ctgid", ctgid));

			JsonObject postJson = new JsonObject();
			postJson.addProperty("uuid", uuid);
			postMethod.setEntity(new StringEntity(postJson.toString(), ContentType.APPLICATION_JSON));

			HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String jsonResponse = EntityUtils.toString(response.getEntity());
				JsonObject responseObject = JsonUtil.fromJson(jsonResponse, JsonObject.class);
				if (responseObject.has("update")) {
					urlResponse
							.setUpdateInfo(JsonUtil.fromJson(responseObject.get("update"), IDEClientService.CodeTogetherUpdate.class));
				}
				if (responseObject.has("state")) { // if we receive a state with non-ready feedback, it is not possible
													// to join
					String state = responseObject.get("state").getAsString();
					if (state.equals("UPDATE_CLIENT")) {
						urlResponse.setUpdate(true);
					}
				}
				if (responseObject.has("newVersion")) {
					urlResponse.setNewVersionAvailable(responseObject.get("newVersion").getAsBoolean());
				}
				if (responseObject.has("host") && responseObject.has("port")) {
					String host = responseObject.get("host").getAsString();
					String port = responseObject.get("port").getAsString();
					if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
						urlResponse.setUrl("ws://" + host + ":" + port + "/services");
					} else {
						urlResponse.setUrl("wss://" + host + ":" + port + "/services");
					}
				}

			} else {
				CodeTogetherCore
						.log("CodeTogether client received unexpected status code " + statusCode + " connecting to session");
				urlResponse.setError(true);
			}

		} catch (Exception e) {
			CodeTogetherCore.log(e);
			urlResponse.setError(true);
		} finally {
			try {
				apacheHttpClient.close();
			} catch (Exception e) {
			}
		}

		return urlResponse;
	}

	public String getHostName() {
		return hostName;
	}

	public String getHostVersion() {
		return hostVersion;
	}

	/**
	 * Retries reaching the socket endpoint after an unexpected close, with growing delays, and
	 * gives up after two minutes. Once a probe connection succeeds, it closes the probe and starts
	 * a full join with a new client service and project.
	 */
	private class ReconnectJob extends Job {

		private static final long RECONNECT_TIMEOUT = 120000;

		/**
		 * Delays in ms for successive attempts. The index stops at the last entry, so every later
		 * retry waits 15 seconds.
		 */
		private final int[] backoffs = { 1000, 5000, 10000, 15000 };

		private ClientManager client;
		private ClientEndpointConfig cec;
		private URI endpointURI;
		private Endpoint endpoint;
		private long started;
		private int attempt;
		private ClJoining joining;
		private char[] password;
		private String sessionTeamKey;
		private ParticipantPermissions permissions;
		private String inviteUrl;
		private String name;

		public ReconnectJob(ClientManager client, ClientEndpointConfig cec, URI endpointURI, Endpoint endpoint,
				ClJoining joining, char[] password, ParticipantPermissions permissions, String sessionTeamKey, 
				String inviteUrl, String name) {
			super("Reconnecting CodeTogether");
			this.client = client;
			this.cec = cec;
			this.endpointURI = endpointURI;
			this.endpoint = endpoint;
			this.joining = joining;
			this.password = password;
			this.permissions = permissions;
			this.sessionTeamKey = sessionTeamKey;
			this.inviteUrl = inviteUrl;
			this.name = name;
			started = System.currentTimeMillis();
		}

		/**
		 * The first attempt runs after `backoffs[0]`, which is one second.
		 */
		public void start() {
			super.schedule(backoffs[attempt]);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// This connection only tests that the server is reachable again; it is closed and
				// the client manager shut down before the real join.
				Session session = client.connectToServer(endpoint, cec, endpointURI);
				session.close();
				client.shutdown();

				try {

					IProject project = prepareProject();
					ClIDEClientService clientService = new ClIDEClientService(inviteUrl, name, project);
					CompletableFuture<ClJoining> joinFuture = new CompletableFuture<>();
					clientService.doJoinSession(
							joinFuture, joining, this.password, this.permissions, this.sessionTeamKey);
					joinFuture.thenAccept(v -> joinConnection(clientService, joining));

				} catch (Exception e) {
					CodeTogetherCore.log(e);
				}

			} catch (DeploymentException e) {
				// Each failure moves to the next backoff. A retry is scheduled only if the time
				// since the close plus the next delay stays within 120 seconds. For example, 110 s
				// elapsed plus 15 s is more than 120 s, so the job stops.
				if (attempt < backoffs.length - 1) {
					++attempt;
				}
				int delay = backoffs[attempt];
				if (System.currentTimeMillis() + delay - started > RECONNECT_TIMEOUT) {
					return Status.OK_STATUS;
				}
				schedule(delay);
			} catch (IOException e) {
				if (attempt < backoffs.length - 1) {
					++attempt;
				}
				int delay = backoffs[attempt];
				if (System.currentTimeMillis() + delay - started > RECONNECT_TIMEOUT) {
					return Status.OK_STATUS;
				}
				schedule(delay);
			}
			if (monitor.isCanceled()) {
				return Status.OK_STATUS;
			}
			return Status.OK_STATUS;
		}
	}
}
