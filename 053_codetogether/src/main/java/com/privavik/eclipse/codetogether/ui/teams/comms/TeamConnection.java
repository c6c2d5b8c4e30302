/*
 * Maintains one WebSocket link to a team server and routes encrypted team messages over it.
 * connect schedules a background job that runs doConnect with retries and backoff. When the socket
 * opens, a hello/register message is sent. The server's hello/welcome reply then sets up the RPC
 * services, completes the connectionOpened future and starts the heartbeat job. Incoming text
 * passes through onMessage, which records the time of last traffic, handles heartbeats and alerts
 * itself, and hands everything else to the message listeners in order; handleDisconnect completes
 * connectionClosed once, notifies listeners, closes the session and drops the per-connection
 * services and listeners.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.alerts.AlertsEventBus;
import com.privavik.eclipse.codetogether.alerts.license.CodeTogetherLicenseService;
import com.privavik.eclipse.codetogether.comms.InjectSessionConfigurator;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamID;
import com.privavik.eclipse.codetogether.ui.teams.services.AlertMessage;
import com.privavik.eclipse.codetogether.ui.teams.services.BackoffManager;
import com.privavik.eclipse.codetogether.ui.teams.services.ITeamSessionsService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamKeyManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamServiceManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamSessionsManager;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.CloseReason;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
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

@SuppressWarnings("restriction")
public class TeamConnection implements ITeamConstants {

	/**
	 * Chooses which encryptor sendToClient uses: the shared team key of the recipient's team, or
	 * the key of the addressed client.
	 */
	public static enum EncryptWith {
		TeamKey, ClientKey
	}

	/**
	 * Notified by connectionReady once the welcome reply arrives and by handleDisconnect, whose
	 * isDone guard means connectionClosed fires at most once per instance.
	 */
	public static interface IConnectionListener {
		public void connectionOpened();

		public void connectionClosed();
	}

	/**
	 * Milliseconds without any incoming message after which the heartbeat job declares the link
	 * lost; isConnected allows twice this, 80000 ms.
	 */
	static final private int HEARTBEAT_TIMEOUT = 40000;
	

	static private final URI DEFAULT_SSOCHALLENGE_URL;

	private String clientId;
	private TeamKeyManager keyManager;
	private Session session;
	private List<IConnectionListener> listeners = new ArrayList<>();

	/**
	 * Completed only by connectionReady; it is never completed exceptionally, so a connect that
	 * gives up shows only on connectionClosed.
	 */
	private CompletableFuture<Void> connectionOpened = new CompletableFuture<>();
	/**
	 * Copy-on-write so onMessage can iterate while listeners are added or removed from other
	 * threads.
	 */
	private List<IOnMessageListener> messageListeners = new CopyOnWriteArrayList<>();
	private CompletableFuture<Void> connectionClosed = new CompletableFuture<>();
	private List<ITeamJsonRPCHandler> rpcHandlers = new ArrayList<>();

	private TeamServiceManager serviceManager;

	private int lastRequest = 0;
	private Object requestNumberMutex = new Object();
	private ITeamSessionsService sessionsService;
	private ITeamSessionsService localSessionsManager;
	private String alertMsg;
	/**
	 * Wall-clock millis of the last incoming message, or -1 when nothing has arrived yet or the
	 * heartbeat has just reset it.
	 */
	private AtomicLong lastMessage = new AtomicLong(-1);
	private Job heartbeatJob;
	private URI wsURL;
	private Job connectionJob;
	/**
	 * Set only by disconnect and never reset, letting callers tell a requested close from a lost
	 * link.
	 */
	private boolean explicitlyDisconnected;

	public TeamConnection(String clientId) {
		super();
		this.clientId = clientId;
		keyManager = TeamKeyManager.getInstance();
	}

	public String getMyClientID() {
		return clientId;
	}

	public String getAlertMessage() {
		return alertMsg;
	}

	/**
	 * Sends asynchronously; the message is silently dropped while no session exists, that is
	 * before onOpen or after handleDisconnect.
	 */
	public void sendMessage(String message) {
		if(session==null)
			return;
		
		session.getAsyncRemote().sendText(message);
	}

	/**
	 * Strings are sent as-is, JSON elements by their text and other objects through JsonUtil, then
	 * the text is encrypted with the team encryptor; unlike sendToClient, errors here are not
	 * caught and reach the caller.
	 */
	public void sendToTeam(TeamID team, Object payload) {
		JsonObject request = new JsonObject();
		request.addProperty("type", "message");
		request.addProperty("teamId", team.teamId);

		String data;
		if (payload instanceof String)
			data = (String) payload;
		else if (payload instanceof JsonElement)
			data = payload.toString();
		else
			data = JsonUtil.toJson(payload);
		String dataEnc = getKeyManager().getTeamEncryptor(team).encrypt(data);
		request.addProperty("data", dataEnc);
		sendMessage(request.toString());
	}

	/**
	 * Builds the same envelope as sendToTeam plus the target clientId; any exception from
	 * encryption or sending is logged and swallowed.
	 */
	public void sendToClient(TeamClient client, EncryptWith key, Object payload) {
		JsonObject request = new JsonObject();
		request.addProperty("type", "message");
		request.addProperty("teamId", client.teamId);
		request.addProperty("clientId", client.clientId);

		String data;
		if (payload instanceof String)
			data = (String) payload;
		else if (payload instanceof JsonElement)
			data = payload.toString();
		else
			data = JsonUtil.toJson(payload);
		try {
			String dataEnc;
			if (key == EncryptWith.TeamKey)
				dataEnc = getKeyManager().getTeamEncryptor(client).encrypt(data);
			else
				dataEnc = getKeyManager().getClientEncryptor(client).encrypt(data);

			request.addProperty("data", dataEnc);
			sendMessage(request.toString());
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	public CompletableFuture<Void> onOpen() {
		return connectionOpened;
	}

	public CompletableFuture<Void> onClose() {
		return connectionClosed;
	}
	
	public void addConnectionListener(IConnectionListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Stops a pending or retrying connection job and clears it so a later connect can schedule a
	 * new one; an already open session is left alone.
	 */
	public synchronized void cancel() {
		if(connectionJob!=null) {
			connectionJob.cancel();
			connectionJob = null;
		}
	}

	/**
	 * A second call while a job exists returns the same future without opening another socket.
	 * Even the first try waits for the current backoff delay.
	 */
	public synchronized CompletableFuture<Void> connect(URI wsURL) {
		if(connectionJob!=null)
			return connectionOpened;
		
		this.wsURL = wsURL;
		connectionJob = new Job ("Connecting to CodeTogether") {

			private static final int ATTEMPT_LIMIT = 3;
			private int attempt = 0;
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if(monitor.isCanceled())
					return Status.CANCEL_STATUS;
				
				try {
					doConnect(wsURL);
				} catch(Exception e) {
					if(monitor.isCanceled())
						return Status.CANCEL_STATUS;

					// attempt starts at 0 and failures at attempts 0, 1 and 2 each reschedule, so
					// doConnect is tried four times before the job gives up.
					if(attempt<ATTEMPT_LIMIT) {
						++attempt;
						BackoffManager.triggerBackoff();
						// Calling schedule from inside run queues this same job again after the
						// delay, which grows with each triggerBackoff.
						schedule(BackoffManager.getCurrentBackoff());
					} else {
						// we've exhausted allowed attempts, resolve and continue
						connectionClosed.complete(null); 
				        CodeTogetherCore.log("CodeTogether Projects endpoint connection failure", e);
					}
				}
				
				// OK is returned even after a failure, because any retry has already been queued
				// by schedule.
				return Status.OK_STATUS;
			}
		};
		connectionJob.setSystem(true);
		connectionJob.schedule(BackoffManager.getCurrentBackoff());
		
		return connectionOpened;
	}
	
	/**
	 * Builds a fresh client for each attempt; a failed handshake surfaces as an exception from
	 * connectToServer, which the connection job counts as a failed attempt.
	 */
	private void doConnect(URI wsURL) throws Exception {
		// An earlier session's heartbeat must not keep running, or it could call handleDisconnect
		// while the new session is coming up.
		if(heartbeatJob!=null) { 
			heartbeatJob.cancel();
			heartbeatJob = null;
		}

		new GrizzlyContainerProvider();
	    WebSocketContainer container = GrizzlyContainerProvider.getWebSocketContainer();		
		
		ClientManager client = ClientManager.createClient(container);
        // Lets the handshake follow HTTP redirects.
        client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);

        ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
        builder.configurator(new InjectSessionConfigurator(CodeTogetherCore.getUUID()));
        ClientEndpointConfig cec = builder.build();

        IProxyData proxyData = CodeTogetherCore.getDefault().getProxyData(wsURL);
        
        if(proxyData!=null) {
            client.getProperties().put("org.glassfish.tyrus.client.proxy", MessageFormat.format("http://{0}:{1}",proxyData.getHost(),String.valueOf(proxyData.getPort())));
            
            if(proxyData.getUserId()!=null && proxyData.getPassword()!=null) {
                Map<String,String> proxyHeaders = new HashMap<String,String>();

        		String authstring = MessageFormat.format("{0}:{1}", proxyData.getUserId(), proxyData.getPassword());
                proxyHeaders.put("Proxy-Authorization", "Basic "+Base64.getEncoder().encodeToString(authstring.getBytes(Charset.forName("UTF-8"))));
                
                client.getProperties().put("org.glassfish.tyrus.client.proxy.headers", proxyHeaders);
            }
        }
        
        // Gives this client its own container, so client.shutdown in onClose affects only this
        // connection.
        client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);
        
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
		boolean trustAllPref = prefs.getBoolean("codetogether.trust.all.ssl", false);

		boolean trustAll = CodeTogetherURLService.isTrustAllCerts() || trustAllPref;

		// A custom SSL engine is installed when a proxy is used, trust-all is on, or encryption
		// runs on BouncyCastle; host name verification is switched off only in the trust-all case.
		if(proxyData!=null || trustAll || 
				EncryptionUtil.getEncryptionAvailability()==EncryptionUtil.EncryptionAvailability.BOUNCYCASTLE) {
			SSLContext sslCtx = TeamConnection.createTrustingContext(trustAll);
			SslEngineConfigurator sslEngineConfigurator = new SslEngineConfigurator(sslCtx, true, false, false);
			sslEngineConfigurator.setHostVerificationEnabled(!trustAll);
            client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator", sslEngineConfigurator);
		}

		client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout", 3000);
        client.connectToServer(new Endpoint() {
        	
			@Override
			public void onOpen(Session session, EndpointConfig config) {
				TeamConnection.this.session = session;
				BackoffManager.resetBackoff();
				
				session.addMessageHandler(new MessageHandler.Whole<String>() {

					@Override
					public void onMessage(String message) {
						TeamConnection.this.onMessage(message);
					}
				});
				
		        JsonObject hello = new JsonObject();
		        hello.addProperty("type", "hello");
		        hello.addProperty("action", "register");
		        hello.addProperty("clientId", clientId);
		        sendMessage(hello.toString());
			}

			@Override
			public void onClose(Session session, CloseReason closeReason) {
				// A close from either side runs the shared cleanup first, then shuts down the
				// per-connection client.
				TeamConnection.this.handleDisconnect();
				client.shutdown();
			}
			
			@Override
			public void onError(Session session, Throwable thr) {
				// Errors are logged only with network tracing on; the exception from
				// connectToServer is what drives the connection job's retries.
				if(CodeTogetherCore.isNetworkTracing()) {
					CodeTogetherCore.log("CodeTogether Projects endpoint connection issue", thr);
				}
			}
		}, cec, wsURL);
	}

	public void addRPCHandler(ITeamJsonRPCHandler handler) {
		rpcHandlers.add(handler);
	}

	public void removeRPCHandler(ITeamJsonRPCHandler handler) {
		rpcHandlers.remove(handler);
	}

	public void addOnMessageListener(IOnMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeOnMessageListener(IOnMessageListener listener) {
		messageListeners.remove(listener);
	}

	/**
	 * Until the welcome arrives, only a hello/welcome reply or an sso message is accepted, and any
	 * other message closes the session. After that, every message refreshes lastMessage;
	 * heartbeats end there, alerts are handled here, and the rest go to listeners.
	 */
	protected void onMessage(String payload) {
		JsonObject request;
		try {
			request = JsonUtil.fromJson(payload).getAsJsonObject();
		} catch (Exception e) {
			CodeTogetherCore.log("Could not parse Payload: " + payload, e);
			return;
		}

		if (!connectionOpened.isDone()) {
			try {
				// For example {"type":"hello","response":"welcome","alertMsg":"x"} stores x,
				// completes connectionOpened and starts the heartbeat.
				if ("hello".equals(request.get("type").getAsString())
						&& "welcome".equals(request.get("response").getAsString())) {
					if (request.has("alertMsg"))
						alertMsg = request.get("alertMsg").getAsString();
					// connectionReady runs before setupHeartbeat so the services and the
					// decrypting listener exist before the first heartbeat is sent.
					connectionReady();
					setupHeartbeat();
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
			// An sso message falls through here, so it refreshes lastMessage and reaches the
			// listeners even before the welcome.
			if (!connectionOpened.isDone() && !"sso".equals(request.get("type").getAsString())) {
				CodeTogetherCore.log("Hello not received: " + payload);
				try {
					session.close();
				} catch (IOException e) {
					// Deliberately ignored
				}
				return;
			}
		}

		synchronized (lastMessage) {
			lastMessage.set(System.currentTimeMillis());
		}	

		if ("heartbeat".equals(request.get("type").getAsString()))
			return;

		// License alerts update the license service with an optional message; other alerts are
		// queued on the team manager only if they carry a message or a scope. Alerts never reach
		// the message listeners.
		if("alert".equals(request.get("type").getAsString())) {
			JsonObject alertData = request.get("data").getAsJsonObject();

			if(alertData.has("license") && alertData.get("license").getAsBoolean()) {
				CodeTogetherLicenseService.getInstance().setLicenseState(alertData.get("licenseState").getAsString(), 
						alertData.has("message")?alertData.get("message").getAsString():null);
			} else {
				if(alertData.has("message") || alertData.has("scope")) {
					TeamManager.getInstance().getAlertMessages().add(new AlertMessage(
							alertData.has("message")?alertData.get("message").getAsString():null, 
							alertData.has("scope")?alertData.get("scope").getAsString():null));
						
					AlertsEventBus.getInstance().alertsChanged();
				}
			}
			return;
		}
		
		try {

			// The first listener returning true stops the loop; an exception also aborts the
			// remaining listeners for this message and is only logged.
			for (IOnMessageListener listener : messageListeners) {
				if (listener.messageReceived(request))
					break;
			}

		} catch (Exception e) {
			CodeTogetherCore.log("Unexpected error processing message: "+payload, e);
		}
	}
	


	/**
	 * True only with a session and a message within the last 80000 ms; for example, a message
	 * 50000 ms ago gives true and one 90000 ms ago gives false.
	 */
	public boolean isConnected() {
		if(session==null)
			return false;

		long lastmessageValue = -1L;
		synchronized (lastMessage) {
			lastmessageValue = lastMessage.get();
		}	

		// -1 means nothing has arrived since the link opened or the heartbeat declared it lost, so
		// an open socket without any traffic reports false.
		if(lastmessageValue==-1)
			return false;
		
		long now = System.currentTimeMillis();
		if(now-lastmessageValue > HEARTBEAT_TIMEOUT*2)
			return false;
		
		return true;
	}
	
	/**
	 * The job runs at once and then every 15000 ms while the session stays open. Each run first
	 * checks staleness and calls handleDisconnect instead of sending once the limit is passed. It
	 * stops rescheduling when the session is gone or closed, or when the monitor is cancelled.
	 */
	private void setupHeartbeat() {
		if(heartbeatJob!=null) { 
			heartbeatJob.cancel();
			heartbeatJob = null;
		}
		heartbeatJob = new Job("Heartbeat") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Resetting to -1 makes isConnected report false once the session has closed.
				if(session==null || !session.isOpen()) {
					synchronized (lastMessage) {
						lastMessage.set(-1L);
					}	
					return Status.OK_STATUS;
				}
				
				if(monitor.isCanceled())
					return Status.OK_STATUS;

				long lastmessage = -1L;
				synchronized (lastMessage) {
					lastmessage = lastMessage.get();
				}	
				long now = System.currentTimeMillis();
				if(lastmessage!=-1) {
					// Example: a last message 41000 ms ago exceeds 40000, so the link is dropped;
					// roughly two missed 15-second ticks are tolerated.
					if(now-lastmessage>HEARTBEAT_TIMEOUT) {
							synchronized (lastMessage) {
								lastMessage.set(-1);
							}	
							handleDisconnect();
							return Status.OK_STATUS;
					}
				}
				
				try {
					JsonObject heartbeat = new JsonObject();
					heartbeat.addProperty("type", "heartbeat");
					heartbeat.addProperty("clientId", clientId);
					sendMessage(heartbeat.toString());
				} catch(Exception e) {
					// ignored
				}
				
				// schedule over
				this.schedule(15000L);

				return Status.OK_STATUS;
			}
			
		};
		heartbeatJob.setSystem(true);
		heartbeatJob.schedule();
	}

	/**
	 * Builds a JSON-RPC proxy for calling the remote sessions service and exposes a local sessions
	 * manager through TeamJsonRPCService. It then registers the decrypting listener and only then
	 * completes connectionOpened, so callers waiting on onOpen find the services already set.
	 */
	private void connectionReady() {
		serviceManager = new TeamServiceManager(this);
		TeamJsonRPCProxy<ITeamSessionsService> proxy = new TeamJsonRPCProxy<>(this,
				ITeamSessionsService.class);
		sessionsService = proxy.getProxy();
		localSessionsManager = newSessionsManager();
		new TeamJsonRPCService(localSessionsManager, ITeamSessionsService.class, this);

		addOnMessageListener(message -> {
			// Other message types are left for later listeners.
			if (!"message".equals(message.get("type").getAsString()))
				return false;
			if (message.has("data") && message.has("teamId") && message.has("clientId")) {

				TeamClient sender = new TeamClient();
				sender.clientId = message.get("clientId").getAsString();
				sender.teamId = message.get("teamId").getAsString();

				IDecryptor dec = getKeyManager().getTeamDecryptor(sender);

				String data = message.get("data").getAsString();
				data = dec.decrypt(data);
				// The data field is replaced by its decrypted text, so any later listener sees
				// plaintext.
				message.addProperty("data", data);
				JsonObject object;
				// Plaintext that is not a JSON object is passed on to later listeners by returning
				// false.
				try {
					object = JsonUtil.fromJson(data).getAsJsonObject();
				} catch (Exception e) {
					// deliberately ignored
					return false;
				}
				// The first handler returning true claims the message.
				for (ITeamJsonRPCHandler handler : rpcHandlers) {
					try {
						if (handler.handle(sender, object))
							return true;
					} catch(Exception e) {
						CodeTogetherCore.log(e);
						// a RPC handler was triggered, so the payload is not
						// passed on to the other handlers.
						return true;
					}
				}
			}

			return false;
		});
		
		connectionOpened.complete(null); 
		for(IConnectionListener listener : listeners)
			listener.connectionOpened();
	}

	/**
	 * Overridable factory for the local sessions service that connectionReady exposes over RPC.
	 */
	protected ITeamSessionsService newSessionsManager() {
		return new TeamSessionsManager(this);
	}

	public boolean isExplicitlyDisconnected() {
		return explicitlyDisconnected;
	}	
	
	/**
	 * Marks the close as requested, then runs the same cleanup as a lost link.
	 */
	public synchronized void disconnect() {
		explicitlyDisconnected = true;
		handleDisconnect();	
	}
	
	/**
	 * The connectionClosed guard makes this run at most once per instance, so later calls from the
	 * heartbeat, onClose or disconnect return early. Listeners are told before the session is
	 * closed. Clearing messageListeners removes the decrypting listener and any external ones.
	 */
	protected synchronized void handleDisconnect() {
		if(connectionClosed.isDone())
			return;
		
		for(IConnectionListener listener : listeners)
			listener.connectionClosed();
		
		connectionClosed.complete(null);
				
		try {
			if(session!=null && session.isOpen()) {
				// Closes with the standard WebSocket code 1000, normal closure; errors while
				// closing are ignored.
				CloseReason.CloseCode closeCode = CloseReason.CloseCodes.getCloseCode(CloseReason.CloseCodes.NORMAL_CLOSURE.getCode());
				session.close(new CloseReason(closeCode, "Disconnecting"));
			}
		} catch (Exception e) {
			// deliberately ignored
		}

		serviceManager = null;
		sessionsService = null;
		localSessionsManager = null;
		messageListeners.clear();
		session = null;
	}

	public TeamKeyManager getKeyManager() {
		return keyManager;
	}

	public TeamServiceManager getServiceManager() {
		return serviceManager;
	}

	public ITeamSessionsService getSessionsService() {
		return sessionsService;
	}

	public ITeamSessionsService getLocalSessionsManager() {
		return localSessionsManager;
	}

	/**
	 * Returns 0, 1, 2 and so on, one higher per call; the mutex keeps concurrent callers from
	 * getting the same id, and after Integer.MAX_VALUE the post-increment wraps to
	 * Integer.MIN_VALUE.
	 */
	public int allocateRequestID() {
		synchronized (requestNumberMutex) {
			return lastRequest++;
		}
	}

	static {
		DEFAULT_SSOCHALLENGE_URL = URI.create("helloworld");
	}

	/**
	 * Called from onMessage in registration order for every non-heartbeat, non-alert message.
	 */
	public interface IOnMessageListener {
		/**
		 * signal to listener that message was received
		 * 
		 * @param message
		 *            parsed out message
		 * @return true if no further message processing pending
		 */
		boolean messageReceived(JsonObject message);
	}

	/**
	 * Initialises the context from CodeTogetherCore with key managers from a factory given no key
	 * store. Passing null trust managers keeps the platform's default trust, while trustAll
	 * installs TrustAllServerManager instead.
	 */
	public static SSLContext createTrustingContext(boolean trustAll) throws Exception {
        SSLContext ctx = CodeTogetherCore.getSSLContext();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(null, "codetogether".toCharArray());

        TrustManager[] trustManagers = null;
        if (trustAll) {
            X509TrustManager trustManager = new TrustAllServerManager();
            trustManagers = new TrustManager[]{trustManager};
        }
        ctx.init(kmf.getKeyManagers(), trustManagers, null);

        return ctx;
	}

	/**
	 * Its check methods return without throwing, so every chain passes; getAcceptedIssuers returns
	 * null.
	 */
	static class TrustAllServerManager implements X509TrustManager {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}
	}

}
