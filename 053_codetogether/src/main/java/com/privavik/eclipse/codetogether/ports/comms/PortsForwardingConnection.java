/*
 * Keeps one client WebSocket session for port forwarding open, using Eclipse background jobs and
 * the Tyrus/Grizzly client. connect schedules doConnect, which sets proxy, TLS and buffer options
 * and opens the session. On open, binary frames and non-heartbeat text frames go to the subclass's
 * onMessage, and setupConnection runs shortly after. Once connectionReadyFuture completes with
 * true, a heartbeat job pings every 15 seconds and disconnects when nothing has arrived for 40
 * seconds. On close, the subclass's shouldReconnect chooses between retrying through ReconnectJob
 * and a final disconnect.
 */
package com.privavik.eclipse.codetogether.ports.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.InjectSessionConfigurator;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.CloseReason;
import jakarta.websocket.DeploymentException;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.SslEngineConfigurator;
import org.glassfish.tyrus.container.grizzly.client.GrizzlyContainerProvider;

/**
 * Subclasses supply setupConnection, onMessage and shouldReconnect, and share session, the three
 * futures and connectionReady with this class.
 */
public abstract class PortsForwardingConnection {
	private static final long RECONNECT_INTERVAL = 10000;

	/**
	 * A ReconnectJob gives up on the first failed attempt made more than this many milliseconds
	 * after the job was created.
	 */
	private static final long RECONNECT_TIMEOUT = 60000;

	/**
	 * Largest gap in ms allowed between inbound frames, checked on each heartbeat run.
	 */
	private static final int HEARTBEAT_TIMEOUT = 40000;

	/**
	 * Retries connectToServer with the client, config, URI and endpoint of the closed session, so
	 * a successful retry runs the same onOpen handler again and replaces session.
	 */
	private class ReconnectJob extends Job {
		private ClientManager client;

		private ClientEndpointConfig cec;

		private URI endpointURI;

		private Endpoint endpoint;

		long started;

