/*
 * Connects this IDE to a CodeTogether backend over one WebSocket and multiplexes many JSON-RPC
 * service channels over it. The constructor picks a proxy, default-TLS or custom-TLS client setup
 * and connects; the endpoint callbacks then feed onOpen, onMessage and onClose. Channels are keyed
 * by a numeric id, or by a shared path for generic services. An "open"/"ready" handshake completes
 * each handle's future, and every outgoing "open" waits on readyFuture until connectionReady is
 * called. With a password, a key derived from the password and session id encrypts generic
 * payloads and file URIs. Project resources and session file URIs are converted into each other
 * through two caches.
 */
package com.privavik.eclipse.codetogether.idetoide.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;
import com.privavik.eclipse.codetogether.comms.IJsonRPC;
import com.privavik.eclipse.codetogether.comms.InjectSessionConfigurator;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.ClServices;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendAVEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClTestEventClient;
import com.privavik.eclipse.codetogether.idetoide.lsp.LSPConnectionProvider;
import com.privavik.eclipse.codetogether.idetoide.search.RemoteSearchPage;
import com.privavik.eclipse.codetogether.idetoide.services.ClRevisionManager;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClJoining;
import com.privavik.eclipse.codetogether.services.FileEditService;
import com.privavik.eclipse.codetogether.services.PayloadService;
import com.privavik.eclipse.codetogether.services.abap.AbapActivationTracker;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.DeferredTask;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.CloseReason;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.SslEngineConfigurator;
import org.glassfish.tyrus.container.grizzly.client.GrizzlyContainerProvider;

/**
 * Implements the client side of one joined session and holds the channel tables, the WebSocket
 * session and the end-to-end key for it.
 */
@ClientEndpoint
public final class ClBackendConnection implements IClBackendConnection {

	/**
	 * One backend channel: the id used in every "open", "ready", "close" and "data" message, plus
	 * an outbound handle for calls this side makes and an optional callback handle for calls the
	 * backend makes. Generic services created together share one id.
	 */
	class ServiceContainer {
		int id;
		ClServices service;
		ServiceHandle outbound;
		ServiceHandle callback;
	}

	/**
	 * The proxy or implementation object a caller gets, plus the handler that is fed raw "data"
	 * content for it. ready completes with instance once the backend acknowledges the channel.
	 * When direct is true, work runs on the socket thread instead of the worker pool.
	 */
	class ServiceHandle {
		Object instance;
		IJsonRPC handler;
		CompletableFuture<Object> ready = new CompletableFuture<Object>();
		boolean direct = false;
	}

	/**
	 * Groups the generic services under one path. Its ready future is completed by a "ready"
	 * message with generic true for that path, and it then releases the outbound futures of every
	 * service attached to it.
	 */
	class GenericServiceContainer {
		CompletableFuture<Object> ready = new CompletableFuture<Object>();
		final Map<String, ServiceContainer> services = new HashMap<>();
	}

	/**
	 * Holds non-generic containers, and also any container with a callback interface (generic ones
	 * included), so "data" and "ready" lookups by id can find them.
	 */
	private final Map<Integer, ServiceContainer> servicesByID = new HashMap<>();
	/**
	 * Maps both outbound and callback interfaces to their handles. getService looks here first,
	 * and createService reuses an existing callback instance found here.
	 */
	private final Map<Class<?>, ServiceHandle> servicesByInterface = new HashMap<>();
	private final Map<String, GenericServiceContainer> genericContainers = new HashMap<>();
	/**
	 * Guards servicesByID, servicesByInterface, genericContainers and lastID. The close path in
	 * onClose clears them without taking it.
	 */
	private final Object servicesMutex = new Object();
	/**
	 * Memoises encrypt(uri), so a URI seen again reuses its stored ciphertext instead of being
	 * encrypted anew. Access is synchronized on the map itself.
	 */
	private final Map<String, String> encryptURICache = new HashMap<>();
	private final Map<String, String> decryptURICache = new HashMap<>();
	/**
	 * Keyed by the project-relative path (project segment removed), valued by the session file URI
	 * that toURI built.
	 */
	protected final Map<IPath, String> uriCache =
			Collections.synchronizedMap(new HashMap<IPath, String>());
	protected final Map<String, IPath> pathCache =
			Collections.synchronizedMap(new HashMap<String, IPath>());

	private Session session;
	private final String uuid;
	private final Participant participant;
	/**
	 * Channel ids start at 1000 and only grow: nextID, getService and createGenericServices all
	 * take the next value under servicesMutex.
	 */
	private int lastID = 1000;
	private IClConnectionCallback callback;
	private final JsonParser jsonParser = new JsonParser();
	private final char[] password;
	private SecretKey key;
	private Cipher cipher;
	/**
	 * Completed only by connectionReady. Every "open" message for a generic path or a non-generic
	 * service is chained on it, so none is sent before the connection is declared ready.
	 */
	private CompletableFuture<Void> readyFuture = new CompletableFuture<Void>();
	/**
	 * Set once to the construction time in milliseconds and returned by getSequenceNumber.
	 */
	private final long sequence;
	private IProject connectionProject;
	private IEclipsePreferences prefs =
			InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
	private IWorkspaceRoot root;
	private LanguageServerHandler lspHandler;
	private ClRevisionManager revisionManager;
	private CompletableFuture<Void> waitForProject = new CompletableFuture<>();
	private ParticipantPermissions permissions;
	private String sessionTeamKey;
	private URI endpointURI;
	private AbapActivationTracker activationTracker;
	private ClJoining joining;
	private PayloadService payloadService;
	/**
	 * Created lazily on the first incoming message and re-armed by every message after it. It
	 * closes the session after 30 seconds without traffic.
	 */
	private DeferredTask reconnectTimer;
	/**
	 * Set true by connectionReady and by the inactivity timer, and false by an explicit close().
	 * The flag can be read through shouldReconnect() after a close.
	 */
	private boolean shouldReconnect;