		public ReconnectJob(ClientManager client, ClientEndpointConfig cec, URI endpointURI,
				Endpoint endpoint) {
			super("Reconnecting PortForwarding");
			this.client = client;
			this.cec = cec;
			this.endpointURI = endpointURI;
			this.endpoint = endpoint;
			// started is fixed at creation, so the 60 s limit also counts the 5 s initial delay
			// set in onClose.
			this.started = System.currentTimeMillis();
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			if (reconnecting) {
				return Status.OK_STATUS;
			}
			try {
				client.connectToServer(endpoint, cec, endpointURI);
			} catch (DeploymentException | IOException e) {
				// Example: with tries at roughly 5, 15, 25 ... 55 s each failure reschedules, and
				// the first failure past 60 s ends the connection for good.
				if (System.currentTimeMillis() - started > RECONNECT_TIMEOUT) {
					disconnect();
					client.shutdown();
					return Status.OK_STATUS;
				}
				// Rescheduling the same instance keeps started, so the limit is not reset between
				// tries.
				schedule(RECONNECT_INTERVAL);
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Sent after a one-byte 'a' marker, making each heartbeat frame 6 bytes.
	 */
	private static final byte[] HEARTBEAT_MESSAGE = "hello".getBytes(StandardCharsets.UTF_8);;

	/**
	 * Completed when the first session opens, or exceptionally if doConnect throws; later
	 * completions from reconnects have no effect on an already completed future.
	 */
	private CompletableFuture<Void> connectionOpened = new CompletableFuture<>();

	/**
	 * Completed by disconnect or a failed doConnect; disconnect checks it so its cleanup runs at
	 * most once.
	 */
	protected CompletableFuture<Void> connectionClosed = new CompletableFuture<>();;

	/**
	 * Completing this with true starts the heartbeat; disconnect completes it with false if it is
	 * still pending.
	 */
	protected CompletableFuture<Boolean> connectionReadyFuture = new CompletableFuture<>();

	protected String connectionId;

	protected boolean connectionReady = false;

	protected Session session;

	protected URI wsURL;

	private Job heartbeatJob;

	/**
	 * Time in ms of the last inbound frame, or -1 before the first frame and after a heartbeat
	 * timeout, which turns the timeout check off.
	 */
	private AtomicLong lastMessage = new AtomicLong(-1);;

	private boolean reconnecting = false;

	private boolean connecting;

	public PortsForwardingConnection(String connectionId) {
		this.connectionId = connectionId;
		// A false result, as from disconnect, starts no heartbeat.
		connectionReadyFuture.thenAccept(ready -> {
			if (ready) {
				setupHeartbeat();
			}
		});
	}
	
	public boolean hasStartedConnect() {
		return connecting;
	}

	/**
	 * Returns connectionOpened at once; the connection is made by doConnect in a system job, so
	 * callers wait on the future.
	 */
	public synchronized CompletableFuture<Void> connect(URI wsURL) {
		this.wsURL = wsURL;
		this.connecting = true;
		Job job = new Job("Connecting to CodeTogether Ports") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				doConnect(wsURL);
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
		return connectionOpened;
	}

	private synchronized void doConnect(URI wsURL) {
		try {
			// Stops a heartbeat left from an earlier session so it cannot time out or ping during
			// the new connection.
			if (heartbeatJob != null) {
				heartbeatJob.cancel();
				heartbeatJob = null;
			}
			new GrizzlyContainerProvider();
			WebSocketContainer container = GrizzlyContainerProvider.getWebSocketContainer();
			ClientManager client = ClientManager.createClient(container);
			client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);

			ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
			builder.configurator(new InjectSessionConfigurator(CodeTogetherCore.getUUID()));
			ClientEndpointConfig cec = builder.build();
			IProxyData proxyData = CodeTogetherCore.getDefault().getProxyData(wsURL);
			if (proxyData != null) {
				// The port goes through String.valueOf because MessageFormat would format a number
				// with locale grouping, such as 8,080.
				client.getProperties().put("org.glassfish.tyrus.client.proxy",
						MessageFormat.format("http://{0}:{1}", proxyData.getHost(), String.valueOf(proxyData.getPort())));
				if (proxyData.getUserId() != null && proxyData.getPassword() != null) {
					Map<String, String> proxyHeaders = new HashMap<>();
					// Basic scheme: Base64 of the UTF-8 bytes of user:password.
					proxyHeaders.put("Proxy-Authorization",
							"Basic " + Base64.getEncoder().encodeToString(MessageFormat
									.format("{0}:{1}", proxyData.getUserId(), proxyData.getPassword())
									.getBytes(Charset.forName("UTF-8"))));
					client.getProperties().put("org.glassfish.tyrus.client.proxy.headers", proxyHeaders);
				}
			}
			// Gives this client its own container rather than a shared one.
			client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);
			IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
			boolean trustAllPref = prefs.getBoolean("codetogether.trust.all.ssl", false);
			boolean trustAll = CodeTogetherURLService.isTrustAllCerts() || trustAllPref;
			// A custom SSL configurator is installed only with a proxy, trust-all or BOUNCYCASTLE
			// encryption; otherwise Tyrus keeps its default TLS setup. Host name checks are off
			// only under trust-all.
			if (proxyData != null || trustAll
					|| EncryptionUtil.getEncryptionAvailability() == EncryptionUtil.EncryptionAvailability.BOUNCYCASTLE) {
				SSLContext sslCtx = createTrustingContext(trustAll);
				// Client mode on; client authentication neither required nor requested.
				SslEngineConfigurator sslEngineConfigurator = new SslEngineConfigurator(sslCtx, true, false, false);
				sslEngineConfigurator.setHostVerificationEnabled(!trustAll);
				client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator", sslEngineConfigurator);
			}
			client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout", 3000);
			// Incoming messages up to 17,000,000 bytes are accepted, as the handlers take whole
			// messages.
			client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", 17_000_000);
			client.connectToServer(new Endpoint() {
				@Override
				public void onOpen(Session session, EndpointConfig config) {
					// The session is stored before setupConnection is scheduled, so sendMessage
					// already works when that runs.
					PortsForwardingConnection.this.session = session;
					connectionOpened.complete(null);
					session.addMessageHandler(new MessageHandler.Whole<ByteBuffer>() {
						@Override
						public void onMessage(ByteBuffer message) {
							// Every inbound frame, binary or text, refreshes the heartbeat
							// timestamp.
							synchronized (lastMessage) {
								lastMessage.set(System.currentTimeMillis());
							}
							PortsForwardingConnection.this.onMessage(message);
						}
					});
					session.addMessageHandler(new MessageHandler.Whole<String>() {

						@Override
						public void onMessage(String message) {
							synchronized (lastMessage) {
								lastMessage.set(System.currentTimeMillis());
							}
							// Server heartbeat text counts only as activity and is not passed on.
							if ("heartbeat".equals(message)) {
								return;
							}
							byte[] data = message.getBytes(StandardCharsets.UTF_8);
							ByteBuffer buffer = ByteBuffer.allocate(data.length);
							buffer.put(data);
							// The buffer is exactly full, so compact leaves position 0 and limit
							// at its length, making every byte readable as flip would; "ab" gives
							// position 0, limit 2.
							buffer.compact();
							PortsForwardingConnection.this.onMessage(buffer);
						}
					});
					// set up the connection after a short delay
					Job job = new Job("Setup fwd connection") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							setupConnection();
							return Status.OK_STATUS;
						}
					};
					job.setSystem(true);
					job.schedule(100);
				}

				@Override
				public void onClose(Session session, CloseReason closeReason) {
					// On a reconnect, flags are reset and ReconnectJob retries after 5 s with this
					// client and endpoint; otherwise cleanup is final and the client is shut down.
					if (shouldReconnect()) {
						connecting = false;
						connectionReady = false;
						Job reconnectJob = new ReconnectJob(client, cec, wsURL, this);
						reconnectJob.schedule(5000);
					} else {
						disconnect();
						client.shutdown();
					}
				}

				@Override
				public void onError(Session session, Throwable thr) {
					connecting = false;
					if (CodeTogetherCore.isNetworkTracing()) {
						CodeTogetherCore.log("CodeTogether Projects endpoint connection issue", thr);
					}
				}
			}, cec, wsURL);
		} catch (Exception e) {
			// Completing both futures releases waiters on either one when the connection cannot be
			// made.
			connecting = false;
			connectionOpened.completeExceptionally(e);
			connectionClosed.complete(null);
			if (CodeTogetherCore.isNetworkTracing()) {
				CodeTogetherCore.log("CodeTogether Projects endpoint connection failure", e);
			}
		}
	}

	public synchronized void disconnect() {
		connecting = false;
		// Makes repeat calls, from onClose, ReconnectJob or the heartbeat, do nothing beyond
		// clearing connecting.
		if (connectionClosed.isDone()) {
			return;
		}
		connectionClosed.complete(null);
		if (!connectionReadyFuture.isDone()) {
			connectionReadyFuture.complete(false);
		}
		try {
			if (session != null && session.isOpen()) {
				// Closes with the normal-closure code; errors while closing are ignored so the
				// heartbeat and session are still cleared below.
				CloseReason.CloseCode closeCode = CloseReason.CloseCodes.getCloseCode(CloseReason.CloseCodes.NORMAL_CLOSURE.getCode());
				session.close(new CloseReason(closeCode, "Disconnecting"));
			}
		} catch (Exception e) {

		}
		if (heartbeatJob != null) {
			heartbeatJob.cancel();
			heartbeatJob = null;
		}
		session = null;
	}

	/**
	 * Called in a system job about 100 ms after each open, including opens made by ReconnectJob.
	 */
	protected abstract void setupConnection();

	/**
	 * Receives binary frames, and text frames other than heartbeat as their UTF-8 bytes.
	 */
	protected abstract void onMessage(ByteBuffer message);

	/**
	 * Asked on every close; true keeps the connection alive through ReconnectJob.
	 */
	protected abstract boolean shouldReconnect();

	public void sendMessage(ByteBuffer message) {
		// The local copy keeps a concurrent disconnect from nulling session between the check and
		// the send; with no session the message is dropped, and the asynchronous send is not
		// awaited.
		Session currentSession = session;
		if (currentSession == null) {
			return;
		}
		currentSession.getAsyncRemote().sendBinary(message);
	}

	private static SSLContext createTrustingContext(boolean trustAll) throws Exception {
		SSLContext ctx = CodeTogetherCore.getSSLContext();

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(null, "codetogether".toCharArray());

		TrustManager[] trustManagers;
		if (trustAll) {
			X509TrustManager trustManager = new TrustAllServerManager();
			trustManagers = new TrustManager[] { trustManager };
		} else {
			// A null key store makes the factory use the JVM's default trust store.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			trustManagers = tmf.getTrustManagers();
		}

		// A null SecureRandom selects the default source.
		ctx.init(kmf.getKeyManagers(), trustManagers, null);

		return ctx;
	}

	/**
	 * Accepts any certificate chain by never throwing; used only when trustAll is set.
	 */
	static class TrustAllServerManager implements X509TrustManager {

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}

	public CompletableFuture<Boolean> isConnectionReady() {
		return connectionReadyFuture;
	}

	private void setupHeartbeat() {
		if (heartbeatJob != null) {
			heartbeatJob.cancel();
			heartbeatJob = null;
		}
		heartbeatJob = new Job("Heartbeat") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (monitor.isCanceled()) {
					return Status.OK_STATUS;
				}
				long lastmessage = -1;
				synchronized (lastMessage) {
					lastmessage = lastMessage.get();
				}
				long now = System.currentTimeMillis();
				// Example: last frame at 100,000 ms and now 141,000 ms gives 41,000 > 40,000, so
				// the timestamp is reset to -1 and the connection closed.
				if (lastmessage != -1 && now - lastmessage > HEARTBEAT_TIMEOUT) {
					synchronized (lastMessage) {
						lastMessage.set(-1);
					}
					disconnect();
					return Status.OK_STATUS;
				}
				try {
					// The marker byte 'a' then the 5 payload bytes; compact on the full buffer
					// leaves position 0 and limit 6.
					ByteBuffer byteBuffer = ByteBuffer.allocate(HEARTBEAT_MESSAGE.length + 1);
					byteBuffer.put((byte) 'a');
					byteBuffer.put(HEARTBEAT_MESSAGE);
					byteBuffer.compact();
					sendMessage(byteBuffer);
				} catch (Exception e) {
				}
				// Reschedules itself every 15 s until cancelled or a timeout disconnects.
				schedule(15000);
				return Status.OK_STATUS;
			}

		};
		heartbeatJob.setSystem(true);
		heartbeatJob.schedule();
	}

}