	/**
	 * Stores the session identity, then derives the end-to-end key if a password was given, and
	 * finally opens the WebSocket. Any failure during connection setup is rethrown as a
	 * RuntimeException carrying the endpoint URI.
	 */
	public ClBackendConnection(ClJoining joining, String uuid, char[] password,
			IProject connectionProject, Participant participant, ParticipantPermissions permissions,
			String sessionTeamKey, IClConnectionCallback callback) {
		this.callback = callback;
		this.sessionTeamKey = sessionTeamKey;
		this.uuid = uuid;
		this.participant = participant;
		this.password = password;
		this.sequence = System.currentTimeMillis();
		this.connectionProject = connectionProject;
		this.root = ResourcesPlugin.getWorkspace().getRoot();
		this.revisionManager = new ClRevisionManager(participant.id);
		this.permissions = permissions;
		this.endpointURI = joining.wsURL;
		this.joining = joining;
		this.payloadService = new PayloadService(() -> getWSURL().replace("/services", ""), uuid);
		// Key derivation: take the UTF-8 bytes of password followed by session uuid, hash them
		// with SHA-256 (32 bytes), and keep the first 16 bytes as an AES key. The same password
		// and uuid therefore always give the same key on every participant.
		if (password != null) {
		try {
			byte[] key = (new String(password) + uuid).getBytes(StandardCharsets.UTF_8);
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			key = sha.digest(key);
			key = Arrays.copyOf(key, 16);
			this.key = new SecretKeySpec(key, "AES");
			this.cipher = EncryptionUtil.getCipher();
		} catch (Exception e) {
			// Rethrows the checked exception unchanged instead of wrapping it.
			Exceptions.sneakyThrow(e);
		}
		}
		final boolean trustAllPref =
				prefs.getBoolean(PREF_TRUST_ALL, false);
		try {
			new GrizzlyContainerProvider();
			WebSocketContainer container = GrizzlyContainerProvider.getWebSocketContainer();
			final IProxyData proxyData =
					CodeTogetherCore.getDefault().getProxyData(endpointURI);
			// Three setups. With a proxy, Tyrus gets a proxy URL, optional Basic credentials and
			// an SSL engine configurator. The middle branch sets no SSL configurator, so the
			// container's defaults apply; it is used only when neither trust setting is on and
			// encryption availability is not BOUNCYCASTLE. Otherwise an SSL configurator built by
			// createTrustingContext is installed.
			if (proxyData != null) {
				ClientManager client = ClientManager.createClient(container);
				client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);
				ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
				// Every branch installs InjectSessionConfigurator with the session uuid on the
				// handshake configuration.
				builder.configurator(new InjectSessionConfigurator(uuid));
				ClientEndpointConfig cec = builder.build();
				client.getProperties().put("org.glassfish.tyrus.client.proxy",
						MessageFormat.format("http://{0}:{1}", proxyData.getHost(),
								String.valueOf(proxyData.getPort())));
				// Credentials are sent only when both user id and password are present, as "Basic
				// " followed by Base64 of "user:password" in UTF-8.
				if (proxyData.getUserId() != null && proxyData.getPassword() != null) {
					Map<String, String> proxyHeaders = new HashMap<>();
					proxyHeaders.put("Proxy-Authorization",
							"Basic " + Base64.getEncoder()
									.encodeToString(
											MessageFormat
													.format("{0}:{1}", proxyData.getUserId(),
															proxyData.getPassword())
													.getBytes(Charset.forName("UTF-8")))); //$NON-NLS-1$
					client.getProperties().put("org.glassfish.tyrus.client.proxy.headers", proxyHeaders);
				}

				// Asks Tyrus for a container that is not shared with other clients, so this
				// connection's container settings stay separate.
				client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);

				final boolean trustAllCerts = CodeTogetherURLService.isTrustAllCerts() || trustAllPref;
				SSLContext sslCtx = createTrustingContext(trustAllCerts);

				final SslEngineConfigurator sslEngineConfigurator =
						new SslEngineConfigurator(sslCtx, true, false, false);
				sslEngineConfigurator.setHostVerificationEnabled(!trustAllCerts);
				client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator",
						sslEngineConfigurator);
				// Container timeout in milliseconds.
				client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout",
						3000);

				// Sets the largest single incoming message the client will buffer to 17,000,000
				// bytes. The limit matters because whole messages are delivered as one String.
				client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", 17000000);

				// The anonymous endpoint only forwards to this instance. The text handler is added
				// before onOpen runs, so no message can arrive without a handler.
				client.connectToServer(new Endpoint() {

					@Override
					public void onOpen(Session session, EndpointConfig config) {
						session.addMessageHandler(new MessageHandler.Whole<String>() {

							@Override
							public void onMessage(String message) {
								ClBackendConnection.this.onMessage(message);
							}
						});
						// The callback receives the client, config, URI and endpoint object used
						// for this connection, along with the live session.
						ClBackendConnection.this.onOpen(session, client, cec, endpointURI, this);
					}

					@Override
					public void onClose(Session session, CloseReason closeReason) {
						ClBackendConnection.this.onClose(session, closeReason);
					}

					@Override
					public void onError(Session session, Throwable thr) {
						ClBackendConnection.this.onError(session, thr);
					}

				}, cec, endpointURI);

			} else if (!CodeTogetherURLService.isTrustAllCerts() && !trustAllPref
					&& EncryptionUtil
							.getEncryptionAvailability() != EncryptionUtil.EncryptionAvailability.BOUNCYCASTLE) {
				ClientManager client = ClientManager.createClient(container);
				client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);
				ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
				builder.configurator(new InjectSessionConfigurator(uuid));
				ClientEndpointConfig cec = builder.build();
				client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);
				client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout",
						3000);

				client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", 17000000);
				client.connectToServer(new Endpoint() {

					@Override
					public void onOpen(Session session, EndpointConfig config) {
						session.addMessageHandler(new MessageHandler.Whole<String>() {

							@Override
							public void onMessage(String message) {
								ClBackendConnection.this.onMessage(message);
							}
						});
						ClBackendConnection.this.onOpen(session, client, cec, endpointURI, this);
					}

					@Override
					public void onClose(Session session, CloseReason closeReason) {
						ClBackendConnection.this.onClose(session, closeReason);
					}

					@Override
					public void onError(Session session, Throwable thr) {
						ClBackendConnection.this.onError(session, thr);
					}

				}, cec, endpointURI);
			} else {
				ClientManager client = ClientManager.createClient(container);
				client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);
				ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
				builder.configurator(new InjectSessionConfigurator(uuid));
				ClientEndpointConfig cec = builder.build();
				client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);

				final boolean trustAllCerts = CodeTogetherURLService.isTrustAllCerts() || trustAllPref;
				SSLContext sslCtx = createTrustingContext(trustAllCerts);

				final SslEngineConfigurator sslEngineConfigurator =
						new SslEngineConfigurator(sslCtx, true, false, false);
				sslEngineConfigurator.setHostVerificationEnabled(!trustAllCerts);
				client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator",
						sslEngineConfigurator);
				client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout",
						3000);

				client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", 17000000);

				client.connectToServer(new Endpoint() {

					@Override
					public void onOpen(Session session, EndpointConfig config) {
						session.addMessageHandler(new MessageHandler.Whole<String>() {

							@Override
							public void onMessage(String message) {
								ClBackendConnection.this.onMessage(message);
							}
						});
						ClBackendConnection.this.onOpen(session, client, cec, endpointURI, this);
					}

					@Override
					public void onClose(Session session, CloseReason closeReason) {
						ClBackendConnection.this.onClose(session, closeReason);
					}

					@Override
					public void onError(Session session, Throwable thr) {
						ClBackendConnection.this.onError(session, thr);
					}

				}, cec, endpointURI);
			}
		} catch (Exception e) {
			// Wraps every connection failure, and failures while building the SSL context, with
			// the unencoded endpoint URI in the message.
			throw new RuntimeException(URIUtil.toUnencodedString(endpointURI) + " could not be accessed", e); //$NON-NLS-1$
		}
	}

	@Override
	public String getWSURL() {
		return endpointURI.toString();
	}

	@Override
	public String getBaseURL() {
		StringBuffer buf = new StringBuffer();
		buf.append("wss".equals(endpointURI.getScheme()) ? "https://" : "http://"); //$NON-NLS-1$//$NON-NLS-2$
		buf.append(endpointURI.getHost());
		if (endpointURI.getPort() > 0 && endpointURI.getPort() != 443) {
			buf.append(':');
			buf.append(endpointURI.getPort());
		}
		return buf.toString();
	}

	@Override
	public String getSessionTeamKey() {
		return sessionTeamKey;
	}

	@Override
	public ClJoining getJoining() {
		return joining;
	}

	/**
	 * Initialises the SSLContext returned by CodeTogetherCore with the platform's default key
	 * managers and a single trust manager, then returns that same context object.
	 */
	public static SSLContext createTrustingContext(boolean trustAll) throws Exception {

		SSLContext ctx = CodeTogetherCore.getSSLContext();

		KeyManagerFactory kmf =
				KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(null, "codetogether".toCharArray()); //$NON-NLS-1$

		X509TrustManager trustManager;
		if (trustAll) {
			trustManager = new TrustServerCertAlways();
		} else {
			trustManager = new BouncyCastleTrustServerManager();

		}

		ctx.init(kmf.getKeyManagers(), new TrustManager[] {trustManager}, null);
		return ctx;
	}

	/**
	 * Trust manager backed by the JDK's cacerts file under java.home. If the file is missing or
	 * fails to load, it falls back to the factory's default initialisation.
	 */
	static class BouncyCastleTrustServerManager implements X509TrustManager {
		TrustManagerFactory trustManagerFactory = null;

		public BouncyCastleTrustServerManager() {
			try {
				trustManagerFactory =
						TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				String javaHome = System.getProperty("java.home"); //$NON-NLS-1$
				File cacertsFile = new File(new File(javaHome), "lib/security/cacerts"); //$NON-NLS-1$
				if (cacertsFile.isFile()) {
					KeyStore ks = KeyStore.getInstance("JKS"); //$NON-NLS-1$
					try (FileInputStream in = new FileInputStream(cacertsFile)) {
						ks.load(in, null);
						trustManagerFactory.init(ks);
					} catch (Exception ex) {
						trustManagerFactory.init((KeyStore) null);
					}
				} else {
					trustManagerFactory.init((KeyStore) null);
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}

		}

		/**
		 * Runs the chain past every X509 trust manager the factory offers, and any one of them
		 * throwing rejects it.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (trustManagerFactory != null) {
				for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
					if (trustManager instanceof X509TrustManager) {
						X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
						x509TrustManager.checkClientTrusted(chain, authType);
					}
				}
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if (trustManagerFactory != null) {
				for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
					if (trustManager instanceof X509TrustManager) {
						X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
						x509TrustManager.checkServerTrusted(chain, authType);
					}
				}
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	static class TrustServerCertAlways implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}

	@Override
	public String getSessionID() {
		return uuid;
	}

	@Override
	public String getParticipantID() {
		return participant.id;
	}

	@Override
	public Participant getParticipant() {
		return participant;
	}

	@Override
	public ParticipantPermissions getPermissions() {
		return permissions;
	}

	@Override
	public String uriToMD5(String uri) {
		return FileEditService.uriToMD5(uri);
	}

	/**
	 * Maps a resource of the connection project to its session file URI and returns null for
	 * resources in other projects. Results are cached by project-relative path.
	 */
	@Override
	public String toURI(IResource fullPath) {
		if (!fullPath.getProject().equals(connectionProject)) {
			return null;
		}
		try {
			URI uri = fullPath.getLocationURI();
			if (uri.getScheme() != null && uri.getScheme().equals("ctfile")) { //$NON-NLS-1$
				return uri.toString().replace("ctfile:/", "file:///"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception e) {
		}
		// Drops the project segment. For example, /Proj/src/A.java becomes src/A.java.
		IPath path = fullPath.getFullPath().removeFirstSegments(1);
		String cache = uriCache.get(path);
		if (cache != null) {
			return cache;
		}
		try {
			String p = "///" + CodeTogetherCore.getUUID(); //$NON-NLS-1$
			if (path.segmentCount() > 0) {
				p += "/" + path.toPortableString(); //$NON-NLS-1$
			}
			String uri = new URI("file", null, p, null).toString(); //$NON-NLS-1$
			uriCache.put(path, uri);
			return uri;
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not convert to URI: " + path, e); //$NON-NLS-1$
		}
	}

	@Override
	public IPath toPath(String uriTxt) {
		IPath cache = pathCache.get(uriTxt);
		if (cache != null) {
			return cache;
		}
		URI uri = null;
		try {
			uri = new URI(uriTxt);
		} catch (Exception e) {
			// Strings that java.net.URI rejects, such as ones with unescaped spaces, get a second
			// parse attempt with Eclipse's URIUtil. The first exception is kept as the cause if
			// both attempts fail.
			try {
				uri = URIUtil.fromString(uriTxt);
			} catch (Exception e2) {
				throw new IllegalArgumentException("Could not parse: " + uriTxt, e); //$NON-NLS-1$
			}
		}
		if (!"file".equals(uri.getScheme())) { //$NON-NLS-1$
			throw new IllegalArgumentException(
					"Wrong scheme for workspace resource: " + uriTxt); //$NON-NLS-1$
		}
		IPath relative = new Path(uri.getPath());
		IPath result = connectionProject.getFullPath().append(relative.removeFirstSegments(1));
		pathCache.put(uriTxt, result);
		return result;
	}

	@Override
	public IFolder toFolder(String uriTxt) {
		return root.getFolder(toPath(uriTxt));
	}

	@Override
	public IFile toFile(String uriTxt) {
		return root.getFile(toPath(uriTxt));
	}

	@Override
	public long getSequenceNumber() {
		return sequence;
	}

	// Beyond this point is the guts of the client connection support

	private static final int CONNECTION_TIMEOUT = 30000;
	public static final String PREF_BACKEND_URL = "codetogether.backend.url"; //$NON-NLS-1$
	public static final String PREF_TRUST_ALL = "codetogether.trust.all.ssl"; //$NON-NLS-1$

	/**
	 * Runs when the socket opens. It stores the session, tells the callback, and queues channel
	 * setup, which is held back until connectionReady completes readyFuture.
	 */
	@OnOpen
	public final void onOpen(Session userSession, ClientManager client, ClientEndpointConfig cec,
			URI endpointURI, Endpoint endpoint) {
		joining.status(100, "Joining session..."); //$NON-NLS-1$
		session = userSession;
		callback.opened(this, client, cec, endpointURI, endpoint);
		// Collecting into a Set means each generic path is opened once, however many services
		// share it.
		Set<String> genericPaths = Arrays.stream(ClServices.values()).filter(ClServices::isGeneric)
				.map(ClServices::getGenericPath).collect(Collectors.toSet());

		genericPaths.forEach(genericPath -> {
			readyFuture.thenRun(() -> {
				// Generic opens take a fresh id and send the path with generic true. The backend
				// answers with "ready" for that path.
				sendMessage("{\"kind\":\"open\",\"id\":" + nextID() //$NON-NLS-1$
						+ ",\"session\":\"" + uuid + "\",\"participant\":\"" + participant.id //$NON-NLS-1$ //$NON-NLS-2$
						+ "\",\"version\":\"" + CodeTogetherCore.getPluginVersion() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
						+ ",\"path\":\"" + genericPath + "\"" //$NON-NLS-1$ //$NON-NLS-2$
						+ ",\"generic\":true}"); //$NON-NLS-1$
			});
		});
		RemoteSearchPage.enableRemoteSearchPage();
		// Requests these two services in the background once the connection is ready, so their
		// channels open without anyone asking.
		readyFuture.thenRunAsync(() -> {
			getService(IClTestEventClient.class);
			getService(IClBackendAVEvents.class);
		});
	}

	/**
	 * Tears down all channel state. It disposes every callback implementation reached through
	 * servicesByID or the generic containers, clears the three maps and unregisters the LSP and
	 * remote-search hooks. The WebSocket session field is nulled first, so sendMessage becomes a
	 * no-op.
	 */
	@OnClose
	public final void onClose(Session userSession, CloseReason reason) {
		CodeTogetherCore
				.log("Connection closed with CodeTogether backend: " + reason.getReasonPhrase()); //$NON-NLS-1$
		session = null;
		// Stops the inactivity timer so it cannot fire against a connection that is already
		// closed.
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
		}
		callback.closed();
		for (ServiceContainer next : servicesByID.values()) {
			if (next.callback != null) {
				if (next.callback.instance != null) {
					((IClIncomingAPI) next.callback.instance).dispose();
				}
			}
		}
		genericContainers.values().forEach(genericContainer -> {
			for (ServiceContainer next : genericContainer.services.values()) {
				if (next.callback != null) {
					if (next.callback.instance != null) {
						((IClIncomingAPI) next.callback.instance).dispose();
					}
				}
			}
		});
		genericContainers.clear();
		servicesByID.clear();
		servicesByInterface.clear();
		LSPConnectionProvider.INSTANCE.unregister(this);
		RemoteSearchPage.disableRemoteSearchPage();
	}

	@OnError
	public final void onError(Session s, Throwable t) {
		CodeTogetherCore.log("Error occurred on communication channel with CodeTogether  backend", //$NON-NLS-1$
				t);
	}

	/**
	 * Dispatches one text frame. It re-arms the inactivity watchdog, offers the frame to the LSP
	 * handler, and then switches on "kind". Errors after parsing are logged and the frame is
	 * dropped.
	 */
	@OnMessage
	public void onMessage(String message) {
		try {
			if (reconnectTimer == null) {
				reconnectTimer = new DeferredTask() {

					@Override
					protected void run() {
						try {
							if (session != null) {
								shouldReconnect = true;
								session.close();
							}
						} catch (IOException e) {
							CodeTogetherCore.log(e);
						}
					}
				};
				reconnectTimer.overrrideTimer(new Timer());
			}
			// Each message pushes the deadline 30,000 ms out. If nothing arrives within that time,
			// the task closes the session with shouldReconnect set to true.
			reconnectTimer.schedule(30000);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		JsonObject obj = (JsonObject) jsonParser.parse(message);
		if (CodeTogetherCore.isNetworkTracingToConsole()) {
			String debug = "Backend to Client: " + message;
			// Keeps the console line at exactly 10,240 characters: the first 10,237 characters
			// plus "...".
			if (debug.length() > 10240) {
				debug = debug.substring(0, 10240 - 3);
				debug += "...";
			}
			System.out.println(debug);
		}
		try {
			// The LSP handler gets first look, and a true return means the frame was consumed.
			if (lspHandler != null) {
				if (lspHandler.onMessage(obj)) {
					return;
				}
			}
			String kind = obj.get("kind").getAsString(); //$NON-NLS-1$
			// The backend opening a channel. For a non-generic channel, the text after the last
			// slash of path must be a ClServices constant name; for example, "a/b/Foo" selects
			// Foo. The reply echoes id, path and the generic flag.
			if ("open".equals(kind)) { //$NON-NLS-1$
				int id = obj.get("id").getAsInt(); //$NON-NLS-1$
				String path = obj.get("path").getAsString(); //$NON-NLS-1$
				JsonElement element = obj.get("generic"); //$NON-NLS-1$
				boolean generic = element != null && element.getAsBoolean();
				if (generic) {
					createGenericServices(path);
				} else {
					ClServices service =
							ClServices.valueOf(path.substring(path.lastIndexOf('/') + 1));
					createService(service, id);
				}
				sendMessage("{\"kind\":\"ready\",\"id\":" + id //$NON-NLS-1$
						+ ",\"path\":\"" + path + "\",\"generic\":" + generic + "}"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if ("ready".equals(kind)) { //$NON-NLS-1$
				JsonElement element = obj.get("generic"); //$NON-NLS-1$
				boolean generic = element != null && element.getAsBoolean();
				// An acknowledgement. For a generic path this completes the group future, creating
				// the group if it does not exist yet; otherwise it completes both handles of the
				// container with that id. A non-generic id that is not registered throws, and the
				// error is logged.
				synchronized (servicesMutex) {
					if (generic) {
						String genericPath = obj.get("path").getAsString(); //$NON-NLS-1$
						genericContainers.computeIfAbsent(genericPath,
								key -> new GenericServiceContainer()).ready.complete(null);
					} else {
						int id = obj.get("id").getAsInt(); //$NON-NLS-1$
						ServiceContainer container = servicesByID.get(id);
						container.outbound.ready.complete(container.outbound.instance);
						if (container.callback != null) {
							container.callback.ready.complete(container.callback.instance);
						}
					}
				}
			} else if ("close".equals(kind)) { //$NON-NLS-1$
				int id = obj.get("id").getAsInt(); //$NON-NLS-1$
				String path = obj.get("path").getAsString(); //$NON-NLS-1$
				synchronized (servicesMutex) {
					// A close for a known generic path removes the whole group; otherwise only a
					// registered id is closed, and unknown ids are ignored.
					if (genericContainers.containsKey(path)) {
						closeGenericServices(path);
					} else {
						ServiceContainer container = servicesByID.get(id);
						if (container != null) {
							closeService(container);
						}
					}
				}
			} else if ("data".equals(kind)) { //$NON-NLS-1$
				int id = obj.get("id").getAsInt(); //$NON-NLS-1$
				JsonElement element = obj.get("generic"); //$NON-NLS-1$
				boolean generic = element != null && element.getAsBoolean();
				ServiceContainer container = null;
				String content = obj.get("content").getAsString(); //$NON-NLS-1$
				synchronized (servicesMutex) {
					// Generic data is routed by path plus service name; plain data is routed by
					// channel id.
					if (generic) {
						String genericPath = obj.get("path").getAsString(); //$NON-NLS-1$
						GenericServiceContainer genericContainer =
								genericContainers.get(genericPath);
						if (genericContainer != null) {
							if (obj.has("service")) { //$NON-NLS-1$
								String serviceName = obj.get("service").getAsString(); //$NON-NLS-1$
								container = genericContainer.services.get(serviceName);
							}
						}
					} else {
						container = servicesByID.get(id);
					}
				}
				if (container != null) {
					String source = generic ? obj.get("participant").getAsString() : null; //$NON-NLS-1$
					// Generic content is encrypted, so it is decrypted here only to inspect it,
					// and without a password decrypt throws. The handler still receives the
					// original content string.
					JsonObject response =
							generic ? jsonParser.parse(decrypt(content, false)).getAsJsonObject()
									: jsonParser.parse(content).getAsJsonObject();
					ServiceHandle handle =
							response.has("method") ? container.callback : container.outbound; //$NON-NLS-1$
					if (handle != null) {
						Runnable work = () -> {
							handle.handler.handle(content, source);
						};
						// Direct handlers run on the socket thread in arrival order; all others
						// are queued on the shared RPC worker pool.
						if (handle.direct) {
							work.run();
						} else {
							RpcWorkerPool.getInstance().add(work);
						}
					}
				} else {
					if (CodeTogetherCore.isNetworkTracing()) {
						CodeTogetherCore
								.log("Unable to find container for channel " + id); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			CodeTogetherCore.log("Unexpected error processing incoming message", e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the ready future for an interface, creating the channel on first request. Later
	 * calls for the same interface return the same future, which completes once the backend
	 * acknowledges the channel.
	 */
	@Override
	public <E> CompletableFuture<E> getService(Class<E> interfaceClass) {
		ServiceHandle match;
		synchronized (servicesMutex) {
			match = servicesByInterface.get(interfaceClass);
			if (match == null) {
				createService(ClServices.valueOf(interfaceClass), lastID++);
				match = servicesByInterface.get(interfaceClass);
			}
		}
		return (CompletableFuture<E>) match.ready;
	}

	@Override
	public ClRevisionManager getRevisionManager() {
		return revisionManager;
	}

	/**
	 * Creates the LSP handler once, with its own channel id and this connection's send path. Later
	 * calls reuse it and return its open() result again.
	 */
	@Override
	public CompletableFuture<LanguageServerHandler> createLSPHandler(
			LanguageServerHandler.Callback callback) {
		if (lspHandler == null) {
			lspHandler = new LanguageServerHandler(ClBackendConnection.this, nextID(),
					message -> ClBackendConnection.this.sendMessage(message), callback);
		}

		return lspHandler.open();
	}

	/**
	 * Builds a channel for a service and registers it in the maps. For non-generic services it
	 * queues an "open" message behind readyFuture; generic services wait on their group's ready
	 * future instead. Any failure building the proxy or the callback is rethrown as
	 * IllegalStateException.
	 */
	private ServiceContainer createService(ClServices service, int channelID) {
		synchronized (servicesMutex) {
			GenericServiceContainer genericContainer;
			if (service.isGeneric()) {
				genericContainer = genericContainers.computeIfAbsent(service.getGenericPath(),
						key -> new GenericServiceContainer());
			} else {
				genericContainer = null;
			}
			ServiceContainer container = new ServiceContainer();
			container.id = channelID;
			container.service = service;
			container.outbound = new ServiceHandle();
			container.callback = null;
			try {
				// The proxy is both the object callers use and the handler that receives replies
				// on this channel.
				JsonRPCProxy proxy =
						new JsonRPCProxy(container, this, uuid, participant.id);
				container.outbound.handler = proxy;
				container.outbound.instance = proxy.getProxy();
				servicesByInterface.put(service.getOutboundInterface(), container.outbound);
				if (service.isGeneric()) {
					genericContainer.services.put(service.getName(), container);
				} else {
					servicesByID.put(container.id, container);
				}
			} catch (Exception e) {
				throw new IllegalStateException("Unable to create service: " + service, e); //$NON-NLS-1$
			}
			// If another channel already registered an instance for this callback interface, that
			// instance is reused, so one implementation serves every channel of that interface.
			// Only a newly created instance is given init(this).
			if (service.getCallbackInterface() != null) {
				container.callback = new ServiceHandle();
				try {
					ServiceHandle match = servicesByInterface.get(service.getCallbackInterface());
					if (match != null) {
						container.callback.instance = match.instance;
						container.callback.direct =
								container.callback.instance instanceof IClDirectIncomingAPI;
					} else {
						container.callback.instance =
								service.getCallbackImpl().getDeclaredConstructor().newInstance();
						((IClIncomingAPI) container.callback.instance).init(this);
						container.callback.direct =
								container.callback.instance instanceof IClDirectIncomingAPI;
					}
					container.callback.handler =
							new JsonRPCService(container.callback.instance, container, this, uuid);
					servicesByInterface.put(service.getCallbackInterface(), container.callback);
					servicesByID.put(container.id, container);
				} catch (Exception e) {
					throw new IllegalStateException("Unable to create service: " + service, e); //$NON-NLS-1$
				}
			}
			// For generic services, the outbound future completes with the proxy when the group's
			// ready arrives; non-generic services wait for their own "ready" by id.
			if (service.isGeneric()) {
				genericContainer.ready
						.thenAccept((v) -> container.outbound.ready
								.complete(container.outbound.instance));
			} else {
				servicesByID.put(container.id, container);
				readyFuture.thenRun(() -> {
					sendMessage("{\"kind\":\"open\",\"id\":" + container.id //$NON-NLS-1$
							+ ",\"session\":\"" + uuid + "\",\"participant\":\"" + participant.id //$NON-NLS-1$ //$NON-NLS-2$
							+ "\",\"version\":\"" + CodeTogetherCore.getPluginVersion() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
							+ ",\"path\":\"" + service.getPath() + "\"" //$NON-NLS-1$ //$NON-NLS-2$
							+ ",\"generic\":false}"); //$NON-NLS-1$
				});
			}

			return container;
		}
	}

	/**
	 * Unregisters the channel's interfaces and id without disposing its callback instance. A later
	 * getService call for the same interface therefore creates a fresh channel.
	 */
	private void closeService(ServiceContainer container) {
		synchronized (servicesMutex) {
			if (container.service.getCallbackInterface() != null) {
				servicesByInterface.remove(container.service.getCallbackInterface());
			}
			servicesByInterface.remove(container.service.getOutboundInterface());
			servicesByID.remove(container.id);
		}
	}

	/**
	 * Answers a backend "open" for a generic path by creating every service on that path that has
	 * a callback implementation. They all share one new id, and services whose outbound interface
	 * is already registered are skipped.
	 */
	private void createGenericServices(String genericPath) {
		List<ClServices> incomingGenericServices =
				Arrays.stream(ClServices.values())
						.filter(service -> service.isGeneric()
								&& service.getGenericPath().equals(genericPath)
								&& service.getCallbackImpl() != null)
						.collect(Collectors.toList());
		if (incomingGenericServices.size() == 0) {
			return;
		}
		int commonId = nextID();
		incomingGenericServices.forEach(service -> {
			if (!servicesByInterface.containsKey(service.getOutboundInterface())) {
				createService(service, commonId);
			}
		});
	}

	private int nextID() {
		synchronized (servicesMutex) {
			return lastID++;
		}
	}

	/**
	 * Removes the group and its interface registrations. Entries the group's callbacks put into
	 * servicesByID stay there.
	 */
	private void closeGenericServices(String genericPath) {
		synchronized (servicesMutex) {
			GenericServiceContainer genericContainer = genericContainers.remove(genericPath);
			if (genericContainer != null) {
				genericContainer.services.values().forEach(container -> {
					if (container.service.getCallbackInterface() != null) {
						servicesByInterface.remove(container.service.getCallbackInterface());
					}
					servicesByInterface.remove(container.service.getOutboundInterface());
				});
			}
		}
	}

	/**
	 * Frames sent while no session is open are silently dropped. Sending is asynchronous, so send
	 * errors do not surface here.
	 */
	public void sendMessage(String message) {
		if (session != null) {
			if (CodeTogetherCore.isNetworkTracingToConsole()) {
				String debug = "Client to Backend: " + message;
				if (debug.length() > 10240) {
					debug = debug.substring(0, 10240 - 3);
					debug += "...";
				}
				System.out.println(debug);
			}
			session.getAsyncRemote().sendText(message);
		}
	}

	@Override
	public void close() {
		if (session != null) {
			try {
				// Cleared before closing, so a deliberate close is not reported as one that should
				// reconnect.
				shouldReconnect = false;
				session.close();
			} catch (IOException e) {
				CodeTogetherCore.log(e);
			}
			session = null;
		}
	}

	@Override
	public boolean isEndToEnd() {
		if (password != null) {
			return true;
		}
		return false;
	}

	/**
	 * Only valid in end-to-end mode; without a password the String constructor throws.
	 */
	@Override
	public String getPassword() {
		return new String(password);
	}

	@Override
	public String encrypt(String raw, boolean compress) {
		if (password == null) {
			throw new IllegalStateException(
					"Can not call encrypt without being in end-to-end mode"); //$NON-NLS-1$
		}
		return EncryptionUtil.encrypt(raw, compress, cipher, key);
	}

	@Override
	public String decrypt(String encrypted, boolean decompress) {
		if (password == null) {
			throw new IllegalStateException(
					"Can not call decrypt without being in end-to-end mode"); //$NON-NLS-1$
		}
		return EncryptionUtil.decrypt(encrypted, decompress, cipher, key);
	}

	@Override
	public byte[] decrypt(byte[] data, boolean decompress) {
		if (password == null) {
			throw new IllegalStateException(
					"Can not call decrypt without being in end-to-end mode"); //$NON-NLS-1$
		}
		return EncryptionUtil.decryptBytesForUpload(data, decompress, cipher, key);
	}

	@Override
	public byte[] encryptRaw(byte[] data) {
		if (password == null) {
			throw new IllegalStateException(
					"Can not call decrypt without being in end-to-end mode"); //$NON-NLS-1$
		}
		return EncryptionUtil.encryptBytes(data, cipher, key);
	}

	@Override
	public byte[] decryptRaw(byte[] data) {
		if (password == null) {
			throw new IllegalStateException(
					"Can not call decrypt without being in end-to-end mode"); //$NON-NLS-1$
		}
		return EncryptionUtil.decryptBytesRaw(data, cipher, key);
	}

	/**
	 * In end-to-end mode, replaces the path part of every session file URI in the message with its
	 * encrypted form, uncompressed. Without a password the message is returned unchanged.
	 */
	public String encryptURIs(String outgoingMessage) {
		if (!isEndToEnd()) {
			return outgoingMessage;
		} else {
			return handleURIs(outgoingMessage, (uri) -> {
				synchronized (encryptURICache) {
					String encrypted = encryptURICache.get(uri);
					if (encrypted == null) {
						encrypted = encrypt(uri, false);
						encryptURICache.put(uri, encrypted);
					}
					return encrypted;
				}
			});
		}
	}

	public String decryptURIs(String incomingMessage) {
		if (!isEndToEnd()) {
			return incomingMessage;
		} else {
			return handleURIs(incomingMessage, (uri) -> {
				// These two settings paths arrive unencrypted, so they pass through as they are.
				if (uri.equals(".theia/settings.json") || uri.equals(".vscode/settings.json")) { //$NON-NLS-1$//$NON-NLS-2$
					// not encrypted
					return uri;
				}
				synchronized (decryptURICache) {
					String decrypted = decryptURICache.get(uri);
					if (decrypted == null) {
						decrypted = decrypt(uri, false);
						decryptURICache.put(uri, decrypted);
					}
					return decrypted;
				}
			});
		}
	}

	public interface URIHandler {
		String handleURI(String uri);
	}

	public String handleURIs(String message, URIHandler handler) {
		String prefix = "file:///" + uuid + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer buf = new StringBuffer(message);
		int startIndex = -1;
		// Each search resumes one character past the previous prefix, so replaced text, whether
		// shorter or longer, is never scanned as the start of the same match.
		while (startIndex + 1 < buf.length() && ((startIndex = buf.indexOf(prefix,
				startIndex + 1)) >= 0)) {
			int endIndex = buf.indexOf("\"", startIndex); //$NON-NLS-1$
			if (endIndex == -1) {
				break;
			}
			int pathStart = startIndex + prefix.length();
			String pathFound = buf.substring(pathStart, endIndex);
			buf.replace(pathStart, endIndex, handler.handleURI(pathFound));
		}
		return buf.toString();
	}

	/**
	 * Releases every queued "open" message and enables reconnection.
	 */
	@Override
	public void connectionReady() {
		shouldReconnect = true;
		readyFuture.complete(null);
	}

	@Override
	public CompletableFuture<Void> waitForProject() {
		return waitForProject;
	}

	@Override
	public IProject getConnectionProject() {
		return connectionProject;
	}

	/**
	 * Delegates disconnection to the client service registered for this session id, and only logs
	 * any error at debug level.
	 */
	@Override
	public void disconnect() {
		try {
			ClIDEClientService.getClientFor(uuid).disconnect();
		} catch (Exception e) {
			CodeTogetherCore.debug("Error cleaning up session: " + e); //$NON-NLS-1$
		}
	}

	public void setSessionTeamKey(String key) {
		this.sessionTeamKey = key;
	}

	/**
	 * The tracker is created on first call and then reused.
	 */
	@Override
	public AbapActivationTracker getActivationTracker() {
		if (activationTracker == null) {
			activationTracker = new AbapActivationTracker(this);
		}
		return activationTracker;
	}

	@Override
	public PayloadService getPayloadService() {
		return payloadService;
	}

	public boolean shouldReconnect() {
		return shouldReconnect;
	}
}
